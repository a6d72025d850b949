/*
 * Runs the settings screen: six rows go through one click handler to password change, feedback, a
 * dial screen, an update check and logout. On creation it reads the installed versionCode into the
 * shared NetConfig.localVersion and the versionName into the label. It then posts a version
 * request whose reply sets NetConfig.serverVersion and relabels the version "new" when the
 * server's number is higher. The update row compares those two shared static values, so its answer
 * depends on whether that reply has already arrived.
 */
package com.rd.bobo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.callcar.Util.ExitApplication;
import com.rd.callcar.config.NetConfig;
import com.rd.callcar.net.HttpConnectionUtils;
import com.rd.callcar.net.HttpHandler;
import com.rd.callcar.service.UpdateService;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *@info    设置页面
 */
public class InstallActivity extends Activity implements View.OnClickListener{

	/**
	 * Holds this activity so the anonymous handler and dialog listeners can use it as the Intent
	 * context and click listener.
	 */
	private InstallActivity activity = this;
	private RelativeLayout relat_1,relat_2,relat_3,relat_4,relat_5,relat_6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_install);
		ExitApplication.getInstance().addActivity(activity);
		init();
	}
	/**
	 * Public with a View parameter so it can act as a click handler; it only closes this screen.
	 */
	public void GoBack(View v){
		finish();
	}
	private TextView versiontext;
	private void init(){
		versiontext = (TextView)findViewById(R.id.versiontext);
		
		relat_1 = (RelativeLayout)findViewById(R.id.relat_1);
		relat_2 = (RelativeLayout)findViewById(R.id.relat_2);
		relat_3 = (RelativeLayout)findViewById(R.id.relat_3);
		relat_4 = (RelativeLayout)findViewById(R.id.relat_4);
		relat_5 = (RelativeLayout)findViewById(R.id.relat_5);
		relat_6 = (RelativeLayout)findViewById(R.id.relat_6);
		relat_1.setOnClickListener(activity);
		relat_2.setOnClickListener(activity);
		relat_3.setOnClickListener(activity);
		relat_4.setOnClickListener(activity);
		relat_5.setOnClickListener(activity);
		relat_6.setOnClickListener(activity);
		
		// Must run before the label is set because it fills versionName; if reading package info
		// throws, versionName stays null and the label reads "null版 ".
		initGlobal();
		versiontext.setText(versionName + "版 ");
	}
	
	private void tel(String tel){
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+tel));
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(callIntent);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.relat_1:
			intent = new Intent(activity, UpdatePwdActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case  R.id.relat_4:
			Toast.makeText(activity , "暂时会没有开通！", Toast.LENGTH_LONG).show();
			break;
		case  R.id.relat_2:
			intent = new Intent(activity, FeekBackActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case  R.id.relat_5:
			tel("8888888888");
			break;
		case  R.id.relat_3:
			// serverVersion is written by the reply to getDatas, so a tap before that reply
			// arrives compares against whatever NetConfig held before.
			if(NetConfig.serverVersion > NetConfig.localVersion){
				checkVersion();
			}
			else{
				Toast.makeText(activity , "已经是最新版本了！", Toast.LENGTH_LONG).show();
			}
			break;
		case  R.id.relat_6:
			// Finishing here after clearing the stored login keeps the back key from returning to
			// settings from the login screen.
			BaseUtil.removeLogin(this);
			startActivity(new Intent(activity, Login.class));
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	
	String versionName;
	/**
	 * 获取全局设置信息
	 */
	private void initGlobal() {
		try {
			NetConfig.localVersion = getPackageManager().
					getPackageInfo(getPackageName(), 0).versionCode;
			versionName = getPackageManager().
					getPackageInfo(getPackageName(), 0).versionName;
			
			// Sent after both version values are read, so the reply handler always compares
			// against the installed versionCode.
			getDatas();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getDatas(){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("param", "106")); 
		params.add(new BasicNameValuePair("appName","Bobo"));
		HttpConnectionUtils http = new HttpConnectionUtils(handlers, false);
		http.post(NetConfig.loginUrl, params);
	}
	//http请求handlers
	private Handler handlers = new HttpHandler(activity){
		// Only result 0 is acted on: the first "info" entry's "version" becomes serverVersion, and
		// optInt gives 0 when that key is missing. For example, local 5 and server 6 turn the
		// label into "new".
		protected void succeed(JSONObject jObject) {
			super.succeed(jObject);
			try {
				switch (jObject.getInt("result")) {
				case 0:
					System.out.println(jObject.toString());
					JSONArray array = jObject.optJSONArray("info");
					if(array.length() > 0){
						JSONObject object = array.optJSONObject(0);
						NetConfig.serverVersion = object.optInt("version");
					}
					// Runs even when "info" is empty, comparing against the serverVersion already
					// stored.
					if(NetConfig.serverVersion > NetConfig.localVersion){
						versiontext.setText("new");
					}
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
	 * 检查版本信息
	 */
	private void checkVersion() {
		if (NetConfig.localVersion < NetConfig.serverVersion) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("软件升级")
				.setMessage("发现新版本,建议立即更新使用.")
				.setPositiveButton("取消", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton("更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								Intent updateIntent = new Intent(activity,UpdateService.class);
								updateIntent.putExtra("titleId",R.string.app_name);
								startService(updateIntent);
							}
						});
			alert.create().show();
		}
	}
}
