// Stand-in for the Baidu map SDK (a renderer, not available here).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor marker) {
	}
}
