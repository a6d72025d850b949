/*
 * Hosts a video recording view with a toggle button that starts and stops recording, plus a radio
 * group that picks an interval stored in the shared static NetConfig.TIME. onCreate binds the
 * recorder and buttons in initViews, then wires the radio group in init, then attaches click
 * listeners in initEvents. That order matters because initEvents dereferences startBtn and button,
 * which initViews assigns. The fifth radio option opens a dialog where the user types a custom
 * interval in seconds. The back button stops the recorder and returns result code 1 to the caller
 * before finishing.
 */
package com.rd.bobo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.rd.callcar.adapter.Image;
import com.rd.callcar.config.NetConfig;
import com.rd.callcar.view.MovieRecorderView;

import java.util.ArrayList;

public class RecordActivity extends Activity {
private MovieRecorderView movieRV;
private Button startBtn;
private RadioGroup radioGroup;
private RadioButton radioButton1;
private RadioButton radioButton2;
private RadioButton radioButton3;
private RadioButton radioButton4;
private RadioButton radioButton5;
private EditText editText;
private Button button;
private Handler handler;
private LinearLayout layout;
private RecordActivity activity=this;
/**
 * Tracks the toggle state; each start-button click flips it, and the button label and the recorder
 * call follow it.
 */
boolean isRecording=false;
private ArrayList<Image> arrayList=new ArrayList<Image>();
@SuppressLint("HandlerLeak")
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);	//可以把系统标题去掉
	setContentView(R.layout.activity_record);
	initViews();
	init();
	initEvents();
}


/**
 * Each radio choice writes an interval in milliseconds into NetConfig.TIME, a static field that
 * other code reads; for example, the second button sets 10000, which is 10 seconds. The fifth
 * button does not set TIME itself. It only opens initDialog, so TIME keeps its previous value
 * until that dialog is confirmed with valid input.
 */
private void init() {
	radioGroup=(RadioGroup) findViewById(R.id.radioGroup);
	radioButton1=(RadioButton) findViewById(R.id.radio1);
	radioButton2=(RadioButton) findViewById(R.id.radio2);
	radioButton3=(RadioButton) findViewById(R.id.radio3);
	radioButton4=(RadioButton) findViewById(R.id.radio4);
	radioButton5=(RadioButton) findViewById(R.id.radio5);
	radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId==radioButton1.getId()) {
				
				NetConfig.TIME=5000;
				
			}else if (checkedId==radioButton2.getId()) {
				
				NetConfig.TIME=10000;
				
			}else if (checkedId==radioButton3.getId()) {
				
				NetConfig.TIME=15000;
				
			}else if (checkedId==radioButton4.getId()) {
				
				NetConfig.TIME=20000;
			}else if (checkedId==radioButton5.getId()) {
				
				initDialog();
				
			}
		}
	});
}


private void initViews() {
	movieRV = (MovieRecorderView) findViewById(R.id.moive_rv);
	startBtn = (Button) findViewById(R.id.start_btn);
	button = (Button) findViewById(R.id.back);
}


private void initEvents() {
	startBtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A click while recording stops the recorder; otherwise it starts a new recording. The
			// label always shows the action the next click will perform.
			if(isRecording){
				isRecording=false;
				startBtn.setText("开始录制");
				movieRV.stop();
			}else{
				isRecording=true;
				startBtn.setText("停止录制");
				movieRV.record(new MovieRecorderView.OnRecordFinishListener() {

					@Override
					public void onRecordFinish() {
						
					}
				});
			}
			
		}
	});
	button.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The recorder is stopped before finishing; the caller sees result code 1, and the
			// intent carries no extras.
			movieRV.stop();
			Intent intent=new Intent(activity,LocationActivity_.class);
			setResult(1,intent);
			finish();
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		}
	});
}

@Override
protected void onPause() {
	super.onPause();
}



@Override
protected void onDestroy() {
	super.onDestroy();
	// Stops the recorder so a recording still in progress is ended when the activity is destroyed.
	movieRV.stop();
}
/**
 * Copies the recorder's current snapshot list into arrayList, clearing it first so repeated runs
 * don't accumulate duplicates. It then logs the count and re-posts itself after NetConfig.TIME+1
 * ms; with TIME at 5000, it reruns every 5001 ms.
 */
private Runnable timeRun=new Runnable() {
	
	@Override
	public void run() {
		ArrayList<Image>  array=movieRV.getArrayList();
		arrayList.clear();
		for(int i=0;i<array.size();i++){
		arrayList.add(array.get(i));
		}
		System.out.println("已经有录制截图了："+"=========>"+arrayList.size());
		handler.postDelayed(timeRun, NetConfig.TIME+1);
	}
};
/**
 * On confirm, empty input shows a prompt toast and a value below 5 shows a minimum-time toast;
 * neither changes TIME. Otherwise the seconds are converted to milliseconds, so "8" sets TIME to
 * 8000 and relabels the fifth button "8秒". Cancel closes the dialog with no change.
 */
private void initDialog(){
	View view = LayoutInflater.from(activity).inflate(R.layout.dialog, null);
	  editText = (EditText) view.findViewById(R.id.etname);
	  new AlertDialog.Builder(this).setTitle("自定义隔断截图").setView(view)
	                       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if (TextUtils.isEmpty(editText.getText())) {
							Toast.makeText(activity, "请输入隔断拍照的时间！", Toast.LENGTH_LONG).show();
						}else if (Integer.parseInt(editText.getText().toString())<5) {
							Toast.makeText(activity, "输入隔断拍照的时间必须大于等于5秒！", Toast.LENGTH_LONG).show();
						}else {
							NetConfig.TIME=Integer.parseInt(editText.getText().toString())*1000;
							radioButton5.setText(editText.getText()+"秒");
						}
					}
				}).setNegativeButton("取消", null).show();
	 
  
}
}
