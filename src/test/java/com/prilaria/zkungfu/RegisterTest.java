/*
 * Drives sign-up through the app's real screens: each test opens the login screen, taps through to
 * the register tab bar, starts the current tab's page by hand, fills fields and clicks. It then
 * checks the next activity, the dialog or toast shown, and the user record that Backend's store
 * holds. registerScreen must come before tab, because tab reads the tab host of the screen
 * registerScreen returns. setUp resets AppDriver and the toast log so that no screen or toast from
 * an earlier test can satisfy a check.
 */
package com.prilaria.zkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;
import org.robolectric.shadows.ShadowToast;

import com.prilaria.zkungfu.activity.LoginActivity;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.PhoneRegisterActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.RegisterActivity;
import com.prilaria.zkungfu.activity.RegisterTabBarAcivity;

import standin.Backend;
import standin.Store;

/** Register from the login screen: the account tab (rules, sign-up, a taken name) and the phone tab. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		// Clears the latest toast so toastShown and getTextOfLatestToast can only match a toast
		// raised in this test.
		ShadowToast.reset();
	}

	/** The register screen as the login screen's register button opens it, after the login mode picked there. */
	private static RegisterTabBarAcivity registerScreen(int loginMode) {
		LoginActivity login = AppDriver.start(LoginActivity.class, new Intent());
		// The login mode is picked before the register button is pressed, so the register screen
		// opens with that mode already chosen.
		login.findViewById(loginMode).performClick();
		login.findViewById(R.id.friend_add).performClick();
		// AppDriver.next waits, with a limit of 5000, for the next started activity; the class
		// check fails the test if the register button led anywhere else.
		Activity register = AppDriver.next(5000);
		assertEquals(RegisterTabBarAcivity.class, register.getClass());
		// The printed screen dump shows in the test output, so a failing run shows what was on
		// screen.
		System.out.print(AppDriver.screen(register));
		return (RegisterTabBarAcivity) register;
	}

	/**
	 * The page of the current tab. The platform's TabHost runs the tab's intent in the group;
	 * Robolectric's TabHost only keeps the specs, so this runs it as the platform would.
	 */
	private static Activity tab(TabActivity register) {
		TabHost host = register.getTabHost();
		// Two shadows are involved: the TabHost's shadow gives the current TabSpec, and that
		// spec's shadow gives the intent the tab would run.
		ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getCurrentTabSpec());
		// The tab tag is used as the LocalActivityManager id, so the next line can look the page
		// up by that same tag.
		register.getLocalActivityManager().startActivity(host.getCurrentTabTag(), spec.getContentAsIntent());
		return register.getLocalActivityManager().getActivity(host.getCurrentTabTag());
	}

	/**
	 * Casts to TextView, so this works for EditText fields as well.
	 */
	private static void fillIn(Activity page, int id, String text) {
		((TextView) page.findViewById(id)).setText(text);
	}

	/**
	 * All three fields are set before the click because the page reads them only when btn_register
	 * is pressed.
	 */
	private static void signUp(RegisterActivity page, String name, String password, String confirm) {
		fillIn(page, R.id.username, name);
		fillIn(page, R.id.password, password);
		fillIn(page, R.id.password_confirm, confirm);
		page.findViewById(R.id.btn_register).performClick();
	}

	/**
	 * Reads the user record straight from Backend's store; the tests treat a null result as no
	 * such user.
	 */
	static Map<String, String> serverUser(String name) throws Exception {
		return Backend.start().store.find("user", "username", name);
	}

	private static boolean toastShown(String text) {
		// Polls until the latest toast has exactly this text; a null latest toast never matches
		// because equals is called on text. It returns false if the limit of 15000 passes.
		return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	private static void assertMainTabsAs(String name) {
		// The sign-up goes to the server and then logs in, so this waits up to 20000 for the next
		// screen instead of checking at once.
		Activity main = AppDriver.next(20000);
		assertNotNull("no screen after the sign-up", main);
		System.out.print(AppDriver.screen(main));
		assertEquals(MainPageTabActivity.class, main.getClass());
		// The name is read from AppDriver's current user, the user the app stored as signed in,
		// not from the screen.
		assertEquals(name, AppDriver.currentUser().getCurrentUserName());
	}

	@Test
	public void anAccountSignsUpLogsInAndOpensTheMainTabs() throws Exception {
		// the user had picked 手机 on the login screen: the login after the sign-up is by account still
		RegisterTabBarAcivity register = registerScreen(R.id.login_phone);
		// The first tab is the account page, so the cast holds until register_button1 switches
		// tabs.
		RegisterActivity page = (RegisterActivity) tab(register);
		signUp(page, "newuser01", "abc123", "abc123");
		assertMainTabsAs("newuser01");
		// The server record keeps the password exactly as it was typed.
		assertEquals("abc123", serverUser("newuser01").get("password"));
		// the page finishes (on the platform its group, the register screen, goes with it)
		assertTrue(page.isFinishing());
	}

	@Test
	public void theNameAndPasswordRulesAreCheckedBeforeSignUp() throws Exception {
		RegisterActivity page = (RegisterActivity) tab(registerScreen(R.id.login_account));
		// Each row is name, password, confirmation and the dialog message expected; each breaks
		// one rule. For example "new02" is 5 characters and hits the minimum name length, and
		// "abc12" is 5 characters and hits the minimum password length.
		String[][] refused = {
				{ "", "abc123", "abc123", page.getString(R.string.username_and_pwd_required) },
				{ "NewUser02", "abc123", "abc123", page.getString(R.string.username_not_chinese) },
				{ "new02", "abc123", "abc123", page.getString(R.string.username_min_length) },
				{ "newuser0200000000", "abc123", "abc123", page.getString(R.string.username_max_length) },
				{ "newuser02", "abc12", "abc12", page.getString(R.string.password_min_length) },
				{ "newuser02", "abc12300000000000", "abc12300000000000", page.getString(R.string.password_max_length) },
				{ "newuser02", "abc123", "abc124", page.getString(R.string.password_not_same) } };
		for (String[] r : refused) {
			signUp(page, r[0], r[1], r[2]);
			// The latest dialog is read after each click; consecutive rows expect different
			// messages, so a stale dialog from the previous row would fail the assertion.
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(r[3], shadowOf(shown).getMessage().toString());
			shown.dismiss();
		}
		// The condition is never true, so this just waits the full 1000, letting any request that
		// did go out reach the server before the store is checked.
		AppDriver.waitFor(() -> false, 1000);
		for (String[] r : refused)
			assertNull(serverUser(r[0]));
	}

	@Test
	public void aNameTheServerHoldsIsRefused() throws Exception {
		// Seeds an existing user named takenname with its own password before the register screen
		// opens.
		Backend.start().store.add("user", "uid", Store.rec("username", "takenname", "password", "xyz789", "name", "takenname"));
		RegisterActivity page = (RegisterActivity) tab(registerScreen(R.id.login_account));
		signUp(page, "takenname", "abc123", "abc123");
		assertTrue(toastShown(page.getString(R.string.register_fail)));
		// The old password is still stored, so the refused sign-up did not overwrite the existing
		// record.
		assertEquals("xyz789", serverUser("takenname").get("password"));
		// No activity was started, so the user stays on the register screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aPhoneGetsItsPasswordBySmsSignsUpAndLogsIn() throws Exception {
		RegisterTabBarAcivity register = registerScreen(R.id.login_account);
		// register_button1 switches the tab bar to the phone page before tab runs it.
		register.findViewById(R.id.register_button1).performClick();
		PhoneRegisterActivity page = (PhoneRegisterActivity) tab(register);
		System.out.print(AppDriver.screen(page));
		fillIn(page, R.id.phone_register_mobile, "13900000002");
		page.findViewById(R.id.phone_register_get_code).performClick();
		assertTrue(toastShown(page.getString(R.string.phone_register_code_sent)));
		// the user reads the password from the SMS the server sent; a code it did not send is refused
		String code = Backend.start().store.find("sms", "mobile", "13900000002").get("code");
		// Picks a code that cannot equal the one sent: if the real code is 424242 it types 242424,
		// otherwise 424242.
		fillIn(page, R.id.phone_register_code, code.equals("424242") ? "242424" : "424242");
		page.findViewById(R.id.phone_register_button).performClick();
		assertTrue(toastShown(page.getString(R.string.register_fail)));
		assertNull(serverUser("13900000002"));
		fillIn(page, R.id.phone_register_code, code);
		page.findViewById(R.id.phone_register_button).performClick();
		assertMainTabsAs("13900000002");
		// The phone account's password is the SMS code itself, which is why the later login uses
		// it.
		assertEquals(code, serverUser("13900000002").get("password"));

		// later, the number logs in on the login screen's 手机 tab with that password
		AppDriver.settle();
		AppDriver.restartApp();
		LoginActivity login = AppDriver.start(LoginActivity.class, new Intent());
		login.findViewById(R.id.login_phone).performClick();
		fillIn(login, R.id.username_edit, "13900000002");
		fillIn(login, R.id.password_edit, code);
		login.findViewById(R.id.login_btn_login).performClick();
		assertMainTabsAs("13900000002");
	}

	@Test
	public void aNumberThatIsNoMobileGetsNoSms() throws Exception {
		RegisterTabBarAcivity register = registerScreen(R.id.login_account);
		register.findViewById(R.id.register_button1).performClick();
		PhoneRegisterActivity page = (PhoneRegisterActivity) tab(register);
		// "12345" has too few digits to be a mobile number, so the page refuses it.
		fillIn(page, R.id.phone_register_mobile, "12345");
		page.findViewById(R.id.phone_register_get_code).performClick();
		// Read right after the click with no wait, so the number check happens on the page before
		// any request, and no sms record appears.
		assertEquals(page.getString(R.string.phone_register_mobile_error), ShadowToast.getTextOfLatestToast());
		assertNull(Backend.start().store.find("sms", "mobile", "12345"));
	}
}
