/*
 * Splash screen that waits three seconds on a background task and then routes the user. With no
 * stored user id it opens Login. Otherwise it posts the stored mobile and password to the login
 * URL; qkhandler then opens LocationActivity_ on result 0, or Login on any other result. Either
 * way it records the login flag through BaseUtil.
 */
package com.rd.callcar.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.rd.bobo.BaseUtil;
import com.rd.bobo.LocationActivity_;
import com.rd.bobo.Login;
import com.rd.bobo.R;
import com.rd.callcar.config.NetConfig;
import com.rd.callcar.net.HttpConnectionUtils;
import com.rd.callcar.net.HttpHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PretreatmentActivity extends Activity {
	Intent intentService = null;
	private String mobile;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pretreatment);
		// The task only supplies the delay; all routing happens in onPostExecute on the main
		// thread.
		new PreAsyncTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class PreAsyncTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Sleeping on the worker thread keeps the UI responsive. If the sleep is
				// interrupted the wait ends early and onPostExecute still runs.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			String userid = BaseUtil.getUSerid(PretreatmentActivity.this);
			// A null or empty user id counts as never logged in.
			if (userid == null || userid.equals("")) {
				Intent intent = new Intent(PretreatmentActivity.this,
						Login.class);
				startActivity(intent);
				PretreatmentActivity.this.finish();
				// The transition is set right after startActivity and finish so the slide
				// animation applies to this switch.
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				mobile = BaseUtil.getMobile(PretreatmentActivity.this);
				pwd = BaseUtil.getPass(PretreatmentActivity.this);
				postLogin(mobile, pwd);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Receives the reply to postLogin; super.succeed dismisses the progress dialog before the
	 * result is examined.
	 */
	private Handler qkhandler = new HttpHandler(this) {
		@Override
		protected void succeed(JSONObject jObject) {
			super.succeed(jObject);
			try {
				// Only result 0 counts as success; any other value, such as 1, takes the default
				// branch. A reply with no result key throws JSONException, so no screen is opened
				// and the splash stays up.
				switch (jObject.getInt(NetConfig.RESULT)) {
				case 0:
					// User details come from the first object in the info array; its bussName
					// value is saved under the key userName.
					JSONObject jObject2 = jObject.optJSONArray("info")
							.optJSONObject(0);
					BaseUtil.SaveBegin(PretreatmentActivity.this, "usercode",
							jObject2.optString("usercode"));
					BaseUtil.SaveBegin(PretreatmentActivity.this, "userName",
							jObject2.optString("bussName"));
					Intent intent = new Intent(PretreatmentActivity.this,
							LocationActivity_.class);
					startActivity(intent);
					BaseUtil.SaveLogin(PretreatmentActivity.this, true);
					PretreatmentActivity.this.finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					Toast.makeText(
							getApplicationContext(),
							"今天你对我爱理不理，三年后我让你高攀不起!",
							Toast.LENGTH_LONG).show();
					break;
				default:
					Intent intent1 = new Intent(PretreatmentActivity.this,
							Login.class);
					startActivity(intent1);
					PretreatmentActivity.this.finish();
					// Clearing the login flag here marks the stored credentials as rejected.
					BaseUtil.SaveLogin(PretreatmentActivity.this, false);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);

					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends a form-encoded login request tagged with param 102, using the stored credentials.
	 */
	private void postLogin(String mobile, String pwd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("param", "102"));
		params.add(new BasicNameValuePair("userName", mobile));
		params.add(new BasicNameValuePair("password", pwd));
		// The dialog flag is true, so a DID_START message reaches qkhandler and shows the progress
		// dialog while the request runs.
		HttpConnectionUtils utils = new HttpConnectionUtils(qkhandler, true);
		utils.post(NetConfig.loginUrl, params);
	}

}
