// Stand-in for the Baidu map SDK (a renderer, not available here): the view a marker shows.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	private View view;

	BitmapDescriptor(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public void recycle() {
		view = null;
	}
}
