package com.rd.bobo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Shared steps of the tests: the backend stand-in, waiting for answers, a signed-in user. */
final class TestSupport {
	static final String MOBILE = "13800138000";
	static final String PASSWORD = "secret1";

	static Backend backend() throws Exception {
		Backend backend = Backend.start();
		backend.reset();
		return backend;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view that asks for a date and picks that day of 2027 in the date picker. */
	static void pickDate(Activity activity, int view, int month, int day) {
		click(activity, view);
		idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(2027, month, day);
		dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** Runs the main looper until the condition holds, as answers arrive from the backend thread. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the activity to start another one and returns its intent. */
	static Intent nextStarted(Activity activity) throws Exception {
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	static void assertOpens(Class<?> expected, Intent intent) {
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Pulls a list down by the distance and lets go. */
	static void pull(ListView list, float distance) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, distance, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, distance, 0));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A registered user in the backend. */
	static JSONObject user(Backend backend) throws Exception {
		JSONObject user = new JSONObject().put("usercode", "1").put("userName", "张三")
				.put("password", PASSWORD).put("mobile", MOBILE);
		backend.users.add(user);
		return user;
	}

	/** A registered user, saved on the phone as Login saves it. */
	static JSONObject signIn(Backend backend, Context context) throws Exception {
		JSONObject user = user(backend);
		BaseUtil.SaveBegin(context, "usercode", "1");
		BaseUtil.SaveBegin(context, "mobile", MOBILE);
		BaseUtil.SaveBegin(context, "userPass", PASSWORD);
		BaseUtil.SaveLogin(context, true);
		return user;
	}
}
