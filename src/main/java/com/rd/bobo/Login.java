/*
 * Login screen. The submit button checks that the trimmed mobile and password are both non-empty,
 * then posts them with param "102" to the login URL. The other two buttons open registration and
 * password recovery, passing type 0 to recovery. The answer arrives in qkhandler. On result 0 it
 * stores the first info entry's usercode and bussName plus the typed mobile and password, marks
 * the user as logged in, opens the location screen and closes this one. Any other result shows the
 * failure toast. mobile and pwd are fields because the handler reads them after the request
 * returns.
 */
package com.rd.bobo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.rd.callcar.Util.ExitApplication;
import com.rd.callcar.config.NetConfig;
import com.rd.callcar.net.HttpConnectionUtils;
import com.rd.callcar.net.HttpHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class Login extends Activity implements View.OnClickListener {
	private Login activity = this;
	private EditText input_userid;
	private EditText input_pwd;
	private String mobile;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		ExitApplication.getInstance().addActivity(this);
		input_userid = (EditText) findViewById(R.id.input_userid);
		input_pwd = (EditText) findViewById(R.id.input_pwd);
		findViewById(R.id.tj).setOnClickListener(activity);
		findViewById(R.id.button1).setOnClickListener(activity);
		findViewById(R.id.button2).setOnClickListener(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tj:
			mobile = input_userid.getText().toString().trim();
			pwd = input_pwd.getText().toString().trim();
			// Mobile is checked first, so when both fields are empty only the user-name message
			// shows.
			if (TextUtils.isEmpty(mobile)) {
				BaseUtil.ShowToast(activity, R.string.noUserNameErr);
			} else if (TextUtils.isEmpty(pwd)) {
				BaseUtil.ShowToast(activity, R.string.noPwdErr);
			} else {
				postLogin();
			}
			break;
		case R.id.button1:
			startActivity(new Intent(activity, Register.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.button2:
			Intent intent = new Intent(activity, PwdSettingActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	private void postLogin() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("param", "102"));
		params.add(new BasicNameValuePair("userName", mobile));
		params.add(new BasicNameValuePair("password", pwd));
		new HttpConnectionUtils(qkhandler, true).post(NetConfig.loginUrl, params);
	}

	private Handler qkhandler = new HttpHandler(this) {
		@Override
		protected void succeed(JSONObject jObject) {
			super.succeed(jObject);
			// optInt falls back to -1, so a response without a result field is treated as a
			// failure.
			if (jObject.optInt(NetConfig.RESULT, -1) == 0) {
				JSONObject info = jObject.optJSONArray(NetConfig.INFO).optJSONObject(0);
				BaseUtil.SaveBegin(activity, "usercode", info.optString("usercode"));
				BaseUtil.SaveBegin(activity, "userName", info.optString("bussName"));
				BaseUtil.SaveBegin(activity, "mobile", mobile);
				BaseUtil.SaveBegin(activity, "userPass", pwd);
				BaseUtil.SaveLogin(activity, true);
				startActivity(new Intent(activity, LocationActivity_.class));
				// Finishing after starting the next screen keeps Back from returning to the login
				// form.
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				BaseUtil.ShowToast(activity, R.string.loginFail);
			}
		}
	};
}
