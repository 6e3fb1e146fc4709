/*
 * Checks the city picker and the feedback screen against the backend's data. The city test waits
 * for the splash to fill the local city table, then filters and picks a city. It then restarts the
 * app to see that card offers and merchants are limited to that city. The feedback tests submit
 * text and read what reaches the backend's message store addressed to FEEDBACK. submit waits a
 * bounded time and returns null when nothing arrives, which is how a refused submission is
 * detected.
 */
package com.prilaria.zkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.prilaria.zkungfu.activity.FeedBackActivity;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.MerchantVIPActivity;
import com.prilaria.zkungfu.activity.MyMerchantDiscountListActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.UserCitySelectActivity;
import com.prilaria.zkungfu.activity.db.helper.DBHelper;
import com.prilaria.zkungfu.activity.util.CityUtil;
import com.prilaria.zkungfu.xmpp.XMPPClient;

import standin.Backend;

/**
 * The city choice (UserCitySelectActivity, from the settings tab) and the feedback
 * (FeedBackActivity, from the settings tab or a merchant's screen).
 */
@RunWith(RobolectricTestRunner.class)
public class CityFeedbackTest {

	/**
	 * The address feedback is sent to; submit counts the backend's messages by this to field.
	 */
	static final String FEEDBACK = "feedback@chat.example";

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	// ---- city ----

	private static int cities() {
		// Reads the city table straight from the app's shared database. count(*) always yields one
		// row, so moveToFirst needs no check.
		Cursor c = DBHelper.db.rawQuery("select count(*) from userCitySelectDBHelper", null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	private static String names(GridView grid) {
		StringBuilder out = new StringBuilder();
		// Joins each item's name with a space in adapter order, so the expected string fixes both
		// which cities are shown and their order.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.append(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name")).append(' ');
		return out.toString().trim();
	}

	@Test
	public void aPickedCityFiltersTheCardOffersAndMerchants() throws Exception {
		MainPageTabActivity main = SettingsTest.memberTabs();
		// the splash loads the city list from the stand-in
		assertTrue(AppDriver.waitFor(() -> cities() == 3, 10000));
		SettingsTest.tap(SettingsTest.settings(main), R.string.user_city);
		Activity page = AppDriver.next(5000);
		assertEquals(UserCitySelectActivity.class, page.getClass());
		// The grid is reached as the first child of the page's content view.
		GridView grid = (GridView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("深圳 广州 北京", names(grid));

		((AutoCompleteTextView) page.findViewById(R.id.autocomplete_country)).setText("g");
		page.findViewById(R.id.autocomplete_btn).performClick();
		assertEquals("广州", names(grid));
		// Kept so the new main tabs' sign-in can be told apart from the old connection.
		XMPPConnection before = XMPPClient.connection;
		// Row 0 is now the only city left after the filter.
		grid.performItemClick(null, 0, 0);

		Activity tabs = AppDriver.next(5000);
		assertEquals(MainPageTabActivity.class, tabs.getClass());
		assertEquals("广州", CityUtil.city);
		// The picked city is kept in CityUtil's static fields; 20 is its id in the backend list.
		assertEquals(20, CityUtil.id);
		// the new main tabs sign in again
		assertTrue(AppDriver.waitFor(() -> XMPPClient.connection != before && XMPPClient.connection != null
				&& XMPPClient.connection.isAuthenticated(), 20000));

		// the app started again with the stored account: the card offers (dw:merchant:vip) and the
		// merchants (dw:merchant) of Guangzhou only
		AppDriver.settle();
		AppDriver.restartApp();
		MainPageTabActivity again = SettingsTest.startApp();
		// Each broadcast's action names the tab page to show, which SettingsTest.page then waits
		// for.
		again.sendBroadcast(new Intent("MerchantVIPActivity"));
		SettingsTest.page(again, MerchantVIPActivity.class);
		assertTrue(AppDriver.waitFor(() -> AppDriver.screen(again).contains("丽人美容VIP卡"), 10000));
		assertFalse(AppDriver.screen(again).contains("功夫餐厅"));
		again.sendBroadcast(new Intent("MyMerchantDiscountListActivity"));
		SettingsTest.page(again, MyMerchantDiscountListActivity.class);
		assertTrue(AppDriver.waitFor(() -> AppDriver.screen(again).contains("丽人美容"), 10000));
		String shown = AppDriver.screen(again);
		// Every other merchant in the backend data must be absent; the screen is passed as the
		// message so a failure prints it.
		assertFalse(shown, shown.contains("功夫餐厅") || shown.contains("惠享百货") || shown.contains("欢乐KTV"));
	}

	// ---- feedback ----

	private static List<Map<String, String>> feedback() throws Exception {
		// Reads the backend's message store on each call, so the count grows as the app sends.
		return Backend.start().store.filter("message", "to", FEEDBACK);
	}

	/** Types the text, submits, and returns the message the stand-in then got (null when none). */
	private static String submit(Activity page, String text) throws Exception {
		// The count taken before the click is the index the new message will have, so get(before)
		// below returns this submission even when older feedback exists.
		int before = feedback().size();
		((TextView) page.findViewById(R.id.feedback_t)).setText(text);
		page.findViewById(R.id.submit_b).performClick();
		// Three seconds is allowed for the send. No new message in that time is treated as a
		// refusal, which the empty-text test relies on.
		if (!AppDriver.waitFor(() -> {
			try {
				return feedback().size() > before;
			} catch (Exception e) {
				// The condition cannot throw checked exceptions, so any failure reading the store
				// is rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}, 3000))
			return null;
		Map<String, String> got = feedback().get(before);
		assertEquals("chat", got.get("type"));
		// Feedback goes out as a chat message from the signed-in test1.
		assertTrue(got.get("from"), got.get("from").startsWith("test1@"));
		return got.get("body");
	}

	@Test
	public void feedbackGoesToTheFeedbackAddressWithLocationAndModel() throws Exception {
		MainPageTabActivity main = SettingsTest.memberTabs();
		SettingsTest.tap(SettingsTest.settings(main), R.string.feedback);
		FeedBackActivity page = SettingsTest.page(main, FeedBackActivity.class);

		String body = submit(page, "希望增加更多商家");
		assertNotNull(body);
		assertTrue(AppDriver.toastShown(page.getString(R.string.submit_ok)));
		assertTrue(body, body.contains(page.getString(R.string.feedback) + " : [希望增加更多商家]"));
		// The body carries the location in exactly this format, plus the device model.
		assertTrue(body, body.contains("latitude: 22.546054 longitude: 114.025974"));
		assertTrue(body, body.contains(Build.MODEL));
		// Opened from settings, there is no merchant, so there is no mcid tag.
		assertFalse(body, body.contains("mcid"));
	}

	@Test
	public void fromAMerchantItGoesAsACorrectionOfThatMerchant() throws Exception {
		SettingsTest.memberTabs();
		// as a merchant's screen opens it (MerchantCreditsInfoActivity's feedback button)
		Intent intent = new Intent();
		intent.putExtra("msn", "功夫餐厅 会员九折");
		intent.putExtra("mcid", "1");
		// The msn and mcid extras make the page a correction of one merchant, and msn is shown in
		// dis_msg.
		FeedBackActivity page = AppDriver.start(FeedBackActivity.class, intent);
		System.out.print(AppDriver.screen(page));
		assertEquals("功夫餐厅 会员九折", ((TextView) page.findViewById(R.id.dis_msg)).getText().toString());

		String body = submit(page, "电话已经改了");
		assertNotNull(body);
		assertTrue(AppDriver.toastShown(page.getString(R.string.feedback_succeed)));
		// The body starts with the merchant's id and text, and the label changes from feedback to
		// feedback1.
		assertTrue(body, body.contains("[ mcid 1 ] 功夫餐厅 会员九折"));
		assertTrue(body, body.contains(page.getString(R.string.feedback1) + " : [电话已经改了]"));
	}

	@Test
	public void anEmptyFeedbackIsRefused() throws Exception {
		MainPageTabActivity main = SettingsTest.memberTabs();
		SettingsTest.tap(SettingsTest.settings(main), R.string.feedback);
		FeedBackActivity page = SettingsTest.page(main, FeedBackActivity.class);

		// Whitespace counts as empty: nothing is sent, submit returns null after its wait, and the
		// input prompt toast is shown.
		assertEquals(null, submit(page, "   "));
		assertTrue(AppDriver.toastShown(page.getString(R.string.text_input)));
	}
}
