/*
 * Robolectric tests for the notice list, the notice page and the game centre. NewsActivity pages
 * notices the way the order list pages orders: 15 per page, inside an XListView with a header and
 * a footer, newest first. A tapped notice opens NewsDetaile with its path appended to
 * NetConfig.load. Its WebView and GameActivity's WebView are both checked through the URL they
 * last loaded. No sign-in is needed here.
 */
package com.rd.bobo;

import static com.rd.bobo.TestSupport.assertOpens;
import static com.rd.bobo.TestSupport.open;
import static com.rd.bobo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rd.callcar.config.NetConfig;
import com.rd.callcar.view.XListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Notices, the notice page and the game centre. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
	}

	@Test
	public void noticesArePagedAndTheTappedOneOpens() throws Exception {
		NewsActivity empty = open(NewsActivity.class, null);
		// With no notices, the empty view is shown and the pull header stays hidden.
		waitUntil(() -> empty.findViewById(R.id.et).getVisibility() == View.VISIBLE);
		assertEquals("no pulling on nothing", View.INVISIBLE,
				empty.findViewById(R.id.xlistview_header_content).getVisibility());
		for (int i = 1; i <= 16; i++) {
			// Sixteen notices fill one page of 15 and leave one notice for the next page.
			backend.addNotice("公告" + i, "Buss/news/" + i + ".htm");
		}
		NewsActivity news = open(NewsActivity.class, null);
		XListView list = news.findViewById(R.id.xListView);
		waitUntil(() -> list.getAdapter().getCount() == 15 + 2);
		assertEquals("公告16", title(list, 1));
		backend.addNotice("公告17", "Buss/news/17.htm");
		// The pull plus one second of idling runs the refresh, which brings notice 17 to the top
		// while the count stays at 15 + 2.
		TestSupport.pull(list, 400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> title(list, 1).equals("公告17"));
		assertEquals(15 + 2, list.getAdapter().getCount());
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> list.getAdapter().getCount() == 17 + 2);
		assertEquals("公告1", title(list, 17));

		// Row 1 is notice 17, so the detail intent carries its path joined to NetConfig.load.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertOpens(NewsDetaile.class, detail);
		assertEquals(NetConfig.load + "Buss/news/17.htm", detail.getStringExtra("loadUrl"));
		NewsDetaile page = open(NewsDetaile.class, detail);
		WebView web = page.findViewById(R.id.pndetail_webView1);
		assertEquals(NetConfig.load + "Buss/news/17.htm", shadowOf(web).getLastLoadedUrl());
	}

	private static String title(XListView list, int position) {
		// Builds the row view fresh from the adapter and reads its title text.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void gameCentreLoadsTheHtml5PageWithProgress() throws Exception {
		String url = NetConfig.load + "Buss/html5.htm";
		GameActivity game = open(GameActivity.class, new Intent().putExtra("loadUrl", url));
		WebView web = game.findViewById(R.id.pndetail_webView1);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		ProgressBar pb = game.findViewById(R.id.pb);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// Hides the bar first, so the test shows that a progress value below 100 makes it visible
		// again.
		pb.setVisibility(View.GONE);
		chrome.onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, pb.getVisibility());
		assertEquals(40, pb.getProgress());
		// At 100 the bar becomes INVISIBLE rather than GONE.
		chrome.onProgressChanged(web, 100);
		assertEquals(View.INVISIBLE, pb.getVisibility());
	}
}
