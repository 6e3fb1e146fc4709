/*
 * Drives LoginActivity through its three login modes against the backend's accounts, plus the
 * refusals and the forgot-password link. loginScreen opens the screen as the splash does, logIn
 * picks a mode and fills both fields before tapping login, and assertLoggedInAsTest1 waits for the
 * main tabs and the signed-in user. Each test resets the driver and the toast record, so toasts
 * from an earlier test cannot satisfy its checks.
 */
package com.prilaria.zkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.prilaria.zkungfu.activity.LoginActivity;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.xmpp.XMPPClient;

/** Login by account, phone or mail; the wrong password and empty fields; forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		ShadowToast.reset();
	}

	/** The login screen as the splash's no-network path opens it. */
	private static LoginActivity loginScreen() {
		Intent intent = new Intent();
		intent.putExtra("Form", "splash");
		LoginActivity login = AppDriver.start(LoginActivity.class, intent);
		System.out.print(AppDriver.screen(login));
		return login;
	}

	/** Picks the mode, types name and password and taps login. */
	private static void logIn(LoginActivity login, int mode, String name, String password) {
		// The mode is clicked first, so the name is read as an account, a phone number or a mail
		// address.
		login.findViewById(mode).performClick();
		((EditText) login.findViewById(R.id.username_edit)).setText(name);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
	}

	private static void assertLoggedInAsTest1(LoginActivity login) {
		// Twenty seconds allows for the whole connection and sign-in before the main tabs start.
		Activity main = AppDriver.next(20000);
		assertNotNull("no screen after the login", main);
		System.out.print(AppDriver.screen(main));
		assertEquals(MainPageTabActivity.class, main.getClass());
		// The login screen finishes itself once the main tabs open.
		assertTrue(login.isFinishing());
		// The account, the phone number and the mail address all belong to test1, so every
		// successful mode expects that user.
		assertEquals("test1", AppDriver.currentUser().getCurrentUserName());
	}

	@Test
	public void aUserLogsInByAccountAndTheMainTabsOpen() {
		LoginActivity login = loginScreen();
		logIn(login, R.id.login_account, "test1", "123456");
		assertLoggedInAsTest1(login);
	}

	@Test
	public void aUserLogsInByPhone() {
		LoginActivity login = loginScreen();
		logIn(login, R.id.login_phone, "13800000001", "123456");
		assertLoggedInAsTest1(login);
	}

	@Test
	public void aUserLogsInByMail() {
		LoginActivity login = loginScreen();
		logIn(login, R.id.login_email, "test1@example.com", "123456");
		assertLoggedInAsTest1(login);
	}

	@Test
	public void aWrongPasswordShowsTheMessageAndStaysOnTheScreen() {
		LoginActivity login = loginScreen();
		logIn(login, R.id.login_account, "test1", "654321");
		assertTrue(AppDriver.toastShown(login.getString(R.string.please_username_pwd_true)));
		// No activity is started at all, and the screen stays open for another try.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aWrongPasswordByPhoneShowsTheMessage() {
		LoginActivity login = loginScreen();
		logIn(login, R.id.login_phone, "13800000001", "654321");
		assertTrue(AppDriver.toastShown(login.getString(R.string.please_username_pwd_true)));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void anEmptyFieldIsRefusedBeforeAnyConnection() {
		LoginActivity login = loginScreen();
		logIn(login, R.id.login_account, "", "123456");
		// Each empty field has its own toast. Each is checked right after its click, since only
		// the latest toast is read.
		assertEquals(login.getString(R.string.login_name_null), ShadowToast.getTextOfLatestToast());
		logIn(login, R.id.login_account, "test1", "");
		assertEquals(login.getString(R.string.login_pass_null), ShadowToast.getTextOfLatestToast());
		// A null connection shows that neither attempt reached the XMPP client.
		assertNull(XMPPClient.connection);
	}

	@Test
	public void forgotPasswordOpensTheBrowserOnItsPage() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.forget_pwd).performClick();
		// The link is a plain VIEW intent for the page in DWConstants, left to whichever browser
		// handles it.
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(DWConstants.FORGET_PWD_FROM, browser.getDataString());
	}
}
