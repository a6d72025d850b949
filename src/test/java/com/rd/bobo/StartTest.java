/*
 * Starts the app the way the phone does, from the launcher activity the package manager reports,
 * and checks which screen the splash opens next. The three tests differ only in what is saved on
 * the phone and registered in the backend before start runs.
 */
package com.rd.bobo;

import static com.rd.bobo.TestSupport.assertOpens;
import static com.rd.bobo.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, run as the phone starts the app, from the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof App);
		// The launcher class is read from the manifest's launch intent and loaded by name, so the
		// test follows whatever activity the manifest names.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		ViewGroup content = splash.findViewById(android.R.id.content);
		// The splash's first content child must be a TextView reading Bobo; any other view type
		// fails on the cast.
		assertEquals("Bobo", ((TextView) content.getChildAt(0)).getText().toString());
		Intent next = nextStarted(splash);
		System.out.println("Screen reached: " + next.getComponent().getShortClassName());
		return next;
	}

	@Test
	public void withoutSavedUserSplashOpensLogin() throws Exception {
		TestSupport.backend();
		assertOpens(Login.class, start());
	}

	@Test
	public void savedUserLogsInAgainAndOpensTheMap() throws Exception {
		TestSupport.signIn(TestSupport.backend(), RuntimeEnvironment.getApplication());
		assertOpens(LocationActivity_.class, start());
		assertTrue(BaseUtil.getLogin(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void refusedSavedUserGoesToLogin() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestSupport.signIn(TestSupport.backend(), context);
		BaseUtil.SaveBegin(context, "userPass", "changed elsewhere");
		// The saved password no longer matches the one the backend holds for this user, so the
		// repeated login is refused.
		assertOpens(Login.class, start());
		assertFalse(BaseUtil.getLogin(context));
	}
}
