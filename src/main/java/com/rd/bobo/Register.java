/*
 * Registration screen that requests a verification code and then submits the account. The code is
 * generated locally with SecureRandom, kept in yazm, and posted with the phone number (param 103)
 * while a Timer counts down 120 seconds on the code button through doActionHandler. Submitting
 * checks the fields, compares the typed code with yazm and checks the password length. It then
 * posts param 101 to NetConfig.loginUrl, and qkhandler saves the returned usercode and finishes on
 * result 0. A code must be requested before submitting, because yazm stays 0 until getYZ runs and
 * 0 is rejected.
 */
package com.rd.bobo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rd.callcar.Util.ExitApplication;
import com.rd.callcar.Util.Util;
import com.rd.callcar.config.NetConfig;
import com.rd.callcar.net.HttpConnectionUtils;
import com.rd.callcar.net.HttpHandler;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity implements View.OnClickListener {
	final int LOGINSUCCESS_MSG = 0x0;
	final int LOGINFAIL_MSG = 0x1;
	private Register activity = this;
	private LinearLayout layout;
	private EditText input_name;
	private EditText input_userid;
	private EditText input_pwd;
	private Button yzButton;
	private Button tj;
	private EditText yangz;
	private Timer mTimer;
	/**
	 * Last generated verification code; 0 means none has been requested, and checkValidate refuses
	 * to submit while it is 0.
	 */
	int yazm=0;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 可以把系统标题去掉
		setContentView(R.layout.register_nlayout);
		ExitApplication.getInstance().addActivity(this);
		mTimer = new Timer();
		layout = (LinearLayout) findViewById(R.id.goback);
		yzButton = (Button) findViewById(R.id.yzButton);
		tj = (Button) findViewById(R.id.tj);
		input_userid = (EditText) findViewById(R.id.input_userid);
		input_pwd = (EditText) findViewById(R.id.password);
		yangz = (EditText) findViewById(R.id.yangz);
		input_name = (EditText) findViewById(R.id.input_name);
		layout.setOnClickListener(activity);
		yzButton.setOnClickListener(activity);
		tj.setOnClickListener(activity);

	}

	// 发送注册按钮
	private void RegisterMeth() {

		checkValidate();

	}

	// 检测用户名和密码
	private void checkValidate() {

		String userid = input_userid.getText().toString().trim();
		String pwd = input_pwd.getText().toString().trim();
		String code = yangz.getText().toString().trim();
		String name = input_name.getText().toString().trim();
		if (TextUtils.isEmpty(userid)) {
			ShowToast("请输入用户名！");
		} else if (TextUtils.isEmpty(pwd)) {

			ShowToast("请输入密码！");
		} else if (TextUtils.isEmpty(code)) {

			ShowToast("请输入验证码！");
		} else {
			// The comparison uses the decimal string of yazm with no zero padding. A stored 4821
			// matches a typed "4821" but not "004821".
			if (yazm == 0 || !String.valueOf(yazm).equals(code)) {
				ShowToast("验证码输入错误！");

			} else {

				// Accepted password lengths are 6 to 18 inclusive, after trimming. A 5-character
				// password gets the noEnough message, and a 19-character one gets noMore.
				if (pwd.length() < 6) {

					BaseUtil.ShowToast(activity, R.string.noEnough);

				} else if (pwd.length() > 18) {
					BaseUtil.ShowToast(activity, R.string.noMore);

				} else {
					postRegister(userid, pwd, name);

				}

			}

		}

	}

	// 发送注册信息
	private void postRegister(String username, String password,
			String name) {
		// Posts to the same URL as the code request; param 101 distinguishes it from 103. The text
		// typed as user id is sent as mobile, and the name field is sent as userName.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("param", "101"));
		list.add(new BasicNameValuePair("userName", name));
		list.add(new BasicNameValuePair("password", password));
		list.add(new BasicNameValuePair("mobile", username));
		HttpConnectionUtils httpUtils = new HttpConnectionUtils(qkhandler, true);
		httpUtils.post(NetConfig.loginUrl, list);
	}
	
	/**
	 * Receives the parsed JSON reply to the registration post. On result 0 it stores usercode
	 * through BaseUtil.SaveBegin, shows a success toast and closes with the slide animation. Any
	 * other result shows a failure toast, and a reply without result raises a JSONException that
	 * is only printed.
	 */
	private Handler qkhandler = new HttpHandler(this) {
		protected void succeed(JSONObject jObject) {
			super.succeed(jObject);
			try {
				int result = jObject.getInt("result");
				switch (result) {
				case 0:
                    BaseUtil.SaveBegin(activity, "usercode", jObject.optString("usercode"));
					Toast.makeText(activity, "恭喜您注册货车打车成功！", Toast.LENGTH_LONG).show();
					activity.finish();
					overridePendingTransition(R.anim.slide_up_in,
							R.anim.slide_down_out);
					break;

				default:
					Toast.makeText(activity, "货车打车注册失败！", Toast.LENGTH_LONG)
							.show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		};
	};

	/**
	 * Shared between the Timer thread, which decrements it, and doActionHandler on the main
	 * thread, which reads it to build the button label.
	 */
	int seconds=120;
	@SuppressLint("HandlerLeak") private Handler doActionHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int mesgId=msg.what;
			switch (mesgId) {
			case 1:
				// Handles message 1 from the timer. At 0 it restores the label and re-enables the
				// button; otherwise it shows the remaining time, so the first tick displays 119
				// seconds.
				if (seconds==0) {
					yzButton.setText("发送验证码");
					yzButton.setEnabled(true);
				}else {
					yzButton.setText("发送中，重试请等待"+seconds+"秒");
				}
				
			break;

			default:
				break;
			}
		}
		
	};
	// 生成验证码
		private void getYZ() {

			SecureRandom r = new SecureRandom();

			// nextInt(999999) yields 0 to 999998, so the code can have fewer than six digits, such
			// as 4821. A result of 0 is indistinguishable from "no code requested".
			yazm = r.nextInt(999999);

		}

		// 发送验证码
		private void sendYZM(String mobile, String yzm) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("param", "103"));
			// The yzm field carries the code followed by fixed message text, not the bare code.
			list.add(new BasicNameValuePair("yzm",yzm+"为验证码，仅用于注册，请勿告知他人。"));
			list.add(new BasicNameValuePair("mobile", mobile));
			HttpConnectionUtils httpUtils = new HttpConnectionUtils(shandler,
					true);
			httpUtils.post(NetConfig.loginUrl, list);
		}

		/**
		 * Handles the reply to the code request. Result -1 shows the loginFail string and 1 shows
		 * a user-exists toast, while 0 and other values show nothing. The countdown and the
		 * disabled button continue regardless of the result.
		 */
		private Handler shandler = new HttpHandler(this) {
			protected void succeed(JSONObject jObject) {
				super.succeed(jObject);
				try {
					System.out.println(jObject.toString());
					int result = jObject.getInt("result");
					switch (result) {
					case -1:
						ShowToast(R.string.loginFail);
						break;
					case 0:

						break;
					case 1:
						ShowToast("该用户名已存在！");
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		};

		/**
		 * 提示对话框
		 * 
		 * @param msg
		 *            提示信息
		 **/
		private void ShowToast(String msg) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

		}

		private void ShowToast(int msg) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			this.finish();

			break;

		case R.id.yzButton:
			String mobile = input_userid.getText().toString().trim();
			// The code is sent only for a non-empty number that passes Util.isMobileNO; otherwise
			// the click does nothing and shows no message. getYZ must run before sendYZM so the
			// freshly generated value is sent. The button is disabled until the countdown
			// re-enables it.
			if (mobile != null && !"".equals(mobile)) {
				boolean flag = Util.isMobileNO(mobile);
				if (flag) {
					getYZ();
					sendYZM(mobile, String.valueOf(yazm));
					yzButton.setEnabled(false);
					yzButton.setText("");
					setTimerTask();
				}
			}
			break;
		case R.id.tj:
			RegisterMeth();
			break;
		default:
			break;
		}

	}
	/**
	 * Resets the countdown to 120 and schedules a tick every 1000 ms after a 1000 ms delay. Each
	 * tick decrements seconds and posts message 1, and the task cancels itself once seconds
	 * reaches 0, about two minutes later.
	 */
	private void setTimerTask() {
		seconds = 120;
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				seconds--;
				Message message = new Message();
				message.what = 1;
				doActionHandler.sendMessage(message);
				// 倒计时结束后停止计时
				if (seconds <= 0) {
					cancel();
				}
			}
		}, 1000, 1000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer stops its thread, so no more countdown messages are posted after
		// the activity is gone.
		mTimer.cancel();

	}
	
}
