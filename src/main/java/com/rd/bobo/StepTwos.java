/*
 * Collects the second step of an order form (transport type, vehicle subtype, cargo, unit, two
 * dates, four on/off service options and a checkbox), merges them into the JSON object received
 * from the previous screen and forwards it to OrderActivity. init wires the rows and button to
 * this activity's onClick, and inline listeners copy spinner choices into string fields. Both date
 * rows share one managed DatePickerDialog, and the state field records which row opened it so that
 * onDateSet writes to the right field. The submit button checks the cargo and both dates before
 * serializing the object into the next intent.
 */
package com.rd.bobo;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.rd.callcar.adapter.SpinnerAdapter;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint( { "ResourceAsColor", "HandlerLeak" })
public class StepTwos extends AbActivity implements View.OnClickListener {
	private StepTwos activity = this;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout2_;
	private LinearLayout layout3;
	private LinearLayout goback;
	private TextView textView1;
	private TextView textView2;
	private TextView textView2_;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	// Subtype chosen in spinner2, sent as "hclb" on submit.
	private String hclb;
	private Spinner spinner1;
	private Spinner spinner2;
	private SpinnerAdapter adapter1;
	private SpinnerAdapter adapter2;
	private Spinner spinner3;
	private String hchw; // 货运货物
	private SpinnerAdapter adapter3;
	private SpinnerAdapter adapter4;
	private Spinner spinner4;
	private String hcdw; // 货运单位
	private CheckBox checkBox;
	// Mirrors the checkbox and is submitted as a JSON boolean, unlike the four service flags,
	// which are sent as 0 or 1.
	private boolean sfxfht = false;
	private Button button;
	// Set from spinner1; decides which array fills spinner2 and is sent as "hclx".
	private String lx; // 用车类型
	Intent intent;
	// Written only when state is 1; submit reads textView2's text rather than this field.
	private String time; // 货物时间
	// Date currently held for the picker, with the month zero-based as Calendar and DatePicker use
	// it; seeded with today in onCreate and overwritten by each pick, so either row's dialog opens
	// at whatever date was last chosen for any row.
	private int mYear;
	private int mMonth;
	private int mDay;
	// DATE_DIALOG_ID is the managed dialog id; SHOW_DATAPICK is the Message.what value the handler
	// reacts to.
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK = 0;
	private String time1; // 收货时间

	// Stores the picked date in the shared fields and reformats it into whichever row state points
	// at.
	@SuppressWarnings("deprecation")
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	// Opens the date dialog from a posted message instead of directly in onClick; any other what
	// value is ignored.
	@SuppressLint("HandlerLeak")
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};
	// Toggle states of the four option rows, flipped by taps on textView3 to textView6 and written
	// to the JSON inverted: checked becomes 0 and unchecked becomes 1.
	private boolean upChecked = false;
	private boolean downChecked = false;
	private boolean gcChecked = false;
	private boolean uprouChecked = false;
	// Order data passed in as the "json" extra and extended in place on each submit tap; keys
	// written before an aborted submit stay in it until the next attempt overwrites them.
	JSONObject object;

	// The picker date is seeded with the current day, so the first dialog opens on today.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.three_layout);
		init();
		intent = getIntent();
		String string = intent.getExtras().getString("json");
		try {
			object = new JSONObject(string);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	// Zero-pads month and day: month index 2 and day 7 become "03" and "07", because 1 is added to
	// the month first. A state of 1 fills the shipping date row; any other value (2 from linear2_,
	// or the initial 0) fills the receiving date row.
	private void updateDateDisplay() {
		if (state == 1) {
			time = new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
							: (mMonth + 1)).append("-")
					.append((mDay < 10) ? "0" + mDay : mDay).toString();
			textView2.setText(time);
		} else {
			time1 = new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
							: (mMonth + 1)).append("-")
					.append((mDay < 10) ? "0" + mDay : mDay).toString();
			textView2_.setText(time1);
		}
	}

	// The framework calls this only the first time showDialog uses an id and reuses that instance
	// afterwards, so the date is refreshed in onPrepareDialog.
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			mDialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		}
		return mDialog;
	}

	// Runs before every display, resetting the reused picker to the stored date.
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case 3:
			((TimePickerDialog) dialog).updateTime(1, 2);
			break;
		}
	}

	// Fills spinners 1, 3 and 4 from fixed string arrays and registers this activity as the click
	// listener for the layouts, text views and button.
	@SuppressLint("Recycle")
	private void init() {
		layout1 = (LinearLayout) findViewById(R.id.linear1);
		layout2 = (LinearLayout) findViewById(R.id.linear2);
		layout2_ = (LinearLayout) findViewById(R.id.linear2_);
		layout3 = (LinearLayout) findViewById(R.id.linear3);
		goback = (LinearLayout) findViewById(R.id.goback);
		textView2_ = (TextView) findViewById(R.id.textView2_);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		spinner2 = (Spinner) findViewById(R.id.spinner2);

		spinner3 = (Spinner) findViewById(R.id.spinner3);
		spinner4 = (Spinner) findViewById(R.id.spinner4);
		checkBox = (CheckBox) findViewById(R.id.checkBox);

		adapter1 = new SpinnerAdapter(activity, getResources()
				.obtainTypedArray(R.array.lx));
		spinner1.setAdapter(adapter1);

		adapter3 = new SpinnerAdapter(activity, getResources()
				.obtainTypedArray(R.array.hwcp));
		spinner3.setAdapter(adapter3);

		adapter4 = new SpinnerAdapter(activity, getResources()
				.obtainTypedArray(R.array.dw));
		spinner4.setAdapter(adapter4);

		textView1 = (TextView) findViewById(R.id.textView1); // 在线车数
		textView2 = (TextView) findViewById(R.id.textView2); // 运输货物时间
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				sfxfht = isChecked;
			}
		});
		button = (Button) findViewById(R.id.mybutton);
		layout1.setOnClickListener(activity);
		layout2.setOnClickListener(activity);
		layout2_.setOnClickListener(activity);
		layout3.setOnClickListener(activity);
		goback.setOnClickListener(activity);

		textView2.setOnClickListener(activity);
		textView3.setOnClickListener(activity);
		textView4.setOnClickListener(activity);
		textView5.setOnClickListener(activity);
		textView6.setOnClickListener(activity);
		// The count comes from getOnlineDriverCount and is random.
		textView1.setText(getOnlineDriverCount() + "名司机在线");
		button.setOnClickListener(activity);
		
		// Each transport choice replaces spinner2's items: 货车 gives hclx, 飞机 gives fjlx, 船 gives
		// yclx, and anything else gives gclx.
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				lx = spinner1.getSelectedItem().toString();
				if (lx.equals("货车")) {
					adapter2 = new SpinnerAdapter(activity, getResources()
							.obtainTypedArray(R.array.hclx));
					spinner2.setAdapter(adapter2);
				} else if (lx.equals("飞机")) {
					adapter2 = new SpinnerAdapter(activity, getResources()
							.obtainTypedArray(R.array.fjlx));
					spinner2.setAdapter(adapter2);
				} else if (lx.equals("船")) {
					adapter2 = new SpinnerAdapter(activity, getResources()
							.obtainTypedArray(R.array.yclx));
					spinner2.setAdapter(adapter2);
				} else {
					adapter2 = new SpinnerAdapter(activity, getResources()
							.obtainTypedArray(R.array.gclx));
					spinner2.setAdapter(adapter2);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				hclb = spinner2.getSelectedItem().toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				hchw = spinner3.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				hcdw = spinner4.getSelectedItem().toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	// nextInt(999) yields 0 to 998, so the result lies between 157000 and 157998 and changes each
	// time the screen is created.
	private int getOnlineDriverCount() {
		Random random = new Random();
		int num = random.nextInt(999);
		return 157000 + num;
	}

	// 添加Drawable
	private void setDrawable(TextView textView, int i) {
		// setCompoundDrawables draws with the drawable's existing bounds, so they are first set to
		// its minimum size; the icon is placed on the left.
		Drawable drawable = getResources().getDrawable(i);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);
	}
 
	// Which date row opened the picker: 1 for textView2, 2 for linear2_, 0 before any tap.
	private int state = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			StepTwos.this.finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			break;
		// state must be set before the message is sent so that onDateSet later writes to this row.
		case R.id.textView2:
			state = 1;
			Message msg = new Message();
			msg.what = SHOW_DATAPICK;
			dateandtimeHandler.sendMessage(msg);
			break;
		// Each option row toggles: a tap flips its flag and swaps both the icon and the text color
		// between the yes and no versions.
		case R.id.textView4:
			if (downChecked == false) {
				downChecked = true;
				setDrawable(textView4, R.drawable.down_yes);
				textView4.setTextColor(getResources().getColor(R.color.hs));
			} else {
				downChecked = false;
				setDrawable(textView4, R.drawable.down_no);
				textView4.setTextColor(getResources().getColor(R.color.hintColor));
			}
			break;
		case R.id.textView3:
			if (upChecked == false) {
				upChecked = true;
				setDrawable(textView3, R.drawable.up_yes);
				textView3.setTextColor(getResources().getColor(R.color.hs));
			} else {
				upChecked = false;
				setDrawable(textView3, R.drawable.up_no);
				textView3.setTextColor(getResources().getColor(R.color.hintColor));
			}
			break;
		case R.id.textView5:
			if (gcChecked == false) {
				gcChecked = true;
				setDrawable(textView5, R.drawable.gc_yes);
				textView5.setTextColor(getResources().getColor(R.color.hs));
			} else {
				gcChecked = false;
				setDrawable(textView5, R.drawable.gc_no);
				textView5.setTextColor(getResources().getColor(R.color.hintColor));
			}
			break;
		case R.id.textView6:
			if (uprouChecked == false) {
				uprouChecked = true;
				setDrawable(textView6, R.drawable.uprou_yes);
				textView6.setTextColor(getResources().getColor(R.color.hs));
			} else {
				uprouChecked = false;
				setDrawable(textView6, R.drawable.uprou_no);
				textView6.setTextColor(getResources().getColor(R.color.hintColor));
			}
			break;
		case R.id.linear2_:
			state = 2;
			Message msg1 = new Message();
			msg1.what = SHOW_DATAPICK;
			dateandtimeHandler.sendMessage(msg1);
			break;
		// The option flags, checkbox and unit are written first. Then the cargo, shipping date and
		// receiving date are checked in that order, and the first missing one shows a toast and
		// returns from onClick without starting OrderActivity.
		case R.id.mybutton:
			try {
				if (upChecked) {
					object.put("up", 0);
				} else {
					object.put("up", 1);
				}
				if (downChecked) {
					object.put("down", 0);
				} else {
					object.put("down", 1);
				}
				if (gcChecked) {
					object.put("gc", 0);
				} else {
					object.put("gc", 1);

				}
				if (uprouChecked) {
					object.put("uprou", 0);
				} else {
					object.put("uprou", 1);
				}
				object.put("sfxfht", sfxfht);
				object.put("hcdw", hcdw);
				if (hchw == null || hchw.equals("")) {
					Toast.makeText(activity, "请填写运输货物！", Toast.LENGTH_LONG)
							.show();
					return;
				} else {
					object.put("huowu", hchw);
				}
				// The shipping date is read from the row's text, while the receiving date is read
				// from time1.
				String time = textView2.getText().toString();
				if (time == null || time.equals("")) {
					Toast.makeText(activity, "请填写运输货物时间！",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					object.put("time", time);
				}
				// time1 is set only by a pick made while state was not 1, so the receiving date
				// must have been chosen on this screen.
				if (time1 == null || time1.equals("")) {
					Toast.makeText(activity, "请填写收货时间！", Toast.LENGTH_LONG)
							.show();
					return;
				} else {
					object.put("time1", time1);
				}
				object.put("hclb", hclb);
				object.put("hclx", lx);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The whole object is passed on as a string extra under the same "json" key it arrived
			// with.
			Intent intent = new Intent(activity, OrderActivity.class);
			intent.putExtra("json", object.toString());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
}
