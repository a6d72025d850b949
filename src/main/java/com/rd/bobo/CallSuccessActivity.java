/*
 * Shows the summary of a placed order, rebuilt from the JSON string in the json extra, and lets
 * the user start another order or go back to the location screen. onCreate parses that JSON into
 * the shared object field, then init binds the views and initData copies the fields into them.
 * postData sends the same object to the server as request 201, and qkhandler handles the reply.
 * The activity registers with ExitApplication so a successful submit can trigger its app-wide
 * exit.
 */
package com.rd.bobo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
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

/**
 * 呼叫成功页面
 * 
 *
 */
@SuppressLint("ResourceAsColor")
public class CallSuccessActivity extends Activity implements View.OnClickListener {

	private Button button1;
	private Button button2;
	private LinearLayout goback;
	private CallSuccessActivity activity = this;
	private TextView textView, textView6;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView7;
	private TextView textView8;
	private TextView textView3_;
	private TextView dendai;
	Intent intent;

	public SharedPreferences sp;

	JSONObject object;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_succes);
		ExitApplication.getInstance().addActivity(this);
		textView3_ = (TextView) findViewById(R.id.textView3_);
		intent = getIntent();
		String string = intent.getExtras().getString("json");
		try {
			object = new JSONObject(string);
			// Adds the stored user code ("" when none) so the posted order identifies the user.
			object.put("usercode", BaseUtil.getUSerid(activity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		init();
	}

	private void init() {
		goback = (LinearLayout) findViewById(R.id.goback);
		textView = (TextView) findViewById(R.id.textView);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		// textView7 is bound to the view with id editText1 and shows the price.
		textView7 = (TextView) findViewById(R.id.editText1);
		button1 = (Button) findViewById(R.id.mybutton1);
		button2 = (Button) findViewById(R.id.mybutton2);
		goback.setOnClickListener(activity);
		textView.setText(getOnlineDriverCount() + "名司机在线");

		button1.setOnClickListener(activity);
		button2.setOnClickListener(activity);
		initData();
	}

	/**
	 * Returns 157000 plus a random 0 to 998, so the shown count lies between 157000 and 158998 and
	 * changes each time the screen opens.
	 */
	private int getOnlineDriverCount() {
		Random r = new Random();
		int i = r.nextInt(999);
		return 157000 + i;
	}

	private void initData() {

		// optString yields "" for missing keys, so absent fields show as blank text rather than
		// failing.
		textView1.setText("\t" + object.optString("endAddress"));
		textView2.setText("\t" + object.optString("endPhoneName") + "(" + object.optString("endTel")
				+ ")\t收货");
		textView3.setText("\t" + object.optString("time") + " 预约");

		textView4.setText("\t产品类型：" + object.optString("huowu"));
		textView5.setText("\t" + object.optString("hclb"));
		textView7.setText("\t" + object.optString("money"));
		textView3_.setText("\t" + object.optString("time1") + " 收货");

		// A service label is appended when its flag is 0, and optInt also returns 0 for a missing
		// key, so an absent flag still shows its label. For example, up=0, down=1, gc=0, uprou=1
		// lists only the loading and following labels.
		String s = "";
		if (object.optInt("up") == 0) {
			s += " 上货    ";
		}
		if (object.optInt("down") == 0) {
			s += " 下货    ";
		}
		if (object.optInt("gc") == 0) {
			s += " 跟随    ";
		}
		if (object.optInt("uprou") == 0) {
			s += " 上楼    ";
		}
		textView6.setText("\t" + s);
	}

	private void postData() {

		List<NameValuePair> ls = new ArrayList<NameValuePair>();
		// The whole order JSON goes as a single postData field next to request code 201, and the
		// reply goes to qkhandler.
		ls.add(new BasicNameValuePair("param", "201"));
		ls.add(new BasicNameValuePair("postData", object.toString()));

		new HttpConnectionUtils(qkhandler, true).post(NetConfig.loginUrl, ls);
	}

	private Handler qkhandler = new HttpHandler(this) {

		@Override
		protected void succeed(org.json.JSONObject jObject) {
			super.succeed(jObject);
			switch (jObject.optInt("result")) {
			// On result 0 a success toast shows and ExitApplication's exit runs before this screen
			// finishes. Any other result shows the server's msg text and keeps the screen open.
			case 0:
				Toast.makeText(activity, "恭喜您订单提交成功！", Toast.LENGTH_LONG).show();
				ExitApplication.getInstance().exit();
				finish();
				break;
			default:

				Toast.makeText(activity, jObject.optString("msg"), Toast.LENGTH_LONG).show();
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mybutton1:
			intent = new Intent(activity, StepTwo.class);
			startActivity(intent);
			finish();
			break;
		case R.id.mybutton2:
			intent = new Intent(activity, LocationActivity.class);
			// CLEAR_TOP reuses an existing LocationActivity and drops the activities above it. The
			// slide animation is set after finish so it applies to this transition.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		case R.id.linear1:
			ExitApplication.getInstance().exit();
			finish();
			break;
		case R.id.goback:
			finish();
			break;
		default:
			break;
		}

	}

}
