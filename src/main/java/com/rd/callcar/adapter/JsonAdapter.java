/*
 * Base list adapter over a JSONArray in which each position is one object. Subclasses supply the
 * row layout and fill a row in bindView.
 */
package com.rd.callcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器返回的列表，每行一个 JSONObject
 */
public abstract class JsonAdapter extends BaseAdapter {
	private JSONArray array;
	private LayoutInflater inflater;
	private int layout;

	public JsonAdapter(Context context, JSONArray array, int layout) {
		this.array = array;
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
	}

	@Override
	public int getCount() {
		// The array must not be null. The count follows the array as it is, so appending to it and
		// notifying the adapter shows the new rows.
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused as they are, so bindView must set every view it touches, or
			// old data stays visible.
			convertView = inflater.inflate(layout, null);
		}
		bindView(convertView, array.optJSONObject(position));
		return convertView;
	}

	protected abstract void bindView(View view, JSONObject object);
}
