/*
 * Lets the user change their password: ChangePwd validates the three fields locally, postData
 * sends the old and new passwords with the stored mobile number, and qkhandler reacts to the
 * server reply. A success closes the screen with a centered toast; any other reply shows a failure
 * message. The back row just finishes the activity with a slide animation.
 */
package com.rd.bobo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rd.callcar.config.NetConfig;
import com.rd.callcar.net.HttpConnectionUtils;
import com.rd.callcar.net.HttpHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdatePwdActivity extends Activity{
	private EditText editText1;
	private EditText editText2;
	private EditText editText3;
	private EditText editText4;
	LinearLayout layout, linear2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updatepwd_layout);

		editText1 = (EditText) findViewById(R.id.editText1);// 旧密码
		editText2 = (EditText) findViewById(R.id.editText2);// 新密码
		editText3 = (EditText) findViewById(R.id.editText3);// 确认密码
		linear2 = (LinearLayout) findViewById(R.id.linear2);// 提交
		linear2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangePwd();
			}
		});
		
		layout = (LinearLayout) findViewById(R.id.goback);
		layout.setOnClickListener(new View.OnClickListener() {// 返回事件

					@Override
					public void onClick(View v) {
						UpdatePwdActivity.this.finish();
						overridePendingTransition(R.anim.slide_up_in,
								R.anim.slide_down_out);
					}
				});
	}

	/**
	 * Checks run in order, and only the first failure is shown: empty old password, empty new
	 * password, mismatch, then the length of the confirmed value. Inputs are trimmed, so "  abc  "
	 * counts as 3 characters and fails the minimum of 6; lengths from 6 to 15 pass.
	 */
	private void ChangePwd() {
		String oldPwd = editText1.getText().toString().trim();
		String newPwd = editText2.getText().toString().trim();
		String newPwdSure = editText3.getText().toString().trim();
		if (oldPwd.equals("")) {
			BaseUtil.ShowToast(this, R.string.enterOldPwdHint);
		} else if (newPwd.equals("")) {
			BaseUtil.ShowToast(this, R.string.enterNewOwdHint);
		} else if (!newPwd.equals(newPwdSure)) {
			BaseUtil.ShowToast(this, R.string.pwdNoEqualHint);
		} else if (newPwdSure.length() < 6) {
			BaseUtil.ShowToast(this, R.string.noEnough);
		} else if (newPwdSure.length() > 15) {
			BaseUtil.ShowToast(this, R.string.noMore);
		} else {
			postData(BaseUtil.getMobile(UpdatePwdActivity.this), oldPwd,
					newPwdSure);
		}

	}

	/**
	 * 发送数据
	 */
	private void postData(String mobile, String password, String newPassword) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Posted to the same URL as login, with the fixed param value 108 sent alongside the
		// credentials.
		nvps.add(new BasicNameValuePair("param", "108"));
		nvps.add(new BasicNameValuePair("password", password));
		nvps.add(new BasicNameValuePair("newspassword", newPassword));
		nvps.add(new BasicNameValuePair("mobile", mobile));
		HttpConnectionUtils conn = new HttpConnectionUtils(qkhandler, true);
		conn.post(NetConfig.loginUrl, nvps);
	}

	/**
	 * 处理结果
	 */
	final int ChangePwdSUCCESS_MSG = 0;
	final int ChangePwdFAIL_MSG = 1;
	private Handler qkhandler = new HttpHandler(UpdatePwdActivity.this) {
		@Override
		protected void succeed(JSONObject jObject) {
			super.succeed(jObject);
			// Only a result of 0 counts as success; every other value shows the passFail message
			// and keeps the screen open for another try.
			switch (jObject.optInt("result")) {
			case ChangePwdSUCCESS_MSG:
				Toast toast1 = Toast.makeText(getApplicationContext(),
						"恭喜您，密码修改成功！", Toast.LENGTH_LONG);
				toast1.setGravity(Gravity.CENTER, 0, 0);
				toast1.show();
				UpdatePwdActivity.this.finish();
				overridePendingTransition(R.anim.slide_up_in,
						R.anim.slide_down_out);
				break;
			default:
				BaseUtil.ShowToast(UpdatePwdActivity.this, R.string.passFail);
			}
		}

	};
}
