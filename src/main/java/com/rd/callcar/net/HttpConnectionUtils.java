/*
 * Performs one HTTP request per call and reports the outcome to an Android Handler as messages. A
 * verb method stores the method, URL and body, then pushes this instance to ConnectionManager; run
 * does the work. run builds a fresh DefaultHttpClient, attaches the shared session cookie and
 * sends the request. It then posts DID_SUCCEED with the body text, DID_BITMAP with a decoded
 * image, or DID_ERROR with the exception. Finally it saves any Set-Cookie value into
 * NetConfig.sessionId, shuts down the client and reports completion to the manager.
 */
package com.rd.callcar.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rd.callcar.config.NetConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class HttpConnectionUtils implements Runnable {
	/**
	 * Request kinds. Their order matters: run reads the reply of every kind below BITMAP as text.
	 */
	private final static int GET = 0;
	private final static int POST = 1;
	private final static int PUT = 2;
	private final static int DELETE = 3;
	private final static int POST_FILE = 4;
	private final static int BITMAP = 5;
	/**
	 * Message what codes that HttpHandler switches on.
	 */
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;
	public static final int DID_BITMAP = 3;
	private Handler handler;
	private HttpClient httpClient;
	private String url;
	private List<NameValuePair> data;
	private List<FormBodyPart> formBodyParts;
	private int method;
	/**
	 * When false, no DID_START is posted, so HttpHandler opens no progress dialog.
	 */
	private boolean dialog = true;

	public HttpConnectionUtils(Handler _handler) {
		handler = _handler;
	}

	public HttpConnectionUtils(Handler _handler, boolean dialog) {
		handler = _handler;
		this.dialog = dialog;
	}

	public HttpConnectionUtils() {
		// Builds the Handler on the calling thread, which must therefore have a Looper; results
		// are delivered to that thread.
		this(new Handler());
	}

	public void create(int method, String url, List<NameValuePair> data) {
		Log.d("httpConnection", "method:" + method + " ,url:" + url);
		this.method = method;
		this.url = url;
		this.data = data;
		// The fields are shared with run, so a second call on the same instance before run
		// finishes replaces the pending method, URL and data.
		ConnectionManager.getInstance().push(this);
	}

	public void get(String url, List<NameValuePair> data) {
		create(GET, url, data);
	}

	public void post(String url, List<NameValuePair> data) {
		create(POST, url, data);
	}

	public void postFile(String url, List<FormBodyPart> data) {
		Log.d("httpConnection", "method:" + POST_FILE + " ,url:" + url
				+ " ,data:" + data);
		// postFile fills formBodyParts rather than data; POST_FILE never reads data.
		method = POST_FILE;
		this.url = url;
		this.formBodyParts = data;
		ConnectionManager.getInstance().push(this);
	}

	public void put(String url, List<NameValuePair> data) {
		create(PUT, url, data);
	}

	public void delete(String url) {
		create(DELETE, url, null);
	}

	public void bitmap(String url) {
		create(BITMAP, url, null);
	}

	public void run() {
		// Image downloads never post DID_START, so they never open a progress dialog.
		if (method != BITMAP) {
			if (dialog) {
				handler.sendMessage(Message.obtain(handler, DID_START));
			}
		}
		httpClient = new DefaultHttpClient();

		// Connecting may take at most 5 seconds, and each read may wait at most 30 seconds.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				5000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(),
				30000);
		try {
			HttpResponse response = null;
			HttpUriRequest httpRequest;
			switch (method) {
			case GET:
				httpRequest = new HttpGet(url);
				setSessionId(httpRequest);
				response = httpClient.execute(httpRequest);
				break;
			case POST:
				httpRequest = new HttpPost(url);
				setSessionId(httpRequest);
				((HttpPost) httpRequest).setEntity(new UrlEncodedFormEntity(
						data, HTTP.UTF_8));
				response = httpClient.execute(httpRequest);
				break;
			case PUT:
				httpRequest = new HttpPut(url);
				setSessionId(httpRequest);
				((HttpPut) httpRequest).setEntity(new UrlEncodedFormEntity(
						data, HTTP.UTF_8));
				response = httpClient.execute(httpRequest);
				break;
			case DELETE:
				httpRequest = new HttpDelete(url);
				setSessionId(httpRequest);
				response = httpClient.execute(httpRequest);
				break;
			case POST_FILE:
				httpRequest = new HttpPost(url);
				setSessionId(httpRequest);
				MultipartEntity mpEntity = new MultipartEntity();
				// A null part list sends an empty multipart body instead of failing.
				if (this.formBodyParts != null) {
					for (int i = 0; i < formBodyParts.size(); i++) {
						mpEntity.addPart(formBodyParts.get(i));
					}
				}
				((HttpPost) httpRequest).setEntity(mpEntity);
				response = httpClient.execute(httpRequest);
				break;
			case BITMAP:
				httpRequest = new HttpGet(url);
				setSessionId(httpRequest);
				response = httpClient.execute(httpRequest);
				// Bitmap replies are consumed here and excluded from text processing by the check
				// below.
				processBitmapEntity(response.getEntity());
				break;
			}
			if (method < BITMAP) {
				// The HTTP status is not examined, so any reply body, whatever its status, is
				// delivered as DID_SUCCEED.
				processEntity(response.getEntity());
			}
			// keep only the "name=value" part of each cookie as the session id
			Header[] cookieHeaders = response.getHeaders("set-cookie");
			for (int i = 0; i < cookieHeaders.length; i++) {
				String sessionid = cookieHeaders[i].getValue();
				int endIndex = sessionid.indexOf(";");
				if (endIndex >= 0) {
					sessionid = sessionid.substring(0, endIndex);
				}
				// Each header overwrites the last, so only the final cookie survives. For example,
				// "JSESSIONID=abc; Path=/" is stored as "JSESSIONID=abc".
				NetConfig.sessionId = sessionid;
			}
		} catch (Exception e) {
			// Any failure, including timeouts and unreadable replies, becomes DID_ERROR with the
			// exception as obj; the cleanup below still runs.
			handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
		}
		// A new client is built for every request, so its connections are released here each time.
		httpClient.getConnectionManager().shutdown();
		ConnectionManager.getInstance().didComplete(this);
	}

	private void processEntity(HttpEntity entity) throws IllegalStateException,
			IOException {
		// Lines are joined without separators, so a reply of "{" and "\"a\":1}" on two lines
		// arrives as "{\"a\":1}". The platform default charset is used to decode.
		BufferedReader br = new BufferedReader(new InputStreamReader(
				entity.getContent()));
		String result = "";
		while (true) {
			String line = br.readLine();
			if (line == null)
				break;
			result += line;
		}
		br.close();
		Message message = Message.obtain(handler, DID_SUCCEED, result);
		Log.d("HttpconnetionUtils", result);
		handler.sendMessage(message);
	}

	private void processBitmapEntity(HttpEntity entity) throws IOException {
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		// Buffering holds the whole reply in memory before decoding. BitmapFactory returns null
		// for bytes that are not an image, and that null is still posted as DID_BITMAP.
		Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());
		handler.sendMessage(Message.obtain(handler, DID_BITMAP, bm));
	}

	private void setSessionId(HttpRequest httpRequest) {
		// The Cookie header is added only once a session id has been stored.
		if (NetConfig.sessionId != null && NetConfig.sessionId != "") {
			httpRequest.setHeader("Cookie", NetConfig.sessionId);
		}
	}

	/**
	 * Lets a caller abandon a request: it reports completion to the manager and shuts down the
	 * client if run has already created one.
	 */
	public void destroyConnection() {
		ConnectionManager.getInstance().didComplete(this);
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

}
