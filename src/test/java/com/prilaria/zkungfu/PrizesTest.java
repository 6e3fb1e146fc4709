/*
 * Runs the app from its splash screen through the settings tab's prizes list and a prize's detail,
 * using prizes added to the backend store for an account made for each test. setUp creates that
 * account and two prizes that expire far ahead, then stores the sign-in so the splash in mainTabs
 * signs in by itself. myPrizes reaches the list and waits for an exact row count; clickRow and
 * detail open a prize, and activate and back drive its dialogs. held asks the backend, so
 * assertions compare what the screen shows with what the server keeps. tearDown waits out late
 * replies and resets static flags, since tests share one JVM.
 */
package com.prilaria.zkungfu;

import static com.prilaria.zkungfu.MerchantsTest.dialogSaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.prilaria.zkungfu.activity.AddressActivity;
import com.prilaria.zkungfu.activity.FavoritesDiscountActivity;
import com.prilaria.zkungfu.activity.FeedBackActivity;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.NearbyDiscountDetailViewActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.SplashActivity;
import com.prilaria.zkungfu.activity.UserRostersTabBarActivity;
import com.prilaria.zkungfu.activity.UserSettingActivity;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserPrizeActivationTimeDBHelper;
import com.prilaria.zkungfu.activity.db.helper.ZkungfuAwardDBHelper;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.xmpp.XMPPClient;

import standin.Backend;
import standin.Store;

/** My prizes (the settings tab's row) and a prize's detail: list, expiry sweep, delete, activation. */
@RunWith(RobolectricTestRunner.class)
public class PrizesTest {

	/**
	 * The backend's record store.
	 */
	private Store store;
	/**
	 * The account and its two prizes as stored, read for ids, codes and places.
	 */
	private Map<String, String> user, drink, voucher;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		// Only the store is kept; the backend stays up as the app's server.
		store = Backend.start().store;
		// an account of this test's own, so the seed user keeps its prizes
		String name = "prize" + store.nextId("user", "uid");
		user = store.add("user", "uid", Store.rec("username", name, "password", "pw9", "name", name));
		// Both expire in 2099, so no expiry sweep removes them.
		drink = prize("免费饮料券", "功夫餐厅", "2099-12-31 23:59:59");
		voucher = prize("五十元代金券", "惠享百货", "2099-12-31 23:59:59");
		// Saved as the signed-in account, which the splash in mainTabs signs in with.
		AppDriver.storeSignedIn(name, Integer.valueOf(user.get("uid")), "pw9");
	}

	@After
	public void tearDown() {
		// replies still on their way to this test's screens must not reach the next test's, which
		// starts as a new process would
		AppDriver.waitFor(() -> false, 500);
		// Dropping the connection stops further replies before the flags are reset.
		XMPPClient.disconnect();
		freshProcess();
	}

	/** The app's process-wide flags as a new process has them: delete mode off, no sign-in running, nothing to reload. */
	private static void freshProcess() {
		// These are statics, so without the reset a test would start with the delete mode or
		// sign-in state the previous one left.
		DWConstantVariable.FavroitesDelButton = false;
		DWConstantVariable.isResLogin = false;
		DWConstantVariable.isFinish = false;
		XMPPClient.isRestar = 0;
	}

	private Map<String, String> prize(String name, String mname, String effectivetime) {
		// mname must name a merchant in the store; its location and coordinates are copied into
		// the prize, and a missing merchant fails here.
		Map<String, String> m = store.find("merchant", "name", mname);
		// The next free upid; the code is "P9" followed by it, so upid 7 gives "P97".
		int upid = store.nextId("userPrize", "upid");
		return store.add("userPrize", "upid", Store.rec("upid", String.valueOf(upid), "uid", user.get("uid"), "pid", "1",
				"name", name, "mname", mname, "code", "P9" + upid, "barcodetype", "1", "effectiveday", "30",
				"effectivetime", effectivetime, "imagesrc", "/static/prize/1.png", "location", m.get("location"),
				"latitude", m.get("latitude"), "longitude", m.get("longitude"), "status", "0",
				"wintime", "2013-01-05 10:00:00", "prizedesc", name));
	}

	private boolean held(Map<String, String> prize) {
		// True while the backend still holds the prize; deletions are checked through it.
		return store.find("userPrize", "upid", prize.get("upid")) != null;
	}

	private static Activity mainTabs() {
		AppDriver.start(SplashActivity.class, new Intent());
		// The splash may take up to 30 s before the main tabs appear.
		Activity main = AppDriver.next(30000);
		assertEquals(MainPageTabActivity.class, main.getClass());
		// the stored account signs in behind the house card tab
		assertTrue(AppDriver.waitFor(() -> XMPPClient.connection != null && XMPPClient.connection.isAuthenticated(), 15000));
		return main;
	}

	/** The settings tab, then its "my prizes" row; waits for the stand-in's list. */
	private static FavoritesDiscountActivity myPrizes(Activity main, int rows) {
		main.findViewById(R.id.radio_setting).performClick();
		// the tab reopens its last page; back leads to the settings list
		while (AppDriver.tab(main) instanceof FavoritesDiscountActivity) {
			// Each back pops one page of the tab; idling the main looper lets it take effect
			// before the loop tests again.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			shadowOf(Looper.getMainLooper()).idle();
		}
		AppDriver.waitFor(() -> AppDriver.tab(main) instanceof UserSettingActivity, 5000);
		ListView settings = ((ListActivity) AppDriver.tab(main)).getListView();
		String label = main.getString(R.string.my_userprize);
		// Finds the row whose item text contains the my_userprize label, so the settings row order
		// does not matter.
		int row = 0;
		while (!String.valueOf(settings.getAdapter().getItem(row)).contains(label))
			row++;
		settings.performItemClick(settings.getChildAt(row), row, row);
		AppDriver.waitFor(() -> AppDriver.tab(main) instanceof FavoritesDiscountActivity, 5000);
		FavoritesDiscountActivity prizes = (FavoritesDiscountActivity) AppDriver.tab(main);
		// The count may match briefly on an early reply.
		AppDriver.waitFor(() -> prizes.getListAdapter().getCount() == rows, 10000);
		// the screen asks the stand-in more than once; the later replies settle
		AppDriver.waitFor(() -> false, 1000);
		// Prints the screen into the test log.
		System.out.print(AppDriver.screen(prizes));
		// Asserted after the pause, so a later reply that changed the count fails here.
		assertEquals(rows, prizes.getListAdapter().getCount());
		return prizes;
	}

	/** Clicks the prize's row (the list's first row is the pull-to-refresh header). */
	private static void clickRow(FavoritesDiscountActivity prizes, String name) {
		ListView list = prizes.getListView();
		for (int i = 0; i < prizes.getListAdapter().getCount(); i++)
			if (name.equals(((WeakHashMap<?, ?>) prizes.getListAdapter().getItem(i)).get("info"))) {
				// Adapter index i maps to list position i + 1 because of the header.
				list.performItemClick(list.getChildAt(i + 1), i + 1, i + 1);
				return;
			}
		// Reached when no item's "info" equals the name.
		throw new AssertionError(name + " not listed");
	}

	private static String texts(View v) {
		StringBuilder b = new StringBuilder();
		// Visibility is checked on each TextView only, so a visible TextView inside a hidden group
		// still counts.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The prize's detail, opened from its row, with the stand-in's merchant place shown. */
	private static NearbyDiscountDetailViewActivity detail(FavoritesDiscountActivity prizes, String name) {
		clickRow(prizes, name);
		NearbyDiscountDetailViewActivity detail = (NearbyDiscountDetailViewActivity) AppDriver.next(5000);
		assertNotNull(detail);
		// Waits up to 10 s for the merchant place block to show.
		AppDriver.waitFor(() -> detail.findViewById(R.id.LinearLayout03).getVisibility() == View.VISIBLE, 10000);
		return detail;
	}

	private static void activate(NearbyDiscountDetailViewActivity detail) {
		// Activation asks first; its dialog is found by the "24" in its text.
		detail.findViewById(R.id.discount_activation).performClick();
		AppDriver.press(dialogSaying("24"), DialogInterface.BUTTON_POSITIVE);
	}

	private static void back(NearbyDiscountDetailViewActivity detail) {
		// Back is sent straight to onKeyDown, which asks with the discount_back dialog.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.press(dialogSaying(detail.getString(R.string.discount_back)), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void myPrizesListTheUsersPrizesFromTheStandIn() {
		FavoritesDiscountActivity prizes = myPrizes(mainTabs(), 2);
		String shown = texts(prizes.getListView());
		// Both prizes and their expiry date appear in the list's text.
		assertTrue(shown, shown.contains("免费饮料券") && shown.contains("五十元代金券") && shown.contains("2099-12-31"));
	}

	@Test
	public void moreThanAPageOfPrizesComesWithTheFooter() {
		// Ten more prizes, 12 in all; the first page shows 10.
		for (int i = 3; i <= 12; i++)
			prize("礼券" + i, "功夫餐厅", "2099-12-31 23:59:59");
		FavoritesDiscountActivity prizes = myPrizes(mainTabs(), 10);
		ListView list = prizes.getListView();
		// One footer while more prizes remain.
		assertEquals(1, list.getFooterViewsCount());
		// scrolled to the end, the user taps 更多: the next page adds to the first
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// The list's own adapter counts header and footer, so its last item is the footer;
		// clicking it loads the remaining 2, and with all 12 shown the footer goes.
		assertTrue(AppDriver.waitFor(() -> prizes.getListAdapter().getCount() == 12, 10000));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void aPrizeNotificationOpensMyPrizes() {
		Activity main = mainTabs();
		// the notification of a won prize (MessageService, types 18 to 20) brings the main tabs back with this
		Intent notified = new Intent(main, MainPageTabActivity.class);
		// The extra names the page the main tabs should open.
		notified.putExtra("isintent", "FavoritesDiscountActivity");
		// onNewIntent is protected, so it is called by reflection, as the platform would deliver
		// it.
		ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, notified));
		assertTrue(AppDriver.waitFor(() -> AppDriver.tab(main) instanceof FavoritesDiscountActivity, 5000));
		FavoritesDiscountActivity prizes = (FavoritesDiscountActivity) AppDriver.tab(main);
		assertTrue(AppDriver.waitFor(() -> prizes.getListAdapter().getCount() == 2, 10000));
		// The settings radio button is checked to match the opened page.
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.radio_setting)).isChecked());
	}

	@Test
	public void deleteModeRemovesAPrizeHereAndOnTheStandIn() {
		FavoritesDiscountActivity prizes = myPrizes(mainTabs(), 2);
		Button delete = (Button) prizes.findViewById(R.id.favorites_delete);
		// Enters delete mode; the button's label switches to merchant_pay_delete2.
		delete.performClick();
		assertEquals(prizes.getString(R.string.merchant_pay_delete2), delete.getText().toString());
		clickRow(prizes, "免费饮料券");
		// In delete mode a row tap asks with a dialog naming the prize.
		AppDriver.press(dialogSaying("免费饮料券"), DialogInterface.BUTTON_POSITIVE);
		// The row goes at once, before the backend confirms.
		assertEquals(1, prizes.getListAdapter().getCount());
		assertFalse(texts(prizes.getListView()).contains("免费饮料券"));
		assertTrue(AppDriver.waitFor(() -> !held(drink), 5000));
		// Only the chosen prize is deleted.
		assertTrue(held(voucher));
	}

	@Test
	public void anExpiredPrizeIsSweptWithADialogWhenMyPrizesOpenAgain() {
		// Expired in 2013, so due for the sweep.
		Map<String, String> old = prize("过期礼券", "功夫餐厅", "2013-01-31 23:59:59");
		Activity main = mainTabs();
		// The first opening still lists all 3.
		myPrizes(main, 3);
		FavoritesDiscountActivity again = myPrizes(main, 2);
		// Called for its check that a dialog names the expired prize.
		dialogSaying("过期礼券");
		assertFalse(texts(again.getListView()).contains("过期礼券"));
		assertTrue(AppDriver.waitFor(() -> !held(old), 5000));
		assertTrue(held(drink));
	}

	@Test
	public void activatingAPrizeCountsDownShowsTheBarcodeAndBackUsesItUp() {
		FavoritesDiscountActivity prizes = myPrizes(mainTabs(), 2);
		NearbyDiscountDetailViewActivity detail = detail(prizes, "免费饮料券");
		System.out.print(AppDriver.screen(detail));
		String shown = texts(detail.getWindow().getDecorView());
		// The merchant name and the address label show.
		assertTrue(shown, shown.contains("功夫餐厅") && shown.contains(detail.getString(R.string.mer_address)));
		activate(detail);
		TextView countdown = (TextView) detail.findViewById(R.id.discount_card_time);
		// The countdown starts just under a day, reading 23:59 and seconds within 3 s.
		assertTrue(AppDriver.waitFor(() -> countdown.getText().toString().startsWith("23:59:"), 3000));
		// Activation can't be repeated.
		assertFalse(detail.findViewById(R.id.discount_activation).isEnabled());
		// The barcode image is cached under external storage, named by the upid followed by "1".
		File barcode = new File(Environment.getExternalStorageDirectory(), ".dwcache/prize/backBit" + drink.get("upid") + "1.png");
		assertTrue(AppDriver.waitFor(barcode::exists, 5000));
		// The prize's code shows after the discount_card label.
		assertTrue(detail.getString(R.string.discount_card) + drink.get("code"),
				texts(detail.getWindow().getDecorView()).contains(detail.getString(R.string.discount_card) + drink.get("code")));
		back(detail);
		assertTrue(detail.isFinishing());
		// Back finishes with RESULT_CANCELED and the prize's upid in the result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
		assertEquals(drink.get("upid"), shadowOf(detail).getResultIntent().getStringExtra("upid"));
		// The used prize leaves the backend.
		assertTrue(AppDriver.waitFor(() -> !held(drink), 5000));
	}

	@Test
	public void aReopenedActivatedPrizeKeepsItsCountdown() {
		Activity main = mainTabs();
		NearbyDiscountDetailViewActivity detail = detail(myPrizes(main, 2), "免费饮料券");
		activate(detail);
		// The activation time is stored per user name and upid.
		String name = new CurrentUserDBHelper(detail, DWConstants.CURRENT_USER, null, DWConstants.SQLLite_VERSION).getCurrentUserName();
		assertFalse(new UserPrizeActivationTimeDBHelper(detail, DWConstants.USERPRIZEACTIVATIONTIME, null, DWConstants.SQLLite_VERSION)
				.loadAll(name, drink.get("upid")).isEmpty());
		NearbyDiscountDetailViewActivity again = detail(myPrizes(main, 2), "免费饮料券");
		assertFalse(again.findViewById(R.id.discount_activation).isEnabled());
		TextView countdown = (TextView) again.findViewById(R.id.discount_card_time);
		// The countdown resumes from the stored time instead of starting over, so it still reads
		// near 23:59.
		assertTrue(AppDriver.waitFor(() -> countdown.getText().toString().startsWith("23:59:"), 3000));
	}

	@Test
	public void aPrizeActivatedMoreThanADayAgoHasNoTimeLeft() {
		FavoritesDiscountActivity prizes = myPrizes(mainTabs(), 2);
		String name = AppDriver.currentUser().getCurrentUserName();
		// 25 × 3600 × 1000 = 90,000,000 ms, 25 hours before now, in the format the helper stores.
		String dayAndHourAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L));
		// Written straight to the local table, without activating through the screen.
		new UserPrizeActivationTimeDBHelper(prizes, DWConstants.USERPRIZEACTIVATIONTIME, null, DWConstants.SQLLite_VERSION)
				.save(name, drink.get("upid"), dayAndHourAgo);
		NearbyDiscountDetailViewActivity detail = detail(prizes, "免费饮料券");
		TextView countdown = (TextView) detail.findViewById(R.id.discount_card_time);
		// Past a day the countdown reads zero; its text is the failure message.
		assertTrue(countdown.getText().toString(), AppDriver.waitFor(() -> "00:00:00".equals(countdown.getText().toString()), 3000));
	}

	@Test
	public void aPrizeNotStoredHereClosesItsDetailWhenTheReplyCantBeShown() {
		mainTabs();
		// Opened directly, with no local copy saved.
		Activity detail = AppDriver.start(NearbyDiscountDetailViewActivity.class,
				new Intent().putExtra("upid", drink.get("upid")).putExtra("type", "0"));
		// The detail closes itself within 10 s.
		assertTrue(AppDriver.waitFor(detail::isFinishing, 10000));
	}

	@Test
	public void aUsedUpPrizeThatCantBeSentIsDeletedOnTheNextRefresh() {
		NearbyDiscountDetailViewActivity detail = detail(myPrizes(mainTabs(), 2), "免费饮料券");
		activate(detail);
		// Disconnected so back cannot tell the server.
		XMPPClient.disconnect();
		back(detail);
		// The local helper marks the prize for deletion later.
		assertTrue(new ZkungfuAwardDBHelper(detail, "ZkungfuAwardDBHelper", null, DWConstants.SQLLite_VERSION).ismustDelete(drink.get("upid")));
		// The backend still holds it.
		assertTrue(held(drink));
		// mainTabs runs the splash again, which signs in anew; the list shows 1.
		FavoritesDiscountActivity prizes = myPrizes(mainTabs(), 1);
		assertFalse(texts(prizes.getListView()).contains("免费饮料券"));
		// The marked prize is then deleted from the backend.
		assertTrue(AppDriver.waitFor(() -> !held(drink), 5000));
	}

	@Test
	public void giftComplainAndAddressOpenTheirScreens() {
		FavoritesDiscountActivity prizes = myPrizes(mainTabs(), 2);
		NearbyDiscountDetailViewActivity detail = detail(prizes, "五十元代金券");
		detail.findViewById(R.id.discount_deliver).performClick();
		Activity gift = AppDriver.next(5000);
		assertEquals(UserRostersTabBarActivity.class, gift.getClass());
		// Deliver opens the contacts tabs with type "8", the prize's upid and the user's uid.
		assertEquals("8", gift.getIntent().getStringExtra("type"));
		assertEquals(voucher.get("upid"), gift.getIntent().getStringExtra("upid"));
		assertEquals(user.get("uid"), gift.getIntent().getStringExtra("uid"));
		detail.findViewById(R.id.discount_feedback).performClick();
		Activity complain = AppDriver.next(5000);
		assertEquals(FeedBackActivity.class, complain.getClass());
		// The complaint screen gets the prize name as "msn".
		assertEquals("五十元代金券", complain.getIntent().getStringExtra("msn"));
		detail.findViewById(R.id.discount_add).performClick();
		Activity address = AppDriver.next(5000);
		assertEquals(AddressActivity.class, address.getClass());
		System.out.print(AppDriver.screen(address));
		// The address screen shows the merchant location copied into the prize.
		assertTrue(texts(address.getWindow().getDecorView()).contains(voucher.get("location")));
		// The latitude passed on is 22.54, to within 0.001.
		assertEquals(22.54, address.getIntent().getDoubleExtra("latitude", 0), 0.001);
	}
}
