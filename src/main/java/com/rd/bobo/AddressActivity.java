/*
 * Collects one trip endpoint, the start (type 1) or the end (type 2), as a city, street address,
 * contact name and phone, and hands it back to the calling activity. Tapping the city field opens
 * CityList for a result, and onActivityResult keeps the chosen city in a field. sumit later
 * validates the three text fields through getEditText and returns them with that city.
 */
package com.rd.bobo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AddressActivity extends Activity implements View.OnClickListener {

	private AddressActivity activity = this;
	private int type = 0;

	private Intent intent;

	TextView textView;
	RelativeLayout relative;

	private EditText editText2;
	private EditText editText3;
	private EditText editText4;

	private String address, phoneName, tel,city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address);

		intent = getIntent();

		// getExtras() must be non-null here. A missing type reads as 0, which matches neither
		// branch in sumit, so the reply then carries no extras.
		type = intent.getExtras().getInt("type");

		init();

	}

	public void back(View view) {
		finish();
	}

	public void sumit(View view) {
		intent = new Intent(this, StepTwo.class);
		address = getEditText(editText2);
		phoneName = getEditText(editText3);
		tel = getEditText(editText4);
		
		// All three fields are read before this check, so every empty one gets its error icon at
		// once, not only the first.
		if(address==null||tel==null||phoneName==null){
			return;
		}
		
		if (type == 1) {
			intent.putExtra("startCity", city);
			intent.putExtra("startAddress", address);
			intent.putExtra("startPhoneName", phoneName);
			intent.putExtra("startTel", tel);
		} else if (type == 2) {
			intent.putExtra("endCity", city);
			intent.putExtra("endAddress", address);
			intent.putExtra("endPhoneName", phoneName);
			intent.putExtra("endTel", tel);
		}
		// The type doubles as the result code, so the caller can tell a start reply (1) from an
		// end reply (2). city is whatever was last picked and may still be null.
		setResult(type, intent);
		finish();
	}

	private void init() {
		textView = (TextView) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		editText3 = (EditText) findViewById(R.id.editText3);
		editText4 = (EditText) findViewById(R.id.editText4);
		relative = (RelativeLayout) findViewById(R.id.relative);
		textView.setOnClickListener(activity);

	}

	/**
	 * Returns the field's text, or null when it is empty, and puts an error icon at the right of
	 * an empty field. The watcher added here clears or restores that icon as the user types.
	 * Whitespace-only text is not empty for TextUtils.isEmpty, so " " is returned as is.
	 */
	private String getEditText(final EditText text) {

		String aa = text.getText().toString();
		TextWatcher mTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {

					text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

				} else {
					text.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.error), null);
				}
			}
		};
		text.addTextChangedListener(mTextWatcher);
		if (TextUtils.isEmpty(aa)) {
			text.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.error), null);
			aa = null;

		}
		return aa;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when CityList finishes without setting a result, so the previous city is
		// kept.
		if (data != null) {
			city = data.getExtras().getString("city");
			textView.setText(city);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editText1:
			intent = new Intent(this, CityList.class);
			intent.putExtra("city", city);
			// type is passed as the request code, but onActivityResult ignores it and takes any
			// returned city.
			startActivityForResult(intent, type);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
