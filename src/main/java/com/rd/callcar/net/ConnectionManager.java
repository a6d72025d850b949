/*
 * A single shared holder that runs each pushed request on a new thread and keeps it in active
 * until didComplete removes it. Both methods are synchronized because workers report completion
 * while the main thread pushes.
 */
package com.rd.callcar.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行网络请求：每个请求在后台线程中执行，结果由 HttpHandler 在主线程处理
 */
public class ConnectionManager {
	private static ConnectionManager instance;
	private List<HttpConnectionUtils> active = new ArrayList<HttpConnectionUtils>();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public synchronized void push(HttpConnectionUtils connection) {
		active.add(connection);
		new Thread(connection).start();
	}

	public synchronized void didComplete(HttpConnectionUtils connection) {
		active.remove(connection);
	}
}
