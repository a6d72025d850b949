/*
 * Lets a user reset the account password with an SMS code; the heading is chosen by the "type"
 * extra (0 gives recovery and also registers with ExitApplication, any other value gives change).
 * The send-code button checks the mobile number, draws a random code into ziyzm, posts it with
 * param 105 and starts a 120-second countdown that keeps the button disabled. Saving compares the
 * typed code with ziyzm locally, checks the new password length, then posts param 104. A result of
 * 0 clears the stored login and closes the screen.
 */
package com.rd.bobo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.callcar.Util.ExitApplication;
import com.rd.callcar.Util.Util;
import com.rd.callcar.config.NetConfig;
import com.rd.callcar.net.HttpConnectionUtils;
import com.rd.callcar.net.HttpHandler;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** 密码回找页面，和密码修改页面，这两个页面只是顶部标签名称不同，其余都相同因此是用一个activity来表示 **/
public class PwdSettingActivity extends Activity {
	LinearLayout layout;
	private EditText	yangz;
	private EditText password;
	private Button save;
	App app=null;
	TextView text;
	private Button yzButton;
	final int ChangePwdSUCCESS_MSG = 0;
	final int ChangePwdFAIL_MSG = 1;
	private EditText input_userid;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState);  
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.pwd_nlayout);  
		text=(TextView) findViewById(R.id.text);
		mTimer=new Timer();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras bundle must be present; a missing "type" reads as 0 and gives the recovery
		// heading.
		int type = bundle.getInt("type");
		if (type == 0) {
			ExitApplication.getInstance().addActivity(this); 
			text.setText("找回密码");
		} else {
			text.setText("修改密码");
		}
		app =(App)getApplication();
		yzButton=(Button) findViewById(R.id.yzButton);
		input_userid=(EditText) findViewById(R.id.input_userid);
		yangz=(EditText) findViewById(R.id.yangz);
		password=(EditText) findViewById(R.id.password);
		save=(Button) findViewById(R.id.tj);
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//将密码信息发送至服务器修改
				ChangePwd();
			}
		});
		layout=(LinearLayout) findViewById(R.id.goback);
		layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		yzButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or invalid number is ignored with no message, and the button stays
				// enabled.
				String mobile=input_userid.getText().toString().trim();
				if(mobile!=null&&!mobile.equals("")){
					boolean flag= Util.isMobileNO(mobile);
					if(flag){
						getYZ();
						// getYZ runs first, so the code sent is the same one that ChangePwd later
						// checks against.
						sendYZM(mobile,String.valueOf(ziyzm));
						
						yzButton.setEnabled(false);
						setTimerTask();
					}
				}
			}
		});
	}
	private void sendYZM(String mobile,String yzm){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("param", "105"));
		// The code travels inside the message text of the yzm field.
		list.add(new BasicNameValuePair("yzm", yzm+"为验证码，仅用于密码修改，请勿告知他人。"));
		list.add(new BasicNameValuePair("mobile", mobile));		
		HttpConnectionUtils con = new HttpConnectionUtils(shandler1, true);
		con.post(NetConfig.loginUrl, list);
	}
	private void ChangePwd() {
		String mobile=input_userid.getText().toString().trim();
		String code=yangz.getText().toString().trim();
		String newPwd=password.getText().toString().trim();
		// Checks run in order and stop at the first failure: mobile, code, code match, then a
		// length of 6 to 18 inclusive.
		if (mobile.equals("")) {//手机号码
			BaseUtil.ShowToast(this, R.string.enterOldPwdHint);
		}else if (code.equals("")){//验证码
			BaseUtil.ShowToast(this, R.string.enterNewOwdHint);
		}else {
			String yzsms=String.valueOf(ziyzm);
			// A ziyzm of 0 means no code was requested yet, so any entry is refused; the value is
			// not zero-padded, so a code of 4821 must be typed as "4821".
			if(ziyzm==0||!yzsms.equals(code)){
				BaseUtil.ShowToast(this, R.string.pwdNoEqualHint);
			}else if(newPwd.length()<6){
				BaseUtil.ShowToast(this, R.string.noEnough);	
			}else if(newPwd.length()>18){
				BaseUtil.ShowToast(this, R.string.noMore);	
			}else{
				postData(mobile,newPwd);
			}
		}
	}
	private void postData(String mobile,String password){
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("param", "104"));
		list.add(new BasicNameValuePair("password", password));
		list.add(new BasicNameValuePair("mobile", mobile));	
		HttpConnectionUtils con = new HttpConnectionUtils(qkhandler, true);
		con.post(NetConfig.loginUrl, list);
	}
	private Handler shandler1 = new HttpHandler(PwdSettingActivity.this) {
		@Override
		protected void succeed(JSONObject jObject) {
			super.succeed(jObject);
			// Expects a "d" object with a Code in the reply; -1 shows a failure toast and 0 needs
			// no action.
			JSONObject temp=jObject.optJSONObject("d");
			switch (temp.optInt("Code")) {
			case -1:
				BaseUtil.ShowToast(PwdSettingActivity.this, R.string.userFail);
				break;
			case 0:
				break;
			}
		}
	};
	private Handler qkhandler = new HttpHandler(PwdSettingActivity.this) {
		@Override
		protected void succeed(JSONObject jObject) {
			super.succeed(jObject);
			switch (jObject.optInt("result")) {
			case 0:
				Toast toast=Toast.makeText(getApplicationContext(), "您的密码已经找回，请登录！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);   
				toast.show();
				// Clears the stored login data through BaseUtil before leaving the screen.
				BaseUtil.removeLogin(PwdSettingActivity.this);
				finish();
				overridePendingTransition(R.anim.slide_up_in,
						R.anim.slide_down_out);
				break;
			default:
				BaseUtil.ShowToast(PwdSettingActivity.this, R.string.passFail);
				break;
			}
		}

	};

	int ziyzm=0;
	private void getYZ() {
		SecureRandom rand = new SecureRandom();
		// nextInt(999999) yields 0 to 999998, so the code can have fewer than six digits.
		ziyzm = rand.nextInt(999999);
	}
	private Timer mTimer;
	int seconds = 120;
	/**
	 * Created on the main thread, so the timer ticks posted here run their button updates on the
	 * UI thread.
	 */
	private Handler doActionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgId = msg.what;
			switch (msgId) {
			case 1:
				if (seconds == 0) {
					yzButton.setText("发送验证码");
					yzButton.setEnabled(true);
				} else {
					yzButton.setText("发送中，重试请等待" + seconds+"秒");
				}
				break;
			}
		}
	};
	// 每秒倒计时一次，到0时停止
	private void setTimerTask() {
		// Resets the count for each new request; the first tick comes after one second, so the
		// label first shows 119 and the button is re-enabled after 120 ticks.
		seconds = 120;
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				seconds--;
				Message message = new Message();
				message.what = 1;
				doActionHandler.sendMessage(message);
				if (seconds <= 0) {
					// Cancels only this task; mTimer stays usable for the next countdown until
					// onDestroy cancels it.
					cancel();
				}
			}
		}, 1000, 1000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
	}
}
