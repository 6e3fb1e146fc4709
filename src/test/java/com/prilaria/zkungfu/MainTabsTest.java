/*
 * Exercises MainPageTabActivity's tab host. Each test signs in as the stored account test1 through
 * the splash screen. It then drives the tabs with the radio buttons, with broadcasts whose action
 * names the page, with Back key events, or with a new intent carrying an isintent extra.
 * assertPage is the common check: the flipper's current page must be an instance of the wanted
 * class, and its window must be the view on show. tapFirstRow turns a list row's tap intent into
 * another broadcast, so a page that needs extras opens with the data a real tap gives.
 */
package com.prilaria.zkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.prilaria.zkungfu.activity.AboutUSActivity;
import com.prilaria.zkungfu.activity.AddressActivity;
import com.prilaria.zkungfu.activity.FavoritesDiscountActivity;
import com.prilaria.zkungfu.activity.FeedBackActivity;
import com.prilaria.zkungfu.activity.FriendRecommendActivity;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.MerchantVIPImageActivity;
import com.prilaria.zkungfu.activity.MyMerchantDiscountListActivity;
import com.prilaria.zkungfu.activity.MyVipActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.SplashActivity;
import com.prilaria.zkungfu.activity.ThirdpartyVipImageActivity;
import com.prilaria.zkungfu.activity.UserInfoActivity;
import com.prilaria.zkungfu.activity.UserRosterChatActivity;
import com.prilaria.zkungfu.activity.UserRostersTabBarActivity;
import com.prilaria.zkungfu.activity.UserSettingActivity;
import com.prilaria.zkungfu.activity.setting.ChangePWDActivity;

/** The main tabs: the three tabs, the inner pages their broadcasts open, Back, a notification's page. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	/** The main tabs as the start opens them for the stored account test1. */
	private static MainPageTabActivity mainTabs() {
		// Stored before start, because the splash screen runs at once and signs in as test1 with
		// uid 1.
		AppDriver.storeSignedIn("test1", 1, "123456");
		AppDriver.start(SplashActivity.class, new Intent());
		Activity main = AppDriver.next(30000);
		assertNotNull("no screen after the splash", main);
		assertEquals(MainPageTabActivity.class, main.getClass());
		// the house card tab's re-logins done, as a user looking at it finds them
		AppDriver.waitFor(() -> AppDriver.tab(main) != null && AppDriver.online(), 15000);
		return (MainPageTabActivity) main;
	}

	/** The page now in the flipper is one of cls, shown by its window. */
	private static void assertPage(MainPageTabActivity main, Class<?> cls) {
		// Waits up to 5 s for the class; if it never comes, the asserts below fail with a clear
		// class mismatch.
		AppDriver.waitFor(() -> AppDriver.tab(main) != null && AppDriver.tab(main).getClass() == cls, 5000);
		Activity page = AppDriver.tab(main);
		assertEquals(cls, page.getClass());
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.tab_content);
		// The page's decor view must be the flipper's current child, so a page that was built but
		// is flipped out of sight fails here.
		assertEquals(page.getWindow().getDecorView(), flipper.getCurrentView());
	}

	private static void broadcast(Intent intent) {
		// The action alone selects the page; for example AboutUSActivity brings AboutUSActivity
		// into the flipper.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	/** Opens a list page, waits for its first row and taps it; returns the intent the tap starts. */
	private static Intent tapFirstRow(MainPageTabActivity main, String listPage) {
		// the pages opened before may have started a re-login, which drops the list's request
		AppDriver.waitFor(AppDriver::online, 15000);
		broadcast(new Intent(listPage));
		// A count above 1 means a data row past the header at position 0 has arrived.
		AppDriver.waitFor(() -> AppDriver.tab(main) instanceof ListActivity && ((ListActivity) AppDriver.tab(main)).getListView().getCount() > 1, 20000);
		assertEquals(listPage, AppDriver.tab(main).getClass().getSimpleName());
		ListView list = ((ListActivity) AppDriver.tab(main)).getListView();
		// Lays out the list's children, so getChildAt(1) returns a view to tap.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// The shadow application records the intent the tap started instead of running it, so its
		// extras can be sent again as a broadcast.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(listPage + " started nothing", started);
		return started;
	}

	private static Intent withTheExtrasOf(Intent tapped, String action) {
		// Copies the tapped row's extras onto a broadcast with the given action, so the page opens
		// with the same data a tap gives.
		return new Intent(action).putExtras(tapped.getExtras());
	}

	/** The dialog shown with that message (others may come after it), waited for. */
	private static AlertDialog dialogSaying(String message) {
		// A one-element array lets the lambda hand the dialog out, because a lambda can only
		// capture effectively final locals.
		AlertDialog[] found = new AlertDialog[1];
		// Searches every shown dialog, not just the latest, for an exact message match; returns
		// null if none shows within 5 s.
		AppDriver.waitFor(() -> (found[0] = (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				.findFirst().orElse(null)) != null, 5000);
		return found[0];
	}

	private static void back(MainPageTabActivity main) {
		// Both the down and the up of the key press are sent, as a real Back press gives.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void theThreeTabsOpenTheHouseCardMyCardsAndSettings() {
		MainPageTabActivity main = mainTabs();
		System.out.print(AppDriver.screen(main));
		assertPage(main, ThirdpartyVipImageActivity.class);
		main.findViewById(R.id.radio_myvip).performClick();
		assertPage(main, MyVipActivity.class);
		System.out.print(AppDriver.screen(main));
		main.findViewById(R.id.radio_setting).performClick();
		assertPage(main, UserSettingActivity.class);
		System.out.print(AppDriver.screen(main));
		main.findViewById(R.id.radio_zkungfu).performClick();
		assertPage(main, ThirdpartyVipImageActivity.class);
	}

	@Test
	public void eachBroadcastOpensItsInnerPage() {
		MainPageTabActivity main = mainTabs();
		// Each pair is a broadcast action and the page class it must bring forward; settings_tab
		// and merchant_tab name tabs, and the other actions name pages.
		Object[][] pages = {
				{ "settings_tab", UserSettingActivity.class },
				{ "MyMerchantDiscountListActivity", MyMerchantDiscountListActivity.class },
				{ "AddressActivity", AddressActivity.class },
				{ "UserRostersTabBarActivity", UserRostersTabBarActivity.class },
				{ "FeedBackActivity", FeedBackActivity.class },
				{ "AboutUSActivity", AboutUSActivity.class },
				{ "ChangePWDActivity", ChangePWDActivity.class },
				{ "FriendRecommendActivity", FriendRecommendActivity.class },
				{ "UserInfoActivity", UserInfoActivity.class },
				{ "FavoritesDiscountActivity", FavoritesDiscountActivity.class },
				{ "MyVipActivity", MyVipActivity.class },
				{ "merchant_tab", ThirdpartyVipImageActivity.class } };
		for (Object[] p : pages) {
			broadcast(new Intent((String) p[0]));
			assertPage(main, (Class<?>) p[1]);
		}
		// the offers list, then an offer's card page with what a tap on the list gives; a chat, with
		// its contact.
		// (UserVIPImageActivity needs a card from My cards, whose list stays empty here.)
		broadcast(withTheExtrasOf(tapFirstRow(main, "MerchantVIPActivity"), "MerchantVIPImageActivity"));
		assertPage(main, MerchantVIPImageActivity.class);
		// A chat page takes the contact's username as an extra.
		broadcast(new Intent("UserRosterChatActivity").putExtra("username", "friend01"));
		assertPage(main, UserRosterChatActivity.class);
	}

	@Test
	public void backWalksTheTabsHistoryThenAsksToExit() {
		MainPageTabActivity main = mainTabs();
		main.findViewById(R.id.radio_setting).performClick();
		assertPage(main, UserSettingActivity.class);
		// the settings menu's about item
		broadcast(new Intent("AboutUSActivity"));
		assertPage(main, AboutUSActivity.class);
		back(main);
		assertPage(main, UserSettingActivity.class);
		back(main);
		// Back on the tab's first page asks the exit question instead of leaving.
		AlertDialog exit = dialogSaying(main.getString(R.string.exit_q));
		assertNotNull("no exit question", exit);
		// The negative answer keeps the app on the page it was on.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertPage(main, UserSettingActivity.class);
	}

	@Test
	public void aNotificationsPageOpensInItsTab() {
		MainPageTabActivity main = mainTabs();
		// Delivered to the running main tabs through Instrumentation as a new intent; the isintent
		// extra names the page to show.
		Intent notified = new Intent(RuntimeEnvironment.getApplication(), MainPageTabActivity.class);
		notified.putExtra("isintent", "MyVipActivity");
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnNewIntent(main, notified);
		assertPage(main, MyVipActivity.class);
		// The matching radio button is checked too: My cards for MyVipActivity, Settings for
		// FavoritesDiscountActivity.
		assertTrue(((RadioButton) main.findViewById(R.id.radio_myvip)).isChecked());
		notified = new Intent(RuntimeEnvironment.getApplication(), MainPageTabActivity.class);
		notified.putExtra("isintent", "FavoritesDiscountActivity");
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnNewIntent(main, notified);
		assertPage(main, FavoritesDiscountActivity.class);
		assertTrue(((RadioButton) main.findViewById(R.id.radio_setting)).isChecked());
	}
}
