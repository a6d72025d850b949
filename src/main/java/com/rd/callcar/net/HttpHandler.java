/*
 * Main-thread receiver for HttpConnectionUtils messages that manages a progress dialog and turns
 * replies into overridable callbacks. DID_START opens the dialog when isShow is set. DID_SUCCEED
 * parses the body as JSON and calls succeed, or calls failed and shows a toast if parsing fails.
 * DID_ERROR calls connectionFailed and then failed(null), and DID_BITMAP calls image. Subclasses
 * override these hooks, calling super so the dialog is dismissed, and otherHandleMessage then sees
 * each message that reaches it.
 */
package com.rd.callcar.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.rd.callcar.Util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHandler extends Handler {
	private ProgressDialog progressDialog;
	private Context context;
	/**
	 * Controls both the progress dialog and the network-error toast; the parse-failure toast
	 * appears regardless.
	 */
	private boolean isShow = true;

	public HttpHandler(Context context) {
		this.context = context;
	}

	public HttpHandler(Context context, boolean isShow) {
		this.context = context;
		this.isShow = isShow;
	}

	protected void start() {
		if (isShow) {
			progressDialog = ProgressDialog.show(context, "请稍等..",
					"正在传输数据...", true);
			// The back key can close the dialog, but a touch outside it cannot.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	protected void succeed(JSONObject jObject) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void failed(JSONObject jObject) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void connectionFailed() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	protected void image(Bitmap bitmap) {
	}

	protected void otherHandleMessage(Message message) {

	}

	@Override
	public void handleMessage(Message message) {
		try {
			switch (message.what) {
			case HttpConnectionUtils.DID_START:
				start();
				break;
			case HttpConnectionUtils.DID_ERROR:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				connectionFailed();
				// Error paths pass null, so every override of failed must accept a null argument.
				failed(null);
				Exception e = (Exception) message.obj;
				e.printStackTrace();
				Log.e("HttpHandler", "connection fail." + e.getMessage());
				if (context != null && isShow) {
					Toast.makeText(context, "网络异常,无法获取数据!", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case HttpConnectionUtils.DID_SUCCEED:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String response = (String) message.obj;
				// A null body becomes an empty string, which fails JSON parsing and takes the
				// failure path.
				response = response == null ? "" : response.trim();
				JSONObject jObject = null;
				try {
					jObject = new JSONObject(response);
					succeed(jObject);
				} catch (JSONException e1) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// The constructor threw before jObject was assigned, so failed receives null
					// here as well.
					failed(jObject);
					Toast.makeText(context, "数据请求失败！", Toast.LENGTH_SHORT)
							.show();
					e1.printStackTrace();
					Log.e("HttpHandler", "Response data is not json data");
				}
				break;
			case HttpConnectionUtils.DID_BITMAP:
				image((Bitmap) message.obj);
				break;
			default:
				// Unknown codes show a toast but still reach otherHandleMessage below.
				Util.SToast(context, "网络异常,无法获取数据!");
				break;
			}
			otherHandleMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setShow(boolean isShow){
		this.isShow = isShow;
	}

}
