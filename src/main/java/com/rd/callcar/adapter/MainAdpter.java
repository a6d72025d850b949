/*
 * List adapter that shows each Image as a row with its name, size text and a bitmap decoded from
 * its file. Rows follow the view-holder pattern. A freshly inflated row stores its HolderView in
 * the view tag, so the three child lookups happen only once per inflated row and recycled rows
 * reuse them.
 */
package com.rd.callcar.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.bobo.R;
import com.rd.callcar.Util.Util;

import java.util.ArrayList;

public class MainAdpter extends BaseAdapter {
	private Context context;
	private ArrayList<Image> arrayList;
	private LayoutInflater inflater;

	public MainAdpter(Context context, ArrayList<Image> arrayList) {
		super();
		this.context = context;
		this.arrayList = arrayList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		Image image = arrayList.get(position);
		if (convertView == null) {
			holderView = new HolderView();
			// Inflating with a null parent means the row's root layout parameters from XML are not
			// applied.
			convertView = inflater.inflate(R.layout.activity_record_item, null);
			holderView.textView1 = (TextView) convertView
					.findViewById(R.id.Text1);
			holderView.textView2 = (TextView) convertView
					.findViewById(R.id.Text2);
			holderView.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.textView1.setText(image.getName());
		holderView.textView2.setText(image.getSize());
		// The bitmap is decoded on every bind, including recycled rows, on the UI thread, and this
		// adapter keeps no cache.
		holderView.imageView
				.setImageBitmap(Util.decodeUriAsBitmap(context,
						Uri.fromFile(image.getFile())));
		return convertView;
	}

	/**
	 * Holds one row's child views so getView can rebind them without searching the row again.
	 */
	class HolderView {
		TextView textView1;
		TextView textView2;
		ImageView imageView;
	}

}
