/*
 * Drives the login screen's QQ and Sina buttons and the standalone Sina screen under Robolectric,
 * then checks that the main tabs open and what the server stores for the account. setUp sets the
 * activity-context property and tearDown clears it, so the flag holds for exactly one test.
 * mainTabsOpenFor waits for the next screen, prints it, checks its class and returns the current
 * user's name. Tests compare that name with one built from values read out of shared preferences.
 */
package com.prilaria.zkungfu;

import static com.prilaria.zkungfu.RegisterTest.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.prilaria.zkungfu.activity.LoginActivity;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.SinaWeibo;
import com.tencent.tauth.TAuthView;

import standin.Backend;
import standin.Store;

/** QQ and Sina sign-in from the login screen, and the old Sina screen, through the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		// Each activity on a context of its own, as on the platform, so that the QQ receiver that
		// LoginActivity registers gets the activity (see ShadowContextImplForTarget)
		System.setProperty("robolectric.createActivityContexts", "true");
	}

	@After
	public void tearDown() {
		// System properties last for the whole JVM, so without this the flag would carry into
		// every test that runs afterwards.
		System.clearProperty("robolectric.createActivityContexts");
	}

	private static LoginActivity loginScreen() {
		return AppDriver.start(LoginActivity.class, new Intent());
	}

	/** The main tabs open; returns the account stored as the current user. */
	private static String mainTabsOpenFor() {
		// The limit here is 20000, four times the 5000 allowed for the auth screen to appear.
		Activity main = AppDriver.next(20000);
		assertNotNull("no screen after the sign-in", main);
		System.out.print(AppDriver.screen(main));
		assertEquals(MainPageTabActivity.class, main.getClass());
		return AppDriver.currentUser().getCurrentUserName();
	}

	private static String pref(String file, String key) {
		// A missing key yields "none", so a QQ name would come out as "qq_none" instead of
		// throwing.
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "none");
	}

	@Test
	public void qqSignInSignsUpAsQqOpenIdAndOpensTheMainTabs() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login).performClick();
		Activity auth = AppDriver.next(5000);
		assertEquals(TAuthView.class, auth.getClass());
		// the server keeps user names in lower case
		String name = ("qq_" + pref("qqweibo", "mOpenId")).toLowerCase();
		assertEquals(name, mainTabsOpenFor());
		assertEquals(login.getString(R.string.qq_user), serverUser(name).get("name"));
		// The password keeps the open id's original case and appends "p", as in "qq_0000BACCp".
		assertEquals("qq_" + pref("qqweibo", "mOpenId") + "p", serverUser(name).get("password"));
	}

	@Test
	public void aReturningQqUserLogsInThoughTheNameIsTaken() throws Exception {
		// A user with the same name and matching password is already on the server, so this
		// sign-in has to log in to the existing account.
		Backend.start().store.add("user", "uid", Store.rec("username", "qq_0000bacc", "password", "qq_0000BACCp", "name", "QQ"));
		RuntimeEnvironment.getApplication().getSharedPreferences("qqweibo", Context.MODE_PRIVATE).edit()
				.putString("mOpenId", "0000BACC").commit();
		loginScreen().findViewById(R.id.login).performClick();
		assertEquals("qq_0000bacc", mainTabsOpenFor());
	}

	@Test
	public void sinaSignInSignsUpAsXlUidAndOpensTheMainTabs() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_sina_wb).performClick();
		// The Sina button opens a dialog, not a new activity, so its fields are reached through
		// the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.sian_username_edit)).setText("weibo-user");
		((EditText) dialog.findViewById(R.id.sian_password_edit)).setText("secret");
		dialog.findViewById(R.id.sian_btn_login).performClick();
		String name = mainTabsOpenFor();
		assertEquals("xl_" + pref("sinaWeibo", "uid"), name);
		assertEquals(login.getString(R.string.sina_user), serverUser(name).get("name"));
	}

	@Test
	public void theOldSinaScreenSignsInByXAuth() throws Exception {
		SinaWeibo sina = AppDriver.start(SinaWeibo.class, new Intent());
		System.out.print(AppDriver.screen(sina));
		((EditText) sina.findViewById(R.id.sian_username_edit)).setText("weibo-user2");
		((EditText) sina.findViewById(R.id.sian_password_edit)).setText("secret");
		sina.findViewById(R.id.sian_btn_login).performClick();
		String name = mainTabsOpenFor();
		// The uid is not checked here, so only the "xl_" prefix is asserted.
		assertTrue(name, name.startsWith("xl_"));
		assertEquals(sina.getString(R.string.sina_user), serverUser(name).get("name"));
		// Reaching the main tabs must also leave the old Sina screen finishing.
		assertTrue(sina.isFinishing());
	}
}
