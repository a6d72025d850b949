package com.rd.callcar.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.bobo.R;

/**
 * 下拉框：选项为数组中的文字
 */
public class SpinnerAdapter extends BaseAdapter {
	private String[] items;
	private LayoutInflater inflater;

	public SpinnerAdapter(Context context, TypedArray array) {
		items = new String[array.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = array.getString(i);
		}
		array.recycle();
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_spinner_item, parent, false);
		}
		((TextView) convertView).setText(items[position]);
		return convertView;
	}
}
