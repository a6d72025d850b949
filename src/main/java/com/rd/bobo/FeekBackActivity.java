/*
 * Feedback form. sendData refuses empty text with a toast; otherwise postData sends request 107
 * with the stored user code and the typed text. The handler shows a thank-you toast and closes the
 * screen when the server answers result 0. Any other result leaves the screen open with no
 * message.
 */
package com.rd.bobo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.rd.callcar.config.NetConfig;
import com.rd.callcar.net.HttpConnectionUtils;
import com.rd.callcar.net.HttpHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeekBackActivity extends Activity {

	private EditText editText;
	private FeekBackActivity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feekback);
		editText = (EditText) findViewById(R.id.editText);
	}

	public void sendData(View view) {
		// TextUtils.isEmpty treats only zero-length text as empty, so whitespace-only feedback is
		// still sent.
		if (TextUtils.isEmpty(editText.getText())) {
			Toast.makeText(activity, "反馈内容不能为空", Toast.LENGTH_LONG).show();
		} else {
			postData();
		}
	}

	public void GoBack(View view) {
		finish();
	}

	private void postData() {
		
		List<NameValuePair> ls = new ArrayList<NameValuePair>();
		ls.add(new BasicNameValuePair("param", "107"));
		ls.add(new BasicNameValuePair("usercode", BaseUtil.getUSerid(this)));
		ls.add(new BasicNameValuePair("contexts", editText.getText().toString()));
		new HttpConnectionUtils(handlers, false).post(NetConfig.loginUrl, ls);
	}

	// 初始化Handler对象
	private Handler handlers = new HttpHandler(this) {
		@Override
		protected void succeed(org.json.JSONObject jObject) {
			super.succeed(jObject);
			try {
				// getInt throws when result is missing or not a number. That exception is caught
				// and only logged, so the screen stays open.
				switch (jObject.getInt("result")) {
				case 0:
					// The toast is built on the application context, so it does not depend on this
					// activity, which finishes right after.
					Toast toast = Toast.makeText(getApplicationContext(), "您的反馈已经收到，感谢您的意见！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					finish();
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		};
	};
}
