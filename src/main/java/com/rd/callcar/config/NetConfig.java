/*
 * Shared network settings: the backend base URL taken from the bobo.backend system property or a
 * default, and the login URL built on it. It also holds mutable process-wide state, such as the
 * session cookie, version numbers and a timing value.
 */
package com.rd.callcar.config;

public class NetConfig {
	public static final String load = System.getProperty("bobo.backend", "http://203.0.113.10:8080/");
	public static final String loginUrl = load + "Buss/account.do";
	/**
	 * Written by HttpConnectionUtils from Set-Cookie headers and sent back as the Cookie header on
	 * later requests.
	 */
	public static String sessionId = "";
	public static int localVersion = 0;
	public static int serverVersion = 1;
	public static final String RESULT = "result";
	public static final String INFO = "info";

	public static int TIME = 5000;
}
