/*
 * Shows an order summary built from a JSON string passed in the "json" extra, and submits it.
 * onCreate parses that string into object and adds "usercode"; init binds the views, and initData
 * fills them from object's fields. Pressing mybutton2 writes the entered "money" into the same
 * object, and postData sends it with param 201. qkhandler reads the reply's "result": 0 shows a
 * success toast and opens CallSuccessActivity with the updated object, while any other value shows
 * a failure toast. The back area and mybutton1 just finish with a slide animation.
 */
package com.rd.bobo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.callcar.Util.ExitApplication;
import com.rd.callcar.config.NetConfig;
import com.rd.callcar.net.HttpConnectionUtils;
import com.rd.callcar.net.HttpHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class OrderActivity extends Activity implements View.OnClickListener {
	private OrderActivity activity = this;
	private TextView textView1, textView2, textView3, textView4, textView5,textView3_ ,textView5_,
			textView6, textView7, textView8;
	private CheckBox checkBox;
	private Button button1, button2;
	private EditText editText;
	private TextView dendai;
	private LinearLayout goback;
	Intent intent;
	JSONObject object;
	private TextView textView;
	public SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_layout);
		ExitApplication.getInstance().addActivity(this);
		textView3_ = (TextView) findViewById(R.id.textView3_);
		textView5_ = (TextView) findViewById(R.id.textView5_);
		intent = getIntent();
		// The "json" extra holds the order fields. object becomes the single order record that
		// initData reads and that postData and CallSuccessActivity receive.
		String str = intent.getExtras().getString("json");
		try {
			object = new JSONObject(str);
			// "usercode" is added here so it travels with the later submission of object.
			object.put("usercode", BaseUtil.getUSerid(activity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		init();
	}

	/**
	 * nextInt(999) returns 0 to 998, so the result lies between 157000 and 157998; for example,
	 * 412 gives 157412. It is not read from any server reply.
	 */
	private int getOnlineDriverCount() {

		final Random rand = new Random();
		int num = rand.nextInt(999);
		return 157000 + num;

	}

	private void init() {

		goback = (LinearLayout) findViewById(R.id.goback);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView = (TextView) findViewById(R.id.textView);
		// The displayed number is drawn once per init call, so it changes each time the screen is
		// created.
		textView.setText(getOnlineDriverCount() + "名司机在线");
		editText = (EditText) findViewById(R.id.editText1);
		button1 = (Button) findViewById(R.id.mybutton1);
		button2 = (Button) findViewById(R.id.mybutton2);
		goback.setOnClickListener(activity);
		button1.setOnClickListener(activity);
		button2.setOnClickListener(activity);
		initData();
	}

	private void initData() {
		// Every line is prefixed with a tab and uses optString, which gives an empty string for a
		// missing key, so absent fields show as blank text rather than failing.
		textView1.setText("\t" + object.optString("endAddress"));
		textView2.setText("\t" + object.optString("endPhoneName") + "("
				+ object.optString("endTel") + ")" + "\t收货");
		textView3.setText("\t" + object.optString("time") + " 预约");
		textView4.setText("\t产品类型：" + object.optString("huowu"));
		textView5.setText("\t" + object.optString("hclb"));
		textView5_.setText("\t" + object.optString("hcdw"));
		textView3_.setText("\t" + object.optString("time1") + " 收货");
		// optBoolean gives false when "sfxfht" is missing, leaving the box unchecked.
		checkBox.setChecked(object.optBoolean("sfxfht"));
		String str = "";
		// Each service label is appended when its flag equals 0, and optInt also gives 0 for a
		// missing key, so an absent flag shows its label too. For example, up=0, down=1, gc=0 and
		// no "uprou" yields the 上货, 跟随 and 上楼 labels.
		if (object.optInt("up") == 0) {
			str = str + " 上货    ";
		}
		if (object.optInt("down") == 0) {
			str = str + " 下货    ";
		}
		if (object.optInt("gc") == 0) {
			str = str + " 跟随    ";
		}
		if (object.optInt("uprou") == 0) {
			str = str + " 上楼    ";
		}
		textView6.setText("\t" + str);
	}

	private void postData() {

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("param", "201"));
		// The whole order, including "usercode" and "money", is sent as one JSON string in the
		// "postData" field.
		pairs.add(new BasicNameValuePair("postData", object.toString()));
		new HttpConnectionUtils(qkhandler, true).post(
				NetConfig.loginUrl, pairs);
	}

	private Handler qkhandler = new HttpHandler(this) {
		protected void succeed(org.json.JSONObject jObject) {
			super.succeed(jObject);

			int result = jObject.optInt("result");
			switch (result) {
			case 0:
				Toast toast = Toast.makeText(getApplicationContext(), "恭喜您，订单提交成功！",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				intent = new Intent(activity, CallSuccessActivity.class);
				// CallSuccessActivity receives object as submitted, money included, under the same
				// "json" key this screen was opened with.
				intent.putExtra("json", object.toString());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
				break;
			default:
				Toast toast2 = Toast.makeText(getApplicationContext(), "订单提交失败！",
						Toast.LENGTH_LONG);
				toast2.setGravity(Gravity.CENTER, 0, 0);
				toast2.show();
				break;
			}
		}
	};

	PopupWindow popupWindow = null;

	/**
	 * 弹出提示窗口
	 */
	private void openPopupwin() {
		ViewGroup viewGroup = (ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.root, null, true);

		Button btn_popup_close = (Button) viewGroup
				.findViewById(R.id.exitBtn0);

		popupWindow = new PopupWindow(viewGroup,// 需要显示的布局文件
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.showAtLocation(viewGroup, Gravity.CENTER, 0, 0);

		popupWindow.update();

		btn_popup_close.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				intent = new Intent(activity, CallSuccessActivity.class);
				intent.putExtra("json", object.toString());
				startActivity(intent);
				ExitApplication.getInstance().exit();
				finish();
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			overridePendingTransition(R.anim.slide_up_in,
					R.anim.slide_down_out);
			break;
		case R.id.linear1:
			finish();
			overridePendingTransition(R.anim.slide_up_in,
					R.anim.slide_down_out);
			break;
		case R.id.mybutton1:
			finish();
			overridePendingTransition(R.anim.slide_up_in,
					R.anim.slide_down_out);
			break;
		case R.id.mybutton2:
			try {
				// An empty amount field is submitted as "0", so "money" is present before postData
				// runs. The puts sit inside the try because JSONObject.put declares JSONException.
				if(!TextUtils.isEmpty(editText.getText())){
					object.put("money", editText.getText().toString());
				}else{
					object.put("money", "0");
				}
				postData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
