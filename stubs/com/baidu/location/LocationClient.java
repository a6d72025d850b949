// Stand-in for the Baidu location SDK (a GPS device, not available here). With no GPS, a fix
// comes in through deliver(), as the device would hand it to every started client's listeners.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final List<LocationClient> started = new ArrayList<LocationClient>();
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		if (!started.contains(this)) {
			started.add(this);
		}
	}

	public void stop() {
		started.remove(this);
	}

	public boolean isStarted() {
		return started.contains(this);
	}

	public static void deliver(BDLocation location) {
		for (LocationClient client : new ArrayList<LocationClient>(started)) {
			for (BDLocationListener listener : client.listeners) {
				listener.onReceiveLocation(location);
			}
		}
	}
}
