/*
 * Opens the URL passed under "loadUrl" in a JavaScript-enabled web view. Navigation stays inside
 * the view, and load progress is reported through MyWebChromeClient. Subclasses change only the
 * layout through getLayout, which onCreate calls before it looks up the web view.
 */
package com.rd.bobo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rd.callcar.Util.MyWebChromeClient;

/**
 * 网页：打开 "loadUrl"，进度显示在 pb
 */
public class NewsDetaile extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout());
		WebView webView = (WebView) findViewById(R.id.pndetail_webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient(this));
		webView.loadUrl(getIntent().getStringExtra("loadUrl"));
	}

	protected int getLayout() {
		return R.layout.activity_newsdetail;
	}
}
