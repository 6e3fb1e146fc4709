/*
 * Checks the profile page reached from the settings tab: each row's dialog writes its value to the
 * locally stored user at once. The whole profile reaches the backend's member record only when
 * that page is closed, here by opening the profile again. profile() first makes the stored
 * nickname stale, so a loaded page proves it read the backend. tapRow, edit and stored() then
 * drive rows and read back the local user.
 */
package com.prilaria.zkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Map;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.UserInfoActivity;
import com.prilaria.zkungfu.activity.UserSettingActivity;

/**
 * The profile (UserInfoActivity, from the settings tab): each row stored at once; the profile sent
 * when the page left behind is closed (here: the profile opened again from the settings menu).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	/** The profile page, opened from the settings tab, once it has loaded the profile from the stand-in. */
	private static UserInfoActivity profile(MainPageTabActivity main) {
		// the stored nickname is stale until the page loads the profile
		User stored = AppDriver.currentUser().getCurrentUser();
		// Overwrites the local nickname so the wait below succeeds only after the page has fetched
		// the profile and saved it locally.
		stored.setName("旧昵称");
		AppDriver.currentUser().updateCurrentUser(stored);
		SettingsTest.tap(SettingsTest.settings(main), R.string.user_info);
		UserInfoActivity page = SettingsTest.page(main, UserInfoActivity.class);
		assertTrue(AppDriver.waitFor(() -> "测试一".equals(AppDriver.currentUser().getCurrentUser().getName()), 10000));
		return page;
	}

	private static AlertDialog tapRow(UserInfoActivity page, int row) {
		// Kept so a row that opens a dialog can be told apart from an older dialog still recorded
		// as the latest.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) page.findViewById(R.id.userinfo_gride);
		// No child view is passed; the click goes through the position alone.
		list.performItemClick(null, row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Row 0 changes its value without a dialog, so there the returned dialog may be an older
		// one and is not checked.
		if (row > 0)
			assertNotSame("no dialog for row " + row, before, dialog);
		return dialog;
	}

	/** Types a value into a row's text dialog and confirms it. */
	private static void edit(UserInfoActivity page, int row, String value) {
		AlertDialog dialog = tapRow(page, row);
		((EditText) dialog.findViewById(R.id.common_dialog_value)).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the confirm button posted, so the stored user is updated before the
		// caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static User stored() {
		return AppDriver.currentUser().getCurrentUser();
	}

	@Test
	public void eachRowIsStoredAtOnceAndLeavingSendsTheProfile() throws Exception {
		MainPageTabActivity main = SettingsTest.memberTabs();
		UserInfoActivity page = profile(main);

		// Tapping the first row sets sex to 0 directly.
		tapRow(page, 0);
		assertEquals(Integer.valueOf(0), stored().getSex());
		shadowOf(tapRow(page, 1)).clickOnItem(5);
		assertEquals("5", stored().getAstro());
		edit(page, 2, "新昵称");
		assertEquals("新昵称", stored().getName());
		DatePickerDialog date = (DatePickerDialog) tapRow(page, 3);
		// The month is zero-based, so 1 means February: year 1991, month 1, day 3 is stored as
		// 1991-02-03.
		date.updateDate(1991, 1, 3);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1991-02-03", new SimpleDateFormat("yyyy-MM-dd").format(stored().getBirthday()));
		edit(page, 4, "new.mail@example.com");
		assertEquals("new.mail@example.com", stored().getPersonMail());
		edit(page, 5, "13912345678");
		assertEquals("13912345678", stored().getPersonMobile());
		edit(page, 6, "新的介绍");
		assertEquals("新的介绍", stored().getIntroduction());
		edit(page, 7, "广州市天河区");
		assertEquals("广州市天河区", stored().getAddress());
		edit(page, 8, "广州");
		assertEquals("广州", stored().getHome());
		System.out.print(AppDriver.screen(main));

		// back to the settings menu, then the profile again: the page left behind is closed and
		// sends the profile; the new one loads it from the stand-in
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		UserSettingActivity settings = SettingsTest.page(main, UserSettingActivity.class);
		SettingsTest.tap(settings, R.string.user_info);
		SettingsTest.page(main, UserInfoActivity.class);
		// The member's record in the backend, which is read again on each check while the wait
		// polls for the sent profile.
		Map<String, String> held = SettingsTest.member();
		assertTrue(AppDriver.waitFor(() -> "新昵称".equals(held.get("name")), 10000));
		assertEquals("0", held.get("sex"));
		assertEquals("5", held.get("astro"));
		assertTrue(held.get("birthday"), held.get("birthday").startsWith("1991-02-03"));
		assertEquals("new.mail@example.com", held.get("personMail"));
		assertEquals("13912345678", held.get("personMobile"));
		assertEquals("新的介绍", held.get("introduction"));
		assertEquals("广州市天河区", held.get("address"));
		assertEquals("广州", held.get("home"));
	}

	@Test
	public void aMalformedMailOrPhoneIsNotStored() throws Exception {
		UserInfoActivity page = profile(SettingsTest.memberTabs());

		edit(page, 4, "not-a-mail");
		assertTrue(AppDriver.toastShown(page.getString(R.string.user_binding_message_input_mail)));
		// A 10-digit number is refused, while the 11-digit one in the other test is stored.
		edit(page, 5, "1391234567");
		assertTrue(AppDriver.toastShown(page.getString(R.string.user_binding_message_input_mobile)));
		// Both fields stay null, so neither refused value reached the stored user.
		assertNull(stored().getPersonMail());
		assertNull(stored().getPersonMobile());
	}
}
