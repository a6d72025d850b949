/*
 * Shows the exit hint toast, then finishes every activity registered with ExitApplication.
 */
package com.rd.callcar.Util;

import android.app.Activity;
import android.widget.Toast;

import com.rd.bobo.R;

/**
 * 退出提示
 */
public class DialogManager {

	public void showExitHit(Activity activity) {
		Toast.makeText(activity, R.string.exitHint, Toast.LENGTH_SHORT).show();
		ExitApplication.getInstance().exit();
	}
}
