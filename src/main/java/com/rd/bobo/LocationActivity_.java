/*
 * Shows a Baidu map centred on the device's location and reports that position to the server once.
 * It then fetches nearby drivers and draws each one as a labelled marker that opens the phone
 * dialer when tapped. The LocationClient feeds MyLocationListenner, and its first fix calls
 * getData. The success of positionHandler plays a sound and calls getDriver, and the success of
 * driverHandler stores the "info" array and adds one overlay per driver. The array field is shared
 * by driverHandler and the marker click listener, which matches a tapped marker back to its entry
 * by coordinates. A popup menu and several text buttons start other screens or drive the
 * MovieRecorderView.
 */
package com.rd.bobo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.baidu.mapapi.map.Marker;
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
import com.rd.callcar.view.MovieRecorderView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class LocationActivity_ extends Activity implements View.OnClickListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private BitmapDescriptor mCurrentMarker;
	// Registered with mLocClient in onCreate, so it receives every location fix the client
	// produces.
	private MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private LocationActivity_ activity = this;
	private MovieRecorderView movieRV;
	private Button myButton;
	private TextView lzButton;
	private TextView spButton;
	private TextView pzButton;
	private ImageButton imageButton;
	// Stays true until the first fix has been handled, so the city save, server report and map
	// recentring happen once per activity instance.
	private boolean isFirstLoc = true;
	private PopupWindow popup;
	// Holds only the icon of the most recently added marker, and this is the one that onStop and
	// onDestroy recycle.
	private BitmapDescriptor bd = null;
	// Latitude and longitude of the last driver drawn, as the LatLng(wd, jd) call in addOverlay
	// shows.
	private double wd;
	private double jd;
	private View view;
	private LatLng latLng;
	private OverlayOptions ooA;
	private String usercode = null;

	// Driver list from the last param-207 response, read by the marker click listener to find the
	// tapped driver.
	private JSONArray array;

	private String city;

	private void initMovieRV() {
		movieRV = (MovieRecorderView) this.findViewById(R.id.moive_rv);
	}

	Handler driverHandler = new HttpHandler(activity) {

		@Override
		protected void succeed(JSONObject jObject) {
			System.out.println(jObject.toString());
			array = jObject.optJSONArray("info");

			if (array.length() != 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					// optDouble yields NaN for a missing key, and NaN > 0 is false, so entries
					// with no latitude or a non-positive one (e.g. "wd": 0) get no marker.
					if (jsonObject.optDouble("wd") > 0) {
						addOverlay(jsonObject);
					} else {
						continue;
					}
				}
			}
		}
	};

	private void initView() {
		lzButton = (TextView) findViewById(R.id.lzTextView);
		spButton = (TextView) findViewById(R.id.spTextView);
		pzButton = (TextView) findViewById(R.id.pzTextView);
		myButton = (Button) findViewById(R.id.back);
		imageButton = (ImageButton) findViewById(R.id.imageButton1);
		lzButton.setOnClickListener(activity);
		spButton.setOnClickListener(activity);
		myButton.setOnClickListener(activity);
		imageButton.setOnClickListener(activity);
		pzButton.setOnClickListener(activity);

		// The sound played when the position report succeeds; the completion listener releases the
		// player once playback ends.
		mp = MediaPlayer.create(this, R.raw.musictest);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		initMovieRV();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Frees the recorder whenever the activity leaves the screen, and onStart looks the view
		// up again on return.
		movieRV.destroy();
		if (bd != null) {
			bd.recycle();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Xiaomi devices get an alternate layout, so both layouts must provide every id looked up
		// below.
		if (Build.MANUFACTURER.contains("Xiaomi")) {
			setContentView(R.layout.cofactivity_location_);
		} else {
			setContentView(R.layout.activity_location_);
		}
		usercode = BaseUtil.getUSerid(activity);
		initView();
		// setWhith reads mMapView, so it has to run after this lookup.
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Requests a fix every 300000 ms (five minutes); only the first fix triggers the server
		// report.
		option.setScanSpan(300000);
		option.setAddrType("all");
		setWhith();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(13).build()));
		// Options are applied before start() so the client runs with them from its first request.
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Tapping a driver marker dials the matching driver's phone number
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Marker positions were built from the same parsed wd/jd doubles, so exact
				// equality finds the entry and the first match is dialled; returning true consumes
				// the tap.
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					double wd = jsonObject.optDouble("wd");
					double jd = jsonObject.optDouble("jd");
					LatLng latLng = marker.getPosition();
					if (latLng.latitude == wd && latLng.longitude == jd) {
						tel(jsonObject.optString("mobile"));
						break;
					}
				}
				return true;
			}
		});

	}

	// ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
	private void tel(String tel) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ tel));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// Sizes the map to the screen and pushes it down by a quarter of the height
	private void setWhith() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;


		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// On a 1080x1920 screen, for example, the map becomes 1080x1920 with a 480 px top margin,
		// so its lowest 480 px lie below the bottom edge of the screen.
		lp.setMargins(0, height / 4, 0, 0);
		lp.width = width;
		lp.height = height;
		mMapView.setLayoutParams(lp);
	}

	// Stopping and restarting a running client begins a fresh request cycle, while a stopped
	// client is simply started.
	public void local(View view) {
		if (mLocClient.isStarted()) {
			mLocClient.stop();
			mLocClient.start();
		} else {
			mLocClient.start();
		}
	}

	// Asks the server for drivers in the given city, with param "207" selecting the query; the
	// response goes to driverHandler.
	private void getDriver(String city, String state) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("param", "207"));
		nameValuePairs.add(new BasicNameValuePair("city", city));
		nameValuePairs.add(new BasicNameValuePair("state", state));
		new HttpConnectionUtils(driverHandler, false).post(
				NetConfig.loginUrl, nameValuePairs);
	}

	// Overwrites wd, jd, latLng, bd and ooA on every call, so after a batch these fields describe
	// only the last driver.
	private void addOverlay(JSONObject jsonObject) {
		wd = jsonObject.optDouble("wd");
		jd = jsonObject.optDouble("jd");
		// The label reads name(mobile) followed by the 师傅 suffix, and the view is rendered into
		// the marker's bitmap.
		View viewt = getView(jsonObject.optString("drivername") + "("
				+ jsonObject.optString("mobile") + ")师傅");
		bd = BitmapDescriptorFactory.fromView(viewt);

		latLng = new LatLng(wd, jd);

		ooA = new MarkerOptions().position(latLng).icon(bd).zIndex(19)
				.draggable(true);

		mBaiduMap.addOverlay(ooA);
	}

	// Inflates a fresh item view on each call; the view is used once, as the source of a marker
	// bitmap.
	private View getView(String nameString) {
		final ViewHolder viewHolder = new ViewHolder();
		view = LayoutInflater.from(activity).inflate(R.layout.activity_item,
				null);
		viewHolder.textView = (TextView) view.findViewById(R.id.text);
		view.setTag(viewHolder);
		viewHolder.textView.setText(nameString);
		viewHolder.textView.setGravity(Gravity.CENTER);
		return view;
	}

	// Reports the device position with param "206". Its success handler starts the driver query,
	// so drivers are fetched only after this report succeeds.
	private void getData(double latitude, double longitude, String city,
			String address) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		System.out.println(usercode);
		nameValuePairs.add(new BasicNameValuePair("param", "206"));
		nameValuePairs.add(new BasicNameValuePair("usercode", usercode));
		nameValuePairs.add(new BasicNameValuePair("latitude", Double
				.toString(latitude)));
		nameValuePairs.add(new BasicNameValuePair("longitude", Double
				.toString(longitude)));
		nameValuePairs.add(new BasicNameValuePair("city", city));
		nameValuePairs.add(new BasicNameValuePair("address", address));
		new HttpConnectionUtils(positionHandler, true).post(
				NetConfig.loginUrl, nameValuePairs);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	// Stops location updates before tearing down the map. Setting mMapView to null makes any later
	// listener callback return early.
	@Override
	protected void onDestroy() {
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mp.release();
		super.onDestroy();
		if (bd != null) {
			bd.recycle();
		}
	}

	// Builds a new menu popup, anchored below the back button, on every call.
	private void ShowPop() {
		View contentView = getLayoutInflater().inflate(
				R.layout.pop_window2, null);
		LinearLayout tan = (LinearLayout) contentView.findViewById(R.id.tan);
		ListView settingList = (ListView) contentView
				.findViewById(R.id.settingList);
		SettingAdapter adapter = new SettingAdapter(this,
				staticData.getSettingList());
		settingList.setAdapter(adapter);
		settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Closes the menu first, so it is gone when the user comes back from the chosen
				// screen.
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}

				// Every item requires login, so a logged-out user is sent to Login whatever
				// position was tapped.
				if (!BaseUtil.getLogin(activity)) {
					startActivity(new Intent(activity, Login.class));
				} else {
					// Positions follow the order of staticData.getSettingList(): 0 opens
					// OrderListActivity, 1 NewsActivity, 2 GameActivity with an HTML page URL, 3
					// InstallActivity, and 4 exits.
					switch (position) {
					case 0:
						startActivity(new Intent(activity,
								OrderListActivity.class));
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					case 1:
						startActivity(new Intent(activity, NewsActivity.class));
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					case 2:
						Intent intent2 = new Intent(activity, GameActivity.class);
						intent2.putExtra("loadUrl",
								NetConfig.load + "Buss/html5.htm");
						startActivity(intent2);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					case 3:
						startActivity(new Intent(activity,
								InstallActivity.class));
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					case 4:
						// Shows the exit dialog and then ends the process at once.
						new DialogManager().showExitHit(activity);
						System.exit(0);
						break;
					default:
						break;
					}
				}
			}
		});
		popup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.update();

		// The window was just created and is not yet showing, so this branch shows it below the
		// back button.
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			} else {

				popup.showAsDropDown(findViewById(R.id.back), 0, 0);
			}
		}

		// Back pressed on the popup content closes the popup; returning false leaves the key event
		// unconsumed.
		tan.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					if (popup != null && popup.isShowing()) {
						popup.dismiss();
					}

				}
				return false;
			}
		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private Intent intent;
	// Tracks whether one-tap photo capture is running, and is toggled by pzTextView.
	private boolean flag = false;
	private MediaPlayer mp = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ShowPop();
			break;
		case R.id.imageButton1:
			// Logged-out users are sent to Login instead of StepTwo.
			if (!BaseUtil.getLogin(activity)) {
				startActivity(new Intent(activity, Login.class));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				startActivity(new Intent(activity, StepTwo.class));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.lzTextView:
			// Releases the preview recorder before RecordActivity takes over; request code 1 comes
			// back to onActivityResult, which only forwards it to the superclass.
			movieRV.destroy();
			intent = new Intent(activity, RecordActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.spTextView:
			intent = new Intent(activity, FileListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.pzTextView:
			// The first tap starts movieRV.record and relabels the button, and the next tap stops
			// it and restores the label; execution then reaches default, which only breaks.
			if (flag) {
				flag = false;
				pzButton.setText("一键拍照");
				movieRV.stop();
			} else {
				pzButton.setText("停止快捷拍照");
				flag = true;
				movieRV.record(new MovieRecorderView.OnRecordFinishListener() {
					@Override
					public void onRecordFinish() {
					}
				});
			}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null mMapView means onDestroy has already run.
			if (location == null || mMapView == null)
				return;
			String address = location.getAddrStr();
			// Kept in a field so that positionHandler can later pass it to getDriver.
			city = location.getCity();
			// Accuracy comes from the fix radius, while the heading is fixed at 100 rather than
			// read from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			if (isFirstLoc) {
				getJson.SaveCity(activity, city);
				getData(location.getLatitude(), location.getLongitude(), city,
						address);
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


	// Plays the notification sound, then queries state-"1" drivers in the city from the latest
	// fix.
	Handler positionHandler = new HttpHandler(activity) {

		@Override
		protected void succeed(JSONObject jObject) {
			mp.start();
			getDriver(city, "1");
		}
	};

	// Holds the label TextView of a marker view and is attached to that view as its tag.
	class ViewHolder {
		TextView textView;

	}
}
