// Stand-in for the Baidu map SDK (a renderer, not available here).
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	public final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
