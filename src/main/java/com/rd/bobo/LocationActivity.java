/*
 * Shows the device's position on a Baidu map, fills the address line, and lists nearby drivers as
 * map markers. The location listener's first fix saves the city, centres the map and posts the
 * position (param 206). When that post succeeds, positionHandler asks for drivers in the same city
 * (param 207, state "1"). driverHandler then draws a labelled marker for each driver with a
 * positive latitude and plays a sound. The city field is the state passed along this chain: the
 * listener writes it and positionHandler reads it. The back button opens a popup menu whose
 * entries, apart from the login redirect, need a stored login.
 */
package com.rd.bobo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.rd.callcar.Util.DialogManager;
import com.rd.callcar.adapter.SettingAdapter;
import com.rd.callcar.config.NetConfig;
import com.rd.callcar.data.staticData;
import com.rd.callcar.json.getJson;
import com.rd.callcar.net.HttpConnectionUtils;
import com.rd.callcar.net.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *@info 地图定位
 */
@SuppressLint({ "ResourceAsColor", "NewApi" })
public class LocationActivity extends Activity implements View.OnClickListener,SoundPool.OnLoadCompleteListener{

	private TextView loadText,input_address;
	private LocationClient mLocClient;
	// Created when the activity is constructed so it can be registered as soon as the location
	// client exists in onCreate.
	private MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mCurrentMarker;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Button myButton,pzButton;
	private LocationActivity activity = this;
	private PopupWindow popup;
	// Keeps only the icon of the most recently drawn marker; onDestroy recycles that one.
	private BitmapDescriptor bd = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_location);
		init();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		// FOLLOWING mode keeps the map centred on the location dot; mCurrentMarker is never
		// assigned, so null is passed as the marker icon.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
		mCurrentMode, true, mCurrentMarker));
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll coordinates match the map's own system, so fixes can be drawn without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The span is in milliseconds: 300000 asks for a new fix every five minutes.
		option.setScanSpan(300000);
		option.setAddrType("all");
		// Zoom 13 is set before the client starts, so the first fix animates in at that zoom.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(13).build()));
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		//Pool
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1); 
        // driverHandler later plays sample id 1 from this pool; the listener set below is empty,
        // so playback is not tied to the load finishing.
        soundPool.load(activity, R.raw.musictest, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {}
        });
        pzButton = (Button)findViewById(R.id.pzButton);
        pzButton.setOnClickListener(activity);
	}
	/**
	 * 定位
	 * @param v
	 */
	public void local(View v){
		// Restarting a running client asks for a fresh fix, but isFirstLoc is already false by
		// then, so no new position post or driver request follows.
		if(mLocClient.isStarted()){
			mLocClient.stop();
			mLocClient.start();
		}
		else{
			mLocClient.start();
		}
	}
	/**
	 * 下一步
	 * @param v
	 */
	public void nextStep(View v){
		// Without a stored login the user is sent to Login instead of StepTwo.
		if(!BaseUtil.getLogin(activity)){
			startActivity(new Intent(activity, Login.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
			startActivity(new Intent(activity, StepTwo.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	private void init() {
		loadText = (TextView)findViewById(R.id.loadText);
		input_address = (TextView)findViewById(R.id.input_address);
		myButton = (Button)findViewById(R.id.back);
		myButton.setOnClickListener(this);
	}
	String city;
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// onDestroy sets mMapView to null, so fixes delivered after destruction are dropped
			// here.
			if (location == null || mMapView == null)
				return;
			//周边地址信息，相对精确的位置
			String address = location.getAddrStr();
			// Stored in the field because positionHandler reads it later to request drivers for
			// the same city.
			city = location.getCity();
			
			// The loading text is hidden on every fix, not only the first.
			loadText.setVisibility(View.GONE);
			input_address.setText(address );
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix saves the city, posts the position and centres the map; later
			// five-minute fixes only move the location dot.
			if (isFirstLoc) {
				getJson.SaveCity(activity , city);
				getData(location.getLatitude() , location.getLongitude() , city,address);
				isFirstLoc = false;

				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private boolean isFirstLoc = true;
	private void getDriver(String city,String state){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("param", "207"));
		params.add(new BasicNameValuePair("city",city));
		params.add(new BasicNameValuePair("state",state));
		
		HttpConnectionUtils connectionutils = new HttpConnectionUtils(driverHandler, false);
		connectionutils.post(NetConfig.loginUrl, params);
	}
	// Inflates a one-line label view that driverHandler turns into a marker bitmap through
	// BitmapDescriptorFactory.fromView.
	public View getView(String label) {
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_item, null);
        //组装views
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(label);
        textView.setGravity(Gravity.CENTER);
        return view;
    }
	Handler driverHandler = new HttpHandler(activity) {
		protected void succeed(org.json.JSONObject jObject) {
			System.out.println(jObject.toString());
			JSONArray array = jObject.optJSONArray("info");
			// An empty list draws no markers, but the sound below still plays.
			if(array.length()  == 0){
//				void to nothing
			}
			else{
				for(int i = 0 ; i < array.length() ; i++){
					JSONObject object = array.optJSONObject(i);
					double wd = object.optDouble("wd");
					double jd = object.optDouble("jd");
					String name = object.optString("drivername");
					String mobile = object.optString("mobile");
					// optDouble returns NaN for a missing "wd", and NaN > 0 is false, so entries
					// without a latitude, or with zero or a negative one, get no marker.
					if(wd > 0){
						// The label reads name, then mobile in parentheses, then 师傅; bd is
						// replaced on each pass.
						bd = BitmapDescriptorFactory.fromView(getView(name + "(" + mobile + ")师傅"));
						//加点点
						LatLng xy = new LatLng(wd, jd);
						// zIndex 19 draws drivers above lower-indexed overlays, and each marker is
						// draggable.
						OverlayOptions ooA = new MarkerOptions()
								.position(xy).icon(bd).zIndex(19)
								.draggable(true);
						//地图加载纹理
						mBaiduMap.addOverlay(ooA);
					}
				}
			}
			//播放声音
			soundPool.play(1, 1, 1, 1, 0, 1);
		};
	};
	private SoundPool soundPool;
	
	private void getData( double latitude , double longitude , String city , String address){
		// The stored user id goes in the "usercode" field of the position post.
		String usercode = BaseUtil.getUSerid(activity);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		System.out.println(usercode);
		params.add(new BasicNameValuePair("param", "206")); 
		params.add(new BasicNameValuePair("usercode",usercode));
		params.add(new BasicNameValuePair("latitude", Double.toString(latitude)));
		params.add(new BasicNameValuePair("longitude", Double.toString(longitude)));
		params.add(new BasicNameValuePair("city",city));
		params.add(new BasicNameValuePair("address", address));
		
		HttpConnectionUtils connectionutils = new HttpConnectionUtils(positionHandler, true);
		connectionutils.post(NetConfig.loginUrl, params);
	}
	
	Handler positionHandler = new HttpHandler(activity) {
		protected void succeed(org.json.JSONObject jObject) {
			// Runs only after the position post succeeds, so drivers are requested after this
			// user's location is on the server; city is the value the first fix stored.
			getDriver(city,"1");
		};
	};
	@Override
	protected void onPause() {
		// The map view is given the activity's pause and resume so it can stop and restart its
		// rendering with the screen.
		mMapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Location updates stop before the map is torn down; nulling mMapView makes any late
		// callback return at the listener's guard.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		soundPool.release();
		super.onDestroy();
		if (bd != null) {
			bd.recycle();
		}
	}
	
	// Builds a new popup on every call from the menu layout, filled by SettingAdapter over
	// staticData's setting list.
	private void ShowPop(){
		View myView = getLayoutInflater().inflate(R.layout.pop_window2, null);
		LinearLayout tan = (LinearLayout)myView.findViewById(R.id.tan);
		popup = new PopupWindow(myView , LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		ListView settingList = (ListView) myView.findViewById(R.id.settingList);
		SettingAdapter settingadapter = new SettingAdapter(this,staticData.getSettingList());
		settingList.setAdapter(settingadapter);
		//设置菜单点击监听
		settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//隐藏Pop
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
				// Every entry other than this redirect needs a stored login; without one the menu
				// closes and Login opens.
				if(!BaseUtil.getLogin(activity)){
					startActivity(new Intent(activity, Login.class));
					return ;
				}
				switch (position) {
				//订单
				case 0:
					startActivity(new Intent(activity, OrderListActivity.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				//信息
				case 1:
					startActivity(new Intent(activity, NewsActivity.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				//互动
				case 2:
					Intent intent = new Intent(activity, GameActivity.class);
					// The game screen gets NetConfig.load with "Buss/html5.htm" appended as the
					// page to load.
					intent.putExtra("loadUrl" , NetConfig.load + "Buss/html5.htm");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				//设置
				case 3:
					startActivity(new Intent(activity, InstallActivity.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				//退出
				case 4:
					new DialogManager().showExitHit(activity);
					System.exit(0);
					break;
				default:
					break;
				}
			}
		});
		//设置popupwindow取消
		popup.setFocusable(true);
		// A background drawable, here fully transparent colour 0, together with focus, lets the
		// popup close on an outside touch.
		ColorDrawable drawable = new ColorDrawable(0);
		popup.setBackgroundDrawable(drawable);
		popup.update();
		// popup was created a few lines above and is not yet showing, so this opens it under the
		// back button.
		if(popup != null){
			if(popup.isShowing()){
				popup.dismiss();
			}
			else{
				popup.showAsDropDown(findViewById(R.id.back), 0, 0);
			}
		}
		//添加键盘事件  
		tan.setOnKeyListener(new android.view.View.OnKeyListener() {  
		   public boolean onKey(View v, int keyCode, KeyEvent event) {  
			   // Closes the popup on a back key press; returning false leaves the event for other
			   // handlers too.
			   if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {  
			      if(popup!=null && popup.isShowing()){  
			    	  popup.dismiss();  
			      }  
			   } 
			   return false;
		   }
		});
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.pzButton:
			intent = new Intent(activity , RecordActivity.class);
			startActivity(intent);
			break;
		case R.id.back:

			ShowPop();
			break;
		default:
			break;
		}
	}
	private int currentID;
	private HashMap<Integer, Integer> hm;
	private SoundPool sp;
	private float volume;
	//初始化声音池	
	@SuppressLint("UseSparseArrays")
	private void initSoundPool(){
		 sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
	     hm = new HashMap<Integer, Integer>();
	     hm.put(1, sp.load(this, R.raw.musictest, 1));
	}
	//播放	
	private void playSound(int sound, int loop){
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		//获得当前音量
		float currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		//获得最大音量
		float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = currentVolume/maxVolume;
		//第一个参数id，从HashMap中取得
	    //第二个参数左声道音量
	    //第三个参数右声道音量
	    //第四个参数优先级
	    //第五个参数是否循环
	    //第六个参数回放速度，0.5~2.0之间。0.5为一半速率
	    currentID = sp.play(hm.get(sound), volume, volume, 1, loop, 1);
	}
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		
	}
}
