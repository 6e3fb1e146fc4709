/*
 * Checks the settings tab end to end: which rows a member or a guest sees, and what about, clear
 * cache, logout, the discount alert and change password do on screen, in the database, on disk and
 * in Backend's store. The static helpers start the app (memberTabs stores the seed member first;
 * startApp alone signs in as a guest), open the settings page inside the main tab group, tap a row
 * by its label and wait for a dialog by its title; other settings tests reuse them. tearDown
 * resets the static login state these flows leave behind, since the next test starts as a new
 * launch.
 */
package com.prilaria.zkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.activity.AboutUSActivity;
import com.prilaria.zkungfu.activity.LoginActivity;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.SplashActivity;
import com.prilaria.zkungfu.activity.UserSettingActivity;
import com.prilaria.zkungfu.activity.db.helper.DBHelper;
import com.prilaria.zkungfu.activity.setting.ChangePWDActivity;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.FileStreamUtil;
import com.prilaria.zkungfu.xmpp.XMPPClient;

import standin.Backend;
import standin.Handlers;

/**
 * The settings tab: the member and guest menus, about, clear cache, logout, the discount alert,
 * change password. Its static steps (the main tabs as the seed member or a guest, the settings
 * tab, a tap on a row, the page the tabs show) serve the other settings tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@After
	public void tearDown() throws Exception {
		// left by clear cache, logout and change password for the rest of the process (a
		// service's timer logs in again with these credentials); the next test is a new start
		DWConstantVariable.isFinish = false;
		XMPPClient.currentUserName = "";
		XMPPClient.currentPassword = "";
	}

	// ---- steps the settings tests share ----

	/** The seed member's live record on the stand-in. */
	static Map<String, String> member() throws Exception {
		// Finds the record again on each call, so it shows any change the server made, such as a
		// new password.
		return Backend.start().store.find("user", "username", "test1");
	}

	/** The member as an earlier login left it stored, then the app started: the main tabs, signed in. */
	static MainPageTabActivity memberTabs() throws Exception {
		// Handlers.bean fills a User from the server record, and it is saved as the current user
		// with the record's password, so the splash finds a stored member and logs in as test1.
		AppDriver.currentUser().saveCurrentUser(Handlers.bean(new User(), member()), member().get("password"), "1");
		return startApp();
	}

	/** The app started: the splash, then (a new device signing up as a guest) the main tabs, signed in. */
	static MainPageTabActivity startApp() {
		AppDriver.start(SplashActivity.class, new Intent());
		// The splash leads to the main tabs; the limit of 30000 leaves room for the guest sign-up
		// or the login that comes first.
		Activity main = AppDriver.next(30000);
		assertNotNull("no screen after the splash", main);
		assertEquals(MainPageTabActivity.class, main.getClass());
		// The main tabs can appear before the login completes, so this also waits until AppDriver
		// reports the app online.
		assertTrue("not signed in", AppDriver.waitFor(AppDriver::online, 20000));
		return (MainPageTabActivity) main;
	}

	static UserSettingActivity settings(MainPageTabActivity main) {
		// The settings radio button makes the main tab group start UserSettingActivity as its
		// current page.
		main.findViewById(R.id.radio_setting).performClick();
		return page(main, UserSettingActivity.class);
	}

	/** The page the main tabs show, once it is a cls. */
	static <T extends Activity> T page(ActivityGroup main, Class<T> cls) {
		assertTrue("no " + cls.getSimpleName() + " in the tabs",
				AppDriver.waitFor(() -> cls.isInstance(main.getLocalActivityManager().getCurrentActivity()), 10000));
		System.out.print(AppDriver.screen(main));
		return cls.cast(main.getLocalActivityManager().getCurrentActivity());
	}

	/** Taps the settings row with this label. */
	static void tap(UserSettingActivity settings, int label) {
		ListView list = settings.getListView();
		String text = settings.getString(label);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("user_setting_lable"))) {
				// No row view is passed; position and id are both i, which is what the settings
				// list's click handler receives.
				list.performItemClick(null, i, i);
				return;
			}
		// Fails with the label text when no row has it, so a missing menu item names itself in the
		// failure.
		throw new AssertionError("no row " + text);
	}

	/** The latest dialog, once it has this title. */
	static AlertDialog dialogTitled(String title) {
		assertTrue("no dialog " + title, AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<Object> labels(UserSettingActivity settings) {
		List<Object> out = new ArrayList<Object>();
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("user_setting_lable"));
		return out;
	}

	private static List<Object> strings(Activity a, int... ids) {
		List<Object> out = new ArrayList<Object>();
		for (int id : ids)
			out.add(a.getString(id));
		return out;
	}

	// ---- the settings menu ----

	@Test
	public void aMemberGetsTheMemberMenuAndOpensAboutUs() throws Exception {
		MainPageTabActivity main = memberTabs();
		UserSettingActivity settings = settings(main);
		// The lists are compared element by element, so both the set of rows and their order are
		// checked.
		assertEquals(strings(settings, R.string.user_info, R.string.recommend, R.string.my_userprize, R.string.user_setting_change_pass,
				R.string.user_setting_account_binding, R.string.user_city, R.string.user_setting_discount_alert,
				R.string.user_setting_exit_app, R.string.tell_friend, R.string.user_setting_logout,
				R.string.user_setting_clear_cache, R.string.feedback, R.string.abooutus), labels(settings));

		tap(settings, R.string.abooutus);
		AboutUSActivity about = page(main, AboutUSActivity.class);
		String shown = AppDriver.screen(main);
		// The about page formats its version line with "1.0", and its phone and link lines with
		// the abooutus_tel and abooutus_url strings.
		assertTrue(shown, shown.contains(about.getString(R.string.about_version, "1.0")));
		assertTrue(shown, shown.contains(about.getString(R.string.about_tel, about.getString(R.string.abooutus_tel))));
		assertTrue(shown, shown.contains(about.getString(R.string.about_url, about.getString(R.string.abooutus_url))));
	}

	@Test
	public void aGuestGetsTheGuestMenu() {
		MainPageTabActivity main = startApp();
		// A guest signs up under the device's id, which ShadowTelephonyManagerOneDevice makes the
		// same for every context.
		assertEquals(AppDriver.DEVICE_ID, AppDriver.currentUser().getCurrentUserName());
		UserSettingActivity settings = settings(main);
		assertEquals(strings(settings, R.string.member_login, R.string.user_city, R.string.user_setting_clear_cache, R.string.feedback,
				R.string.abooutus, R.string.user_setting_exit_app, R.string.tell_friend), labels(settings));
	}

	private static int rows(String table) {
		// count(*) always returns one row, so moveToFirst lands on the count even for an empty
		// table; the cursor is closed in finally even if reading fails.
		Cursor c = DBHelper.db.rawQuery("select count(*) from " + table, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	private static List<File> files(File dir) {
		List<File> out = new ArrayList<File>();
		File[] in = dir.listFiles();
		// listFiles gives null for a plain file or a missing folder, so those add nothing, and the
		// recursion stops at files.
		if (in != null)
			for (File f : in) {
				out.add(f);
				out.addAll(files(f));
			}
		return out;
	}

	@Test
	public void clearCacheEmptiesTheCacheTablesAndFolder() throws Exception {
		MainPageTabActivity main = memberTabs();
		// the card offers (as the my-cards tab's add button opens them) fill a cache table and
		// the image cache; no external storage here, so the app's own cache folder
		main.sendBroadcast(new Intent("MerchantVIPActivity"));
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		File images = new File(cache, "merchantvip");
		// Waits until the table has rows and the image folder has files, so the clear has
		// something to remove and an empty result means something.
		assertTrue(AppDriver.waitFor(() -> rows("merchantVipBitDBHelper") > 0 && images.list() != null && images.list().length > 0, 15000));
		UserSettingActivity settings = settings(main);

		tap(settings, R.string.user_setting_clear_cache);
		// The positive button confirms the clean_cache_q dialog.
		dialogTitled(settings.getString(R.string.clean_cache_q)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Success is shown as a second dialog, whose message is clean_cache_succeed.
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && settings.getString(R.string.clean_cache_succeed)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 5000));
		assertEquals(0, rows("merchantVipBitDBHelper"));
		// (the house card tab, still open behind, may write its template again at any time)
		assertEquals(new ArrayList<File>(), files(images));
		// Clearing the cache keeps the member signed in.
		assertEquals("test1", AppDriver.currentUser().getCurrentUserName());
	}

	@Test
	public void logoutDeletesTheStoredUserOpensLoginAndRecordsIt() throws Exception {
		MainPageTabActivity main = memberTabs();
		UserSettingActivity settings = settings(main);
		// Counts the logout records ("userStats" with uid "1" and type "9") before the logout, so
		// exactly one more afterwards proves a single record was added.
		int recorded = Backend.start().store.filter("userStats", "uid", "1", "type", "9").size();

		tap(settings, R.string.user_setting_logout);
		dialogTitled(settings.getString(R.string.logout_q)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity login = AppDriver.next(5000);
		assertNotNull(login);
		assertEquals(LoginActivity.class, login.getClass());
		// The stored user name becomes null once the logout has removed the stored user.
		assertTrue(AppDriver.waitFor(() -> AppDriver.currentUser().getCurrentUserName() == null, 5000));
		assertTrue(AppDriver.waitFor(() -> {
			try {
				// The store call throws a checked exception, which the condition lambda cannot
				// throw, so it is wrapped.
				return Backend.start().store.filter("userStats", "uid", "1", "type", "9").size() == recorded + 1;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, 5000));
	}

	@Test
	public void theDiscountAlertChoiceIsKeptAcrossRestarts() throws Exception {
		UserSettingActivity settings = settings(memberTabs());
		tap(settings, R.string.user_setting_discount_alert);
		AlertDialog alert = dialogTitled(settings.getString(R.string.user_setting_discount_alert));
		// Nothing chosen yet, so the first item is checked; clickOnItem(1) picks the second, which
		// is saved as "1" under USER_DISCOUNT_ALERT_METHOD.
		assertEquals(0, alert.getListView().getCheckedItemPosition());
		shadowOf(alert).clickOnItem(1);
		assertEquals("1", FileStreamUtil.readValue("USER_DISCOUNT_ALERT_METHOD"));

		AppDriver.restartApp();
		settings = settings(startApp());
		tap(settings, R.string.user_setting_discount_alert);
		alert = dialogTitled(settings.getString(R.string.user_setting_discount_alert));
		// After the restart the dialog reads the saved choice and checks the second item again.
		assertEquals(1, alert.getListView().getCheckedItemPosition());
	}

	// ---- change password ----

	private static void fill(ChangePWDActivity page, String old, String neu, String confirm) {
		((EditText) page.findViewById(R.id.change_pwd_old)).setText(old);
		((EditText) page.findViewById(R.id.change_pwd_new)).setText(neu);
		((EditText) page.findViewById(R.id.change_pwd_confirm)).setText(confirm);
		// The page reads all three fields only when submit is pressed, so they are set first.
		page.findViewById(R.id.change_pwd_submit).performClick();
	}

	@Test
	public void changePasswordChangesItOnTheServerAndForTheNextLogin() throws Exception {
		MainPageTabActivity main = memberTabs();
		tap(settings(main), R.string.user_setting_change_pass);
		ChangePWDActivity page = page(main, ChangePWDActivity.class);

		// The old password is the seed member's password, 123456, the same value the refusal test
		// asserts stays unchanged.
		fill(page, "123456", "654321", "654321");
		assertTrue(AppDriver.toastShown(page.getString(R.string.change_pwd_succeed)));
		assertEquals("654321", member().get("password"));
		// Both the server record and the locally stored password change, so the next launch does
		// not log in with the old one.
		assertEquals("654321", AppDriver.currentUser().getCurrentUserPwd());

		// the next start logs in with the stored password
		AppDriver.restartApp();
		startApp();
		// The XMPP connection's user is a full address of the form name@domain, so the prefix
		// check shows the login was made as test1.
		assertTrue(XMPPClient.connection.getUser().startsWith("test1@"));
	}

	@Test
	public void aWrongOldPasswordOrAMismatchIsRefused() throws Exception {
		MainPageTabActivity main = memberTabs();
		tap(settings(main), R.string.user_setting_change_pass);
		ChangePWDActivity page = page(main, ChangePWDActivity.class);

		// First a wrong old password, then a correct old password with a mismatched confirmation;
		// each gives its own toast.
		fill(page, "000000", "654321", "654321");
		assertTrue(AppDriver.toastShown(page.getString(R.string.change_pwd_old_error)));
		fill(page, "123456", "654321", "654322");
		assertTrue(AppDriver.toastShown(page.getString(R.string.password_not_same)));
		// Neither attempt changed the password on the server or on the device.
		assertEquals("123456", member().get("password"));
		assertEquals("123456", AppDriver.currentUser().getCurrentUserPwd());
	}
}
