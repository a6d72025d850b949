/*
 * Second step of an order flow that collects a start and an end address. Tapping either image
 * opens AddressActivity; the chosen city, address, contact name and phone come back through
 * onActivityResult and are shown in four text views. The next button packs all eight values into a
 * JSON string extra named "json" and starts StepTwos, but only once both cities are non-empty. The
 * online-driver label shows a number generated locally at startup.
 */
package com.rd.bobo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.callcar.Util.ExitApplication;
import com.rd.callcar.db.SQLiteHelper;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class StepTwo extends Activity implements View.OnClickListener {
	private StepTwo activity = this;
	private TextView textView;
	private ImageView imageView2;
	private LinearLayout layout1;
	private ImageView image_view1;
	RelativeLayout layout;
	final int LOGINSUCCESS_MSG = 0x0;
	final int LOGINFAIL_MSG = 0x1;
	App app;
	private Button button;
	private TextView textView1;
	private TextView textView1_1;
	private TextView textView2;
	private TextView textView2_1;
	Intent intent;
	private String[] autoString;
	String startCity;// 起始城市
	String endCity;
	String startAddress;// 起始详细地址
	String endAddress;
	String startTel;// 起始号码
	String endTel;
	String startPhoneName;// 起始联系人
	String endPhoneName;
	private JSONObject jsonObject;
	private SQLiteHelper mOpenHelper;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 可以把系统标题去掉
		setContentView(R.layout.twostep_layout);
		ExitApplication.getInstance().addActivity(this);
		app = (App) getApplication();
		mOpenHelper = new SQLiteHelper(this);
		init();
	}

	private void init() {

		layout1 = (LinearLayout) findViewById(R.id.goback);
		imageView2 = (ImageView) findViewById(R.id.image_view2);
		image_view1 = (ImageView) findViewById(R.id.image_view1);
		layout = (RelativeLayout) findViewById(R.id.linear3);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView1_1 = (TextView) findViewById(R.id.textView1_1);
		textView2_1 = (TextView) findViewById(R.id.textView2_1);
		button = (Button) findViewById(R.id.mybutton);
		layout1.setOnClickListener(activity);
		imageView2.setOnClickListener(activity);
		image_view1.setOnClickListener(activity);
		button.setOnClickListener(activity);
		textView = (TextView) findViewById(R.id.textView);
		textView.setText(getOnlineDriverCount() + "名司机在线");

	}
	/**
	 * Returns 157000 plus nextInt(999), which is 0 to 998, so the value lies between 157000 and
	 * 157998. It is random and changes each time the screen is created.
	 */
	private int getOnlineDriverCount() {

		Random r = new Random();

		int x = r.nextInt(999);

		return 157000 + x;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code, so the code AddressActivity returns
		// decides which side is filled: 1 fills the start fields and 2 the end fields. Null data
		// leaves the fields unchanged. A start contact "A" with phone "123" displays as
		// "A(123)发货".
		switch (resultCode) {
		case 1:
			if (data != null) {
				startCity = data.getExtras().getString("startCity");// 接收起始城市
				startAddress = data.getExtras().getString("startAddress");// 接收起始详细地址
				startPhoneName = data.getExtras().getString("startPhoneName");// 接收联系人
				startTel = data.getExtras().getString("startTel");// 接收电话
				textView1.setText(startPhoneName + "(" + startTel + ")"
						+ "发货");
				textView1_1.setText(startAddress);
			}
			break;
		case 2:
			if (data != null) {
				endCity = data.getExtras().getString("endCity");// 接收目的城市
				endAddress = data.getExtras().getString("endAddress");// 接收目的详细地址
				endPhoneName = data.getExtras().getString("endPhoneName");// 接收联系人
				endTel = data.getExtras().getString("endTel");// 接收电话
				textView2
						.setText(endPhoneName + "(" + endTel + ")" + "收货");
				textView2_1.setText(endAddress);

			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.goback:
			this.finish();

			break;

		case R.id.mybutton:
			try {
				// Only the two cities are required; addresses, names and phones may still be null.
				// For a null value, JSONObject.put removes the key, so such fields are absent from
				// the JSON rather than empty.
				if (endCity != null
						&& !endCity.equals("")
						&& startCity != null
						&& !startCity.equals("")) {

					jsonObject = new JSONObject();
					intent = new Intent(activity, StepTwos.class);
					jsonObject.put("startCity", startCity);
					jsonObject.put("endCity", endCity);
					jsonObject.put("startAddress", startAddress);
					jsonObject.put("endAddress", endAddress);
					jsonObject.put("startTel", startTel);
					jsonObject.put("endTel", endTel);
					jsonObject.put("startPhoneName", startPhoneName);
					jsonObject.put("endPhoneName", endPhoneName);
					// The receiver gets the JSON as a string and must parse it itself.
					intent.putExtra("json", jsonObject.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {

					Toast.makeText(activity, "请点击图片添加起始地址！",
							Toast.LENGTH_LONG).show();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.image_view1:
			intent = new Intent(activity, AddressActivity.class);
			// Extra type 1 and request code 1 select the start address; the empty city extra
			// applies no city filter from this screen.
			intent.putExtra("type", 1);
			intent.putExtra("city", "");
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);

			break;
		case R.id.image_view2:
			intent = new Intent(activity, AddressActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("city", "");
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
