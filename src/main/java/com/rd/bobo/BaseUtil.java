/*
 * Static helpers over the app's default SharedPreferences that hold the login session (user code,
 * mobile, password, name and a logged-in flag), plus long toasts centred on screen. Every getter
 * returns "" or false when its key was never stored. Every write uses commit(), which saves
 * synchronously before returning.
 */
package com.rd.bobo;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

public class BaseUtil {

	/**
	 * Stores any string under the given key; the getters below read the keys usercode, mobile,
	 * userPass and userName.
	 */
	public static void SaveBegin(Context context, String key, String value) {

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static String getUSerid(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("usercode", "");
	}

	public static String getMobile(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("mobile", "");
	}

	public static String getPass(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("userPass", "");
	}

	public static void SaveLogin(Context context, boolean value) {

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("islogin", value).commit();
	}

	public static String getUserName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("userName", "");
	}

	/**
	 * Clears only usercode, userName and the login flag, committing each change separately; mobile
	 * and userPass stay stored.
	 */
	public static void removeLogin(Context context) {

		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("usercode").commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("userName").commit();
		SaveLogin(context, false);
	}

	public static boolean getLogin(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("islogin", false);
	}

	public static void ShowToast(Context context, int resid) {
		Toast toast = Toast.makeText(context, resid, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void ShowToast(Context context, String str) {
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
