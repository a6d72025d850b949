/*
 * Mirrors a WebView's load progress onto the ProgressBar with id pb in the given activity. Below
 * 100 the bar is shown and updated; at 100 it is filled, runs the animation resource and is
 * hidden.
 */
package com.rd.callcar.Util;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rd.bobo.R;

public class MyWebChromeClient extends WebChromeClient {
	private ProgressBar pb;
	private Activity activity;
	Animation animation;

	public MyWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		// The bar is looked up on every callback, so the activity's current layout must contain
		// pb.
		pb = (ProgressBar) activity.findViewById(R.id.pb);
		pb.setMax(100);
		if (progress < 100) {
			if (pb.getVisibility() != ProgressBar.VISIBLE) {
				pb.setVisibility(ProgressBar.VISIBLE);
			}
			pb.setProgress(progress);
		} else {
			pb.setProgress(100);
			animation = AnimationUtils
					.loadAnimation(activity, R.anim.animation);
			pb.startAnimation(animation);
			pb.setVisibility(ProgressBar.INVISIBLE);
		}
		super.onProgressChanged(view, progress);
	}
}
