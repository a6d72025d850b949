/*
 * Builds spinner options from a typed array resource. strings copies every entry first, because
 * the array is recycled there and must not be read afterwards.
 */
package com.rd.callcar.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.ArrayAdapter;

import com.rd.bobo.R;

/**
 * 下拉框：选项为数组中的文字
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, TypedArray array) {
		super(context, R.layout.activity_spinner_item, strings(array));
	}

	private static String[] strings(TypedArray array) {
		String[] items = new String[array.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = array.getString(i);
		}
		array.recycle();
		return items;
	}
}
