/*
 * Initialises the Baidu map SDK once per process, before any activity is created.
 */
package com.rd.bobo;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
	}

}
