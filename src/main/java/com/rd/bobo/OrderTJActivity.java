/*
 * Shows one order passed in as a JSON string extra and lets the user act on it according to its
 * orderFlag: states 0 and 1 get two action buttons and editable dates and amount, state 3 gets a
 * rating box, and state 4 shows the rating read-only. onCreate parses the JSON and adds the user
 * code, init binds the views, and initData fills them and decides which buttons and date pickers
 * are live. A button click may change orderFlag, then postData sends it with the dates, amount and
 * rating text to the server. qkhandler returns to the order list when the reply's result is 0.
 */
package com.rd.bobo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.callcar.Util.ExitApplication;
import com.rd.callcar.Util.Util;
import com.rd.callcar.config.NetConfig;
import com.rd.callcar.net.HttpConnectionUtils;
import com.rd.callcar.net.HttpHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class OrderTJActivity extends Activity implements OnClickListener {

	private TextView textView1, textView2, textView3, dendai,
			textView3_, textView4, textView5, textView6,sss;
	private Button button1, button2;
	private CheckBox checkBox;
	private OrderTJActivity activity = this;
	private static final int DATE_DIALOG_ID = 1;
	private final static int SHOW_DATAPICK = 0;
	/**
	 * Date shared by both pickers: it starts as today and each pick overwrites it, so the next
	 * picker opens on the last chosen date.
	 */
	private int mYear, mMonth, mDay;
	private LinearLayout goback, linear2,show;
	Intent intent;
	/**
	 * Order parsed from the "json" extra; initData and postData read it without a null check, so
	 * the extra must hold a valid JSON object.
	 */
	private JSONObject object;
	private EditText moneyEdit;
	/**
	 * Current order state; initData reads it from the order, and onClick may overwrite it just
	 * before postData, which sends it as the "type" field.
	 */
	int orderFlag = 0;
	private LinearLayout layout1;
	public SharedPreferences sp;
	/**
	 * Rating text sent as "info"; it stays empty unless the rating button is pressed in state 3.
	 */
	String showData = "";
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.order);
		ExitApplication.getInstance().addActivity(OrderTJActivity.this);
		textView3_=(TextView) findViewById(R.id.textView3_);
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		String json = bundle.getString("json");
		try {
			object = new JSONObject(json);
			// Adds the logged-in user's code to the order object.
			object.put("usercode", BaseUtil.getUSerid(activity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		init();
	}

	// 初始化界面控件
	private void init() {
		// Seeds the shared picker date with today before any picker opens.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		goback = (LinearLayout) findViewById(R.id.goback);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		sss = (TextView) findViewById(R.id.sss);
		moneyEdit=(EditText) findViewById(R.id.textView7);
		dendai = (TextView) findViewById(R.id.dendai);
		editText=(EditText) findViewById(R.id.editText);
		button1 = (Button) findViewById(R.id.mybutton1);
		button2 = (Button) findViewById(R.id.mybutton2);
		layout1 = (LinearLayout) findViewById(R.id.linear1);
		goback.setOnClickListener(activity);
		button1.setOnClickListener(activity);
		button2.setOnClickListener(activity);
		initData();
	}

	// 加载数据
	private void initData() {
		textView1.setText("	"
				+ object.optString("startOrderAddress"));
		textView2.setText("	" + object.optString("endPhoneName") + "("
				+ object.optString("endTel") + ")"+"	收货");
		textView4.setText("	产品类型："+object.optString("goodstype"));
		textView5.setText("	" + object.optString("cartype"));
		time = object.optString("startTime");
		time1 = object.optString("endTime");
		textView3_.setText("	" + time1+" 收货");
		textView3.setText("	" + time+" 预约");
		// A "Y" in sfxfht locks the checkbox on; any other value leaves it as the layout set it.
		if (object.optString("sfxfht").equals("Y")) {
			checkBox.setChecked(true);
			checkBox.setEnabled(false);
		}
		// optInt gives 0 when moneys is missing or not numeric, which hides sss; the enabled state
		// chosen here is replaced below by the orderFlag checks.
		int money=object.optInt("moneys");
		if(money==0){
			sss.setVisibility(View.GONE);
		}else if(money==1){
			moneyEdit.setEnabled(true);
			moneyEdit.setText(object.optString("moneys"));			
		}else{
			moneyEdit.setEnabled(false);
			moneyEdit.setText(object.optString("moneys"));
		}
		
		// Each of the four flags that reads 0 appends its label; because optInt returns 0 for a
		// missing key, an order without these fields shows all four labels.
		String str = " ";
		if (object.optInt("upgoods") == 0) {
			str += " 上货  ";
		}
		if (object.optInt("downgoods") == 0) {
			str += " 下货  ";
		}
		if (object.optInt("personFlag") == 0) {
			str += " 跟随  ";
		}
		if (object.optInt("uphome") == 0) {
			str += " 上楼   ";
		}
		textView6.setText("	" +str);
		String bussTypeString = object.optString("bussTypeString");
		String ts = object.optString("ts");
		dendai.setText(Util.showTime(ts));
		// Overwrites the car type set above, so textView5 always ends up showing business type and
		// unit.
		textView5.setText("	"+bussTypeString + "-" + object.optString("goodsdw"));
		orderFlag = object.optInt("orderFlag");
		// The amount is read-only by default and becomes editable only for states 0 and 1.
		moneyEdit.setEnabled(false);
		if (orderFlag == 1) {
			moneyEdit.setEnabled(true);
			button1.setText("上货");
		}
		if (orderFlag == 0) {
			moneyEdit.setEnabled(true);
			button1.setText("修改");
		}
		// State 1 keeps the layout's own text on button2; only state 0 renames it.
		if (orderFlag == 0 || orderFlag == 1) {
			button2.setVisibility(View.VISIBLE);
			if (orderFlag == 0) {
				button2.setText("删除");
			}
		} else {
			button2.setVisibility(View.GONE);
		}
		// State 3 reveals the rating area and turns button2 into the rating submit.
		if (orderFlag == 3) {
			layout1.setVisibility(View.VISIBLE);
			button2.setText("评价");
			button2.setVisibility(View.VISIBLE);
		}
		if(orderFlag==4){
			show = (LinearLayout) findViewById(R.id.show);
			layout1.setVisibility(View.VISIBLE);
			show.setVisibility(View.GONE);
			editText.setEnabled(false);
		}
		// Date pickers are wired only for states 0 and 1; state 1 targets textView3 and time,
		// state 2 targets textView3_ and time1, and updateDateDisplay reads this choice later.
		if(orderFlag==0||orderFlag==1){
			textView3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					state=1;
					// Goes through dateandtimeHandler, which opens the picker from the main
					// thread.
					Message msg = new Message();
					msg.what = SHOW_DATAPICK;
					dateandtimeHandler.sendMessage(msg);
				}
			});
			
			textView3_.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					state=2;
					Message msg = new Message();
					msg.what = SHOW_DATAPICK;
					dateandtimeHandler.sendMessage(msg);
				}
			});
			
		}
		editText.setText(object.optString("evaluate"));
	}

	/**
	 * Dates sent as startTime and endTime; they are loaded from the order and replaced by picks.
	 */
	String time,time1;
	/**
	 * Which date the open picker edits: 1 means time, any other value means time1.
	 */
	int state=0;
	// 获得日期
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				// showDialog builds the dialog once through onCreateDialog and calls
				// onPrepareDialog on every show, which resets the dialog to the shared date.
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	// 向服务器post数据
	private void postData(String SFSC) {
		// Every post carries the same fields whatever the action; SFSC is "Y" only for delete in
		// state 0, and money is read from the edit box at send time.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("param", "205"));
		list.add(new BasicNameValuePair("type", orderFlag + ""));
		list.add(new BasicNameValuePair("info", showData));
		list.add(new BasicNameValuePair("SFSC", SFSC));// 是否删除
		list.add(new BasicNameValuePair("startTime", time));
		list.add(new BasicNameValuePair("endTime", time1));
		list.add(new BasicNameValuePair("money", moneyEdit.getText().toString()));
		list.add(new BasicNameValuePair("ordercode", object
				.optString("ordercode")));
		HttpConnectionUtils con = new HttpConnectionUtils(qkhandler, true);
		con.post(NetConfig.loginUrl, list);
	}

	// 处理服务器返回结果
	private Handler qkhandler = new HttpHandler(this) {
		@Override
		protected void succeed(JSONObject jObject) {
			super.succeed(jObject);
			// Any result other than 0 keeps the user on this screen; a reply without an integer
			// result only prints the exception.
			try {
				switch (jObject.getInt("result")) {
				case 0:
					Toast.makeText(activity, "订单修改成功！", Toast.LENGTH_LONG).show();
					intent = new Intent(activity, OrderListActivity.class);
					// CLEAR_TOP removes activities above an existing OrderListActivity in the task
					// instead of stacking a new one on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slide_up_in,
							R.anim.slide_down_out);
					break;
				default:
					Toast.makeText(activity, "订单修改失败！", Toast.LENGTH_LONG)
							.show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	// 点击监听函数
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			intent = new Intent(activity, OrderListActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		case R.id.mybutton1:
			// orderFlag is changed before postData so the "type" sent is the target state, e.g.
			// state 1 posts type 2; the field keeps the new value whatever the reply.
			if (orderFlag == 1) {
				orderFlag=2;
				postData("N");
			} else if (orderFlag == 0) {
				postData("N");
			} else {
				intent = new Intent(activity, OrderListActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_up_in,
						R.anim.slide_down_out);
			}
			break;
		case R.id.mybutton2:
			// State 0 deletes (SFSC "Y"), state 1 posts type 0, and state 3 posts type 4 with the
			// rating text; other states do nothing.
			if (orderFlag == 0) {
				postData("Y");
			} else if (orderFlag == 1) {
				orderFlag=0;
				postData("N");
			} else if (orderFlag == 3) {
				orderFlag=4;
				showData=editText.getText().toString();
				postData("N");
			}
		}
	}

	// 更新日期
	private void updateDateDisplay() {
		// Both branches format the picked date as year-month-day with zero padding; DatePicker
		// months start at 0, so month index 2 and day 9 give "-03-09".
		if(state==1){
			time = new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1 < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
					.append("-")
					.append((mDay < 10) ? "0" + mDay : mDay)
					.toString();
			textView3.setText(time+" 预约");
		}else{
			time1 = new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1 < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
					.append("-")
					.append((mDay < 10) ? "0" + mDay : mDay)
					.toString();
			textView3_.setText(time1+" 收货");
		}
	}

	// 日期监听
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for any id other than DATE_DIALOG_ID.
		Dialog dialog = null;

		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case 3:
			((TimePickerDialog) dialog).updateTime(1, 2);
			break;
		}
	}

	/** 点击返回键事件 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the order list and finishes this screen; the super call still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent(activity, OrderListActivity.class); 
			startActivity(intent); 
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
