// Stand-in for the Baidu map SDK (a renderer, not available here).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
