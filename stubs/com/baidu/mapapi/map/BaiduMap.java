// Stand-in for the Baidu map SDK (a renderer, not available here): keeps the markers, my location
// and the map status instead of drawing them; performClick is a tap on a marker.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private MyLocationData myLocationData;
	private MapStatusUpdate mapStatus;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions o = (MarkerOptions) options;
		Marker marker = new Marker(o.position, o.icon);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public boolean performClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	public MapStatusUpdate getMapStatus() {
		return mapStatus;
	}
}
