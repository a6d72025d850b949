// Stand-in for the Baidu map SDK (a renderer, not available here).
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(view);
	}
}
