/*
 * Drives the settings and feedback screens under Robolectric against the in-memory backend, with
 * user 1 signed in before each test. Each test acts on views and runs the main looper through
 * waitUntil until the backend's answers are handled. It then checks started intents, toasts,
 * dialogs and what the backend recorded. The version tests put a release in the backend first, so
 * the screen's version check finds it.
 */
package com.rd.bobo;

import static com.rd.bobo.TestSupport.assertOpens;
import static com.rd.bobo.TestSupport.click;
import static com.rd.bobo.TestSupport.open;
import static com.rd.bobo.TestSupport.text;
import static com.rd.bobo.TestSupport.toast;
import static com.rd.bobo.TestSupport.type;
import static com.rd.bobo.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.rd.callcar.config.NetConfig;
import com.rd.callcar.service.UpdateService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** Settings, the version check and update, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Backend backend;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Resetting the shared backend keeps users, feedback and releases of earlier tests out.
		backend = TestSupport.backend();
		app = RuntimeEnvironment.getApplication();
		TestSupport.signIn(backend, app);
	}

	private InstallActivity settings() {
		return open(InstallActivity.class, null);
	}

	@Test
	public void newerVersionIsDownloadedAndOffered() throws Exception {
		// The backend serves these bytes only for a path ending in .apk, and the install file
		// checked below must hold exactly them.
		byte[] apk = "new package".getBytes(StandardCharsets.UTF_8);
		backend.release("Bobo", 2, apk);
		InstallActivity settings = settings();
		waitUntil(() -> "new".equals(text(settings, R.id.versiontext)));
		click(settings, R.id.relat_3);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// In this dialog the negative button is the one that starts the download, as the started
		// service below shows.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals(R.string.app_name, start.getIntExtra("titleId", 0));

		// Robolectric only records the started intent, so the service is built and given that
		// intent by hand.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("Bobo", shown.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void newestVersionIsTold() throws Exception {
		backend.release("Bobo", 1, new byte[1]);
		InstallActivity settings = settings();
		// Waits on the static serverVersion that the check sets, so its answer has arrived before
		// the text is read.
		waitUntil(() -> NetConfig.serverVersion == 1);
		// The expected text ends in a space, and assertEquals compares it exactly.
		assertEquals("1.0版 ", text(settings, R.id.versiontext));
		click(settings, R.id.relat_3);
		assertEquals("已经是最新版本了！", toast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void otherSettingsRows() throws Exception {
		InstallActivity settings = settings();
		click(settings, R.id.relat_5);
		// getNextStartedActivity removes the intent it returns, so after the relat_2 click the
		// next intent read is the feedback screen's.
		Intent dial = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:8888888888", dial.getDataString());
		click(settings, R.id.relat_4);
		assertEquals("暂时会没有开通！", toast());
		click(settings, R.id.relat_2);
		assertOpens(FeekBackActivity.class, shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void feedbackIsSentAndEmptyIsRefused() throws Exception {
		FeekBackActivity feedback = open(FeekBackActivity.class, null);
		// With the text box empty, sendData must only show a toast; the single stored entry
		// checked below shows nothing was sent.
		feedback.sendData(null);
		assertEquals("反馈内容不能为空", toast());
		type(feedback, R.id.editText, "司机很准时");
		feedback.sendData(null);
		waitUntil(feedback::isFinishing);
		assertEquals("您的反馈已经收到，感谢您的意见！", toast());
		assertEquals(1, backend.feedback.size());
		// usercode 1 is the one that signIn saved on the phone.
		assertEquals("1", backend.feedback.get(0).getString("usercode"));
		assertEquals("司机很准时", backend.feedback.get(0).getString("contexts"));
	}
}
