/*
 * Calls the network classes directly, without a backend: one test feeds a handler a bitmap
 * message, and the other drops a request that was never started.
 */
package com.rd.callcar.net;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The network layer under every job: answers reach their handler, a request can be dropped. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@Test
	public void bitmapAnswerReachesImage() {
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Bitmap[] got = new Bitmap[1];
		HttpHandler handler = new HttpHandler(RuntimeEnvironment.getApplication(), false) {
			@Override
			protected void image(Bitmap image) {
				got[0] = image;
			}
		};
		// handleMessage is called directly, so no looper is needed, and assertSame then demands
		// the very same bitmap object.
		handler.handleMessage(Message.obtain(handler, HttpConnectionUtils.DID_BITMAP, bitmap));
		assertSame(bitmap, got[0]);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void requestDroppedBeforeItRuns() {
		// Passes as long as dropping an unstarted connection throws nothing.
		new HttpConnectionUtils().destroyConnection();
	}
}
