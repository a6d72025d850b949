// Stand-in for the app's backend (Buss/account.do, a server that can't be had here): a small HTTP
// server on 127.0.0.1 that keeps users, sent SMS texts, orders, notices, drivers, positions,
// feedback, uploads and releases in memory and computes each answer from them. start() points
// NetConfig at it through the bobo.backend system property. SMS can't be sent here, so each text
// is kept for a test to read; drivers, notices and releases come from other programs, so a test
// puts them in.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
	private static Backend instance;
	// order fields as 201 sends them -> as 202 answers them
	private static final String[][] ORDER_NAMES = { { "startAddress", "startOrderAddress" },
			{ "huowu", "goodstype" }, { "hclb", "cartype" }, { "time", "startTime" },
			{ "time1", "endTime" }, { "up", "upgoods" }, { "down", "downgoods" },
			{ "gc", "personFlag" }, { "uprou", "uphome" }, { "sfxfht", "sfxfht" },
			{ "money", "moneys" }, { "hclx", "bussTypeString" }, { "hcdw", "goodsdw" } };

	public final List<JSONObject> users = new ArrayList<JSONObject>();
	public final List<String[]> messages = new ArrayList<String[]>();
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	public final List<JSONObject> notices = new ArrayList<JSONObject>();
	public final List<JSONObject> drivers = new ArrayList<JSONObject>();
	public final List<JSONObject> positions = new ArrayList<JSONObject>();
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();
	public final List<Upload> uploads = new ArrayList<Upload>();
	private final Map<String, Integer> versions = new HashMap<String, Integer>();
	private final Map<String, byte[]> packages = new HashMap<String, byte[]>();
	private int nextCode = 1000;

	public static class Upload {
		public String moblie;
		public String time;
		public String fileName;
		public byte[] bytes;
	}

	public static synchronized Backend start() throws IOException {
		if (instance == null) {
			instance = new Backend();
		}
		return instance;
	}

	private Backend() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Buss/", this::handle);
		server.start();
		System.setProperty("bobo.backend", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	public synchronized void reset() {
		users.clear();
		messages.clear();
		orders.clear();
		notices.clear();
		drivers.clear();
		positions.clear();
		feedback.clear();
		uploads.clear();
		versions.clear();
		packages.clear();
	}

	public synchronized void addDriver(String city, String name, String mobile, double wd, double jd)
			throws JSONException {
		drivers.add(new JSONObject().put("city", city).put("state", "1").put("drivername", name)
				.put("mobile", mobile).put("wd", wd).put("jd", jd));
	}

	public synchronized void addNotice(String title, String newsUrl) throws JSONException {
		notices.add(0, new JSONObject().put("title", title).put("newsUrl", newsUrl).put("ts", now()));
	}

	public synchronized void release(String appName, int version, byte[] apk) {
		versions.put(appName, version);
		packages.put(appName, apk);
	}

	public synchronized String lastMessage(String mobile) {
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i)[0].equals(mobile)) {
				return messages.get(i)[1];
			}
		}
		return null;
	}

	public synchronized JSONObject user(String mobile) {
		for (JSONObject user : users) {
			if (user.optString("mobile").equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] answer;
		int status = 200;
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith(".apk")) {
				answer = packageOf(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
				if (answer == null) {
					status = 404;
					answer = new byte[0];
				}
			} else {
				Map<String, String> params = new HashMap<String, String>();
				Upload upload = new Upload();
				parseForm(exchange.getRequestURI().getRawQuery(), params);
				byte[] body = readAll(exchange.getRequestBody());
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data")) {
					parseMultipart(body, type.replaceAll(".*boundary=([^;]+).*", "$1"), params, upload);
				} else {
					parseForm(new String(body, StandardCharsets.UTF_8), params);
				}
				answer = answer(params, upload).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	private synchronized byte[] packageOf(String appName) {
		return packages.get(appName);
	}

	private synchronized JSONObject answer(Map<String, String> p, Upload upload) throws JSONException {
		JSONObject result = new JSONObject();
		JSONObject user;
		switch (p.get("param")) {
		case "101":
			if (user(p.get("mobile")) != null) {
				return result.put("result", 1);
			}
			String usercode = String.valueOf(nextCode++);
			users.add(new JSONObject().put("usercode", usercode).put("userName", p.get("userName"))
					.put("password", p.get("password")).put("mobile", p.get("mobile")));
			return result.put("result", 0).put("usercode", usercode);
		case "102":
			user = user(p.get("userName"));
			if (user == null || !user.optString("password").equals(p.get("password"))) {
				return result.put("result", 1);
			}
			return result.put("result", 0).put("info", new JSONArray().put(new JSONObject()
					.put("usercode", user.optString("usercode")).put("bussName", user.optString("userName"))));
		case "103":
			if (empty(p.get("yzm")) || empty(p.get("mobile"))) {
				return result.put("result", -1);
			}
			if (user(p.get("mobile")) != null) {
				return result.put("result", 1);
			}
			messages.add(new String[] { p.get("mobile"), p.get("yzm") });
			return result.put("result", 0);
		case "104":
			user = user(p.get("mobile"));
			if (user == null) {
				return result.put("result", 1);
			}
			user.put("password", p.get("password"));
			return result.put("result", 0);
		case "105":
			if (user(p.get("mobile")) == null) {
				return result.put("d", new JSONObject().put("Code", -1));
			}
			messages.add(new String[] { p.get("mobile"), p.get("yzm") });
			return result.put("d", new JSONObject().put("Code", 0));
		case "106":
			JSONArray info = new JSONArray();
			if (versions.containsKey(p.get("appName"))) {
				info.put(new JSONObject().put("version", versions.get(p.get("appName"))));
			}
			return result.put("result", 0).put("info", info);
		case "107":
			feedback.add(new JSONObject().put("usercode", p.get("usercode")).put("contexts", p.get("contexts")));
			return result.put("result", 0);
		case "108":
			user = user(p.get("mobile"));
			if (user == null || !user.optString("password").equals(p.get("password"))) {
				return result.put("result", 1);
			}
			user.put("password", p.get("newspassword"));
			return result.put("result", 0);
		case "201":
			return result.put("result", placeOrder(new JSONObject(p.get("postData"))) ? 0 : 1);
		case "202":
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject order : orders) {
				if (order.optString("usercode").equals(p.get("usercode"))) {
					mine.add(0, order);
				}
			}
			return page(mine, p);
		case "203":
			return page(notices, p);
		case "205":
			JSONObject order = order(p.get("ordercode"));
			if (order == null) {
				return result.put("result", 1);
			}
			if ("Y".equals(p.get("SFSC"))) {
				orders.remove(order);
			} else {
				order.put("orderFlag", Integer.parseInt(p.get("type"))).put("startTime", p.get("startTime"))
						.put("endTime", p.get("endTime")).put("moneys", p.get("money"));
				if (!empty(p.get("info"))) {
					order.put("evaluate", p.get("info"));
				}
			}
			return result.put("result", 0);
		case "206":
			positions.add(new JSONObject(p));
			return result.put("result", 0);
		case "207":
			JSONArray found = new JSONArray();
			for (JSONObject driver : drivers) {
				if (driver.optString("city").equals(p.get("city"))
						&& driver.optString("state").equals(p.get("state"))) {
					found.put(driver);
				}
			}
			return result.put("result", 0).put("info", found);
		case "208":
			if (upload.bytes == null || empty(p.get("moblie"))) {
				return result.put("result", 1);
			}
			upload.moblie = p.get("moblie");
			upload.time = p.get("TIME");
			uploads.add(upload);
			return result.put("result", 0);
		default:
			return result.put("result", -1);
		}
	}

	private boolean placeOrder(JSONObject posted) throws JSONException {
		String usercode = posted.optString("usercode");
		boolean known = false;
		for (JSONObject user : users) {
			known |= user.optString("usercode").equals(usercode);
		}
		if (!known) {
			return false;
		}
		JSONObject order = new JSONObject();
		for (Iterator<String> keys = posted.keys(); keys.hasNext();) {
			String key = keys.next();
			order.put(key, posted.get(key));
		}
		for (String[] names : ORDER_NAMES) {
			order.remove(names[0]);
			order.put(names[1], posted.opt(names[0]));
		}
		order.put("sfxfht", posted.optBoolean("sfxfht") ? "Y" : "N");
		order.put("ordercode", String.valueOf(nextCode++)).put("ts", now()).put("orderFlag", 0);
		orders.add(order);
		return true;
	}

	private JSONObject order(String ordercode) {
		for (JSONObject order : orders) {
			if (order.optString("ordercode").equals(ordercode)) {
				return order;
			}
		}
		return null;
	}

	// result 1 without info when there is nothing at all, else the page asked for
	private JSONObject page(List<JSONObject> all, Map<String, String> p) throws JSONException {
		if (all.isEmpty()) {
			return new JSONObject().put("result", 1);
		}
		int size = Integer.parseInt(p.get("pageSize"));
		int from = (Integer.parseInt(p.get("pageNo")) - 1) * size;
		JSONArray info = new JSONArray();
		for (int i = from; i < Math.min(from + size, all.size()); i++) {
			info.put(all.get(i));
		}
		return new JSONObject().put("result", 0).put("info", info);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	// multipart/form-data: a text part goes into params, the part with a filename into upload
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
			Upload upload) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				upload.fileName = fileName;
				upload.bytes = content;
			} else {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String name) {
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0) {
			return null;
		}
		int from = at + name.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
