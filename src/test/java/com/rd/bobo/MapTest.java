/*
 * Robolectric tests for the map screens, LocationActivity_ and the older LocationActivity, run
 * against the local Backend. setUp signs in and seeds three drivers. fix() pushes a location into
 * the screen, and the tests then wait for the position the screen posts back and for the driver
 * markers it draws. Each test opens its screen through open(), which records the controller so
 * that tearDown can pause, stop and destroy that screen. Every test here calls open() exactly
 * once, and tearDown depends on that.
 */
package com.rd.bobo;

import static com.rd.bobo.TestSupport.assertOpens;
import static com.rd.bobo.TestSupport.click;
import static com.rd.bobo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.rd.callcar.config.NetConfig;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.Backend;

/** The map screens: my position, nearby drivers, dialling one, the menu. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private Backend backend;
	/**
	 * Holds the controller of the screen opened by open(). It is null until a test calls open(),
	 * and tearDown needs it to be set.
	 */
	private ActivityController<? extends Activity> controller;

	private <T extends Activity> T open(Class<T> type) {
		// setup() takes the activity through create, start and resume, so the screen is live and
		// visible before the test acts on it.
		ActivityController<T> opened = Robolectric.buildActivity(type).setup();
		// Kept so that tearDown can close the same screen after the test.
		controller = opened;
		return opened.get();
	}

	/** Stops the screen, and with it its location client, so that no later fix reaches it. */
	@After
	public void tearDown() {
		// The order pause, stop, destroy follows the normal lifecycle.
		controller.pause().stop().destroy();
	}

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
		TestSupport.signIn(backend, RuntimeEnvironment.getApplication());
		// Of the three drivers, only this one should end up as a marker, so the tests wait for
		// exactly one.
		backend.addDriver("北京", "王", "13900000001", 39.9, 116.4);
		// Same city but a latitude of 0, so it fails the wd > 0 rule and gets no marker.
		backend.addDriver("北京", "赵", "13900000002", 0, 0);
		// Different city from the fix, so it is left off the map.
		backend.addDriver("上海", "钱", "13900000003", 31.2, 121.4);
		// Every media source reports a 100 ms duration with no preparation delay, so any
		// MediaPlayer a screen creates can prepare under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/**
	 * The city and address are the same for every fix; only the coordinates vary.
	 * LocationClient.deliver is how the tests feed the fix to the screen.
	 */
	private static void fix(double latitude, double longitude) {
		BDLocation location = new BDLocation();
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setCity("北京");
		location.setAddrStr("北京市东城区");
		LocationClient.deliver(location);
	}

	private static BaiduMap map(Activity activity) {
		return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
	}

	/** The first fix reports my position, then each driver of my city with wd > 0 gets a marker. */
	private Marker firstFixShowsTheDriver(Activity activity) throws Exception {
		fix(39.91, 116.41);
		// Polls because the marker appears only after the drivers come back from the backend. It
		// does not appear synchronously with the fix.
		waitUntil(() -> map(activity).getMarkers().size() == 1);
		// The position the screen posted for the fix. Numbers arrive as strings, and usercode "1"
		// is the user signed in by setUp.
		JSONObject position = backend.positions.get(0);
		assertEquals("1", position.getString("usercode"));
		assertEquals("39.91", position.getString("latitude"));
		assertEquals("116.41", position.getString("longitude"));
		assertEquals("北京", position.getString("city"));
		// The my-location dot and the map centre both follow the fix.
		assertEquals(39.91, map(activity).getLocationData().latitude, 0);
		assertEquals(116.41, map(activity).getMapStatus().status.target.longitude, 0);
		Marker marker = map(activity).getMarkers().get(0);
		assertEquals(39.9, marker.getPosition().latitude, 0);
		// The marker icon is built from a view, so its label can be read back as text.
		View label = marker.getIcon().getView();
		assertEquals("王(13900000001)师傅", ((TextView) label.findViewById(R.id.text)).getText().toString());
		return marker;
	}

	@Test
	public void mapShowsDriversAndDialsTheTappedOne() throws Exception {
		LocationActivity_ activity = open(LocationActivity_.class);
		Marker marker = firstFixShowsTheDriver(activity);
		// The first fix also stores the city under "city" in the default shared preferences.
		assertEquals("北京", android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("city", ""));
		// Tapping the marker opens the dialler with the driver's number instead of placing a call.
		map(activity).performClick(marker);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
		// After local(null), a new fix still moves the location dot, but it posts no second
		// position and adds no marker.
		activity.local(null);
		fix(39.95, 116.45);
		// The expected outcome is that nothing changes, so there is no condition to wait for. A
		// fixed sleep and an idle give any stray request time to land before the counts are
		// checked.
		Thread.sleep(300);
		TestSupport.idle();
		assertEquals(1, backend.positions.size());
		assertEquals(1, map(activity).getMarkers().size());
		assertEquals(39.95, map(activity).getLocationData().latitude, 0);
	}

	@Test
	public void menuOpensEachScreenOrLoginWhenLoggedOut() throws Exception {
		LocationActivity_ activity = open(LocationActivity_.class);
		// The back button opens the menu as a popup window, and its ListView is found inside the
		// latest popup.
		click(activity, R.id.back);
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.settingList);
		// Five rows. The last one, at index 4, is the exit entry, and it is not clicked here.
		assertEquals(5, menu.getAdapter().getCount());
		assertEquals("退出应用", menu.getAdapter().getItem(4));
		Class<?>[] screens = { OrderListActivity.class, NewsActivity.class, GameActivity.class,
				InstallActivity.class };
		// Rows 0 to 3 open the four screens in array order. The menu stays usable, so the same
		// ListView is clicked again each time.
		for (int i = 0; i < screens.length; i++) {
			menu.performItemClick(null, i, i);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertOpens(screens[i], intent);
			// Row 2, the game centre, receives its page URL built on NetConfig.load, which points
			// at the local backend on the loopback address.
			if (i == 2) {
				assertEquals(NetConfig.load + "Buss/html5.htm", intent.getStringExtra("loadUrl"));
				assertTrue(NetConfig.load.startsWith("http://127.0.0.1:"));
			}
		}
		// While signed in, this button goes on to StepTwo to start an order.
		click(activity, R.id.imageButton1);
		assertOpens(StepTwo.class, shadowOf(activity).getNextStartedActivity());
		// Marks the user as logged out. After that, both the first menu row and the button lead to
		// Login instead of their screens.
		BaseUtil.SaveLogin(activity, false);
		menu.performItemClick(null, 0, 0);
		assertOpens(Login.class, shadowOf(activity).getNextStartedActivity());
		click(activity, R.id.imageButton1);
		assertOpens(Login.class, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void quickRecordAndTheRecordScreens() throws Exception {
		LocationActivity_ activity = open(LocationActivity_.class);
		// Quick capture writes into the RecordVideo folder of external storage.
		File videos = new File(Environment.getExternalStorageDirectory(), "RecordVideo");
		// The first click starts quick capture, changes the label and creates one file. The second
		// click restores the label, and the file stays.
		click(activity, R.id.pzTextView);
		assertEquals("停止快捷拍照", TestSupport.text(activity, R.id.pzTextView));
		assertEquals(1, videos.listFiles().length);
		click(activity, R.id.pzTextView);
		assertEquals("一键拍照", TestSupport.text(activity, R.id.pzTextView));
		assertTrue(videos.listFiles()[0].exists());
		// The other two entries open the full recorder and the list of recorded videos.
		click(activity, R.id.lzTextView);
		assertOpens(RecordActivity.class, shadowOf(activity).getNextStartedActivity());
		click(activity, R.id.spTextView);
		assertOpens(FileListActivity.class, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void xiaomiPhonesGetTheSameScreen() {
		// Even with the manufacturer set to Xiaomi, the same layout loads, with the map and the
		// capture button.
		ShadowBuild.setManufacturer("Xiaomi");
		LocationActivity_ activity = open(LocationActivity_.class);
		assertNotNull(activity.findViewById(R.id.bmapView));
		assertNotNull(activity.findViewById(R.id.pzTextView));
	}

	@Test
	public void olderMapShowsDriversAndGoesOn() throws Exception {
		// The older screen follows the same fix path, and it also fills the address field and
		// hides the loading text.
		LocationActivity activity = open(LocationActivity.class);
		firstFixShowsTheDriver(activity);
		assertEquals("北京市东城区", TestSupport.text(activity, R.id.input_address));
		assertEquals(View.GONE, activity.findViewById(R.id.loadText).getVisibility());
		// nextStep(null) goes straight on to StepTwo.
		activity.nextStep(null);
		assertOpens(StepTwo.class, shadowOf(activity).getNextStartedActivity());
		click(activity, R.id.pzButton);
		assertOpens(RecordActivity.class, shadowOf(activity).getNextStartedActivity());
		click(activity, R.id.back);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
