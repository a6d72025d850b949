/*
 * Lists recorded-video entries, showing the last path component of each FileItem and its stored
 * size text.
 */
package com.rd.callcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.bobo.R;
import com.rd.callcar.entity.FileItem;

import java.io.File;
import java.util.List;

/**
 * 录制视频列表：文件名和大小
 */
public class MyAdapter extends BaseAdapter {
	private List<FileItem> items;
	private LayoutInflater inflater;

	public MyAdapter(Context context, List<FileItem> items) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView index the list directly, so they are
		// only reached when the list is present.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Each row is inflated once and then reused. Both text views are overwritten on every
			// bind, so recycled rows carry no stale text.
			convertView = inflater.inflate(R.layout.file_list_item, null);
		}
		FileItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.Text1)).setText(new File(
				item.getPath()).getName());
		((TextView) convertView.findViewById(R.id.Text2)).setText(item.getSize());
		return convertView;
	}
}
