/*
 * Runs the app from SplashActivity and checks the first screen it opens. With nothing stored, the
 * app signs up a guest named AppDriver.DEVICE_ID and shows the house card tab; with a stored
 * account it opens the main tabs. With no network it shows an error dialog whose positive button
 * leads to LoginActivity. tearDown waits, then disconnects the shared XMPP client, so late replies
 * are handled inside the test that caused them.
 */
package com.prilaria.zkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.prilaria.zkungfu.activity.LoginActivity;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.SplashActivity;
import com.prilaria.zkungfu.activity.ThirdpartyVipImageActivity;
import com.prilaria.zkungfu.xmpp.XMPPClient;

/** The start: splash, then guest sign-up and login, the stored account, or the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@After
	public void tearDown() {
		// the house card tab's replies land here, not in the next test, whose database is another
		AppDriver.waitFor(() -> false, 500);
		// Drops the static connection so the next test signs in from scratch.
		XMPPClient.disconnect();
	}

	private static Activity splashThenNext() {
		Activity splash = AppDriver.start(SplashActivity.class, new Intent());
		System.out.print(AppDriver.screen(splash));
		// Waits up to 30000 for the screen the splash starts after itself.
		Activity next = AppDriver.next(30000);
		assertNotNull("no screen after the splash", next);
		System.out.print(AppDriver.screen(next));
		return next;
	}

	@Test
	public void aNewDeviceSignsUpAsGuestAndOpensTheHouseCardTab() {
		Activity main = splashThenNext();
		assertEquals(MainPageTabActivity.class, main.getClass());
		assertEquals(ThirdpartyVipImageActivity.class, AppDriver.tab(main).getClass());
		assertEquals(AppDriver.DEVICE_ID, AppDriver.currentUser().getCurrentUserName());
	}

	@Test
	public void aStoredAccountGoesStraightToTheMainTabs() {
		AppDriver.storeSignedIn("test1", 1, "123456");
		assertEquals(MainPageTabActivity.class, splashThenNext().getClass());
	}

	@Test
	public void withNoNetworkTheLoginScreenIsOffered() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info is what makes the splash treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = AppDriver.start(SplashActivity.class, new Intent());
		String noNet = splash.getString(R.string.internet_error_net);
		// Only an alert carrying the no-network text ends the wait; the result is not checked, so
		// a timeout fails at the lines below instead.
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& noNet.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class, AppDriver.next(5000).getClass());
	}
}
