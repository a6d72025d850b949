package com.rd.callcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.bobo.R;

import java.util.List;

/**
 * 菜单列表
 */
public class SettingAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater inflater;

	public SettingAdapter(Context context, List<String> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.setting_item, null);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(list.get(position));
		return convertView;
	}
}
