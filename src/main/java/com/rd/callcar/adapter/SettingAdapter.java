/*
 * Shows each menu string in the view with id text inside the setting_item row layout.
 */
package com.rd.callcar.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.rd.bobo.R;

import java.util.List;

/**
 * 菜单列表
 */
public class SettingAdapter extends ArrayAdapter<String> {

	public SettingAdapter(Context context, List<String> list) {
		super(context, R.layout.setting_item, R.id.text, list);
	}
}
