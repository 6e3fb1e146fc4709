/*
 * Drives the my-cards tab end to end under Robolectric. Each test resets AppDriver and starts a
 * Backend whose store holds the server's rows. It then signs test1 in through the splash screen,
 * waits until the house card is stored and the XMPP connection is authenticated, opens the
 * my-cards tab and pulls its list down to sync. The static helpers are package-visible so other
 * tests can reuse the flow, and they poll conditions instead of sleeping. Tests check filtering,
 * search, deletion and category management through the adapter's row maps, the latest shadowed
 * dialog and toast, and the Backend store.
 */
package com.prilaria.zkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.dragonwalker.openfire.model.UserVip;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.MyVipActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.SplashActivity;
import com.prilaria.zkungfu.activity.VipClassifyManageActivity;
import com.prilaria.zkungfu.activity.db.helper.AddMyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantCategoryDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantVipDBHelper;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.xmpp.XMPPClient;

import standin.Backend;
import standin.Store;

/** My cards (the my-cards tab) and the card categories it manages. */
@RunWith(RobolectricTestRunner.class)
public class MyCardsTest {

	/**
	 * The Backend's store for this test; tests read server rows from it and add rows to it to
	 * change what the next sync returns.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		store = Backend.start().store;
		// Touch mode is set before any list exists, since pullDown relies on it for every pull in
		// the test.
		touchMode();
	}

	/** test1 stored and logged in, a card added on the phone earlier, then the my-cards tab, pulled down to sync. */
	private static MyVipActivity myCards() {
		// This card is saved only in the local add-my-vip table under test1, before the app
		// starts, so it can only reach the list from the phone; the first test expects it last,
		// after the server's cards.
		UserVip local = new UserVip();
		local.setVname("本地储值卡");
		local.setMname("楼下便利店");
		local.setImageSrc("local/card1.png");
		new AddMyVipDBHelper(RuntimeEnvironment.getApplication(), "addMyVipDBHelper", null, DWConstants.SQLLite_VERSION)
				.save(local, "test1");
		// uid 1 must match test1 as the Backend knows it.
		MyVipActivity cards = myCardsTab(mainTabs("test1", 1));
		// One pull right away; later pulls go through the same helper, which first waits for this
		// refresh to finish.
		pullDown(cards.getListView());
		return cards;
	}

	/** The user stored as logged in before (test1 is uid 1), the app started: the main tabs once logged in and settled. */
	static Activity mainTabs(String username, int uid) {
		// The password is stored too; the assertion below fails if the splash leads anywhere but
		// the main tabs.
		AppDriver.storeSignedIn(username, uid, "123456");
		AppDriver.start(SplashActivity.class, new Intent());
		// Waits up to 30 s for the activity the splash screen starts next.
		Activity main = AppDriver.next(30000);
		assertEquals(MainPageTabActivity.class, main.getClass());
		// the house card tab logs in again and fetches the house card: settled once it is stored
		MerchantVipDBHelper house = new MerchantVipDBHelper(main, DWConstants.MERCHANT_VIP, null, DWConstants.SQLLite_VERSION);
		// Both must hold: zkungfu's house card row with vid 1 is stored, and XMPPClient's shared
		// static connection exists and is authenticated; only then is the main tab handed back as
		// settled.
		AppDriver.waitFor(() -> "1".equals(house.loadByUserName("zkungfu").get("vid")) && XMPPClient.connection != null
				&& XMPPClient.connection.isAuthenticated(), 20000);
		return main;
	}

	/** The my-cards tab chosen. */
	static MyVipActivity myCardsTab(Activity main) {
		((RadioButton) main.findViewById(R.id.radio_myvip)).setChecked(true);
		// The tab switch is not immediate, so the current tab activity is polled for up to 5 s.
		AppDriver.waitFor(() -> AppDriver.tab(main) instanceof MyVipActivity, 5000);
		return (MyVipActivity) AppDriver.tab(main);
	}

	/** A phone's screen is touched, so its windows are in touch mode (the list's pull-down relies on it). */
	static void touchMode() {
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
	}

	/** The card names the list shows, in order. */
	static List<String> rows(ListActivity list) {
		return rows(list, "vname");
	}

	/**
	 * Each adapter item is cast to a Map; String.valueOf turns a missing key into the text "null"
	 * instead of throwing, so such a row still appears in the result.
	 */
	static List<String> rows(ListActivity list, String key) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getListAdapter();
		for (int i = 0; i < a.getCount(); i++)
			out.add(String.valueOf(((Map<?, ?>) a.getItem(i)).get(key)));
		return out;
	}

	/**
	 * containsAll, not equality: true once every given name is shown, in any order and with other
	 * rows around; the boolean tells whether that happened within 15 s so callers can assert it.
	 */
	static boolean waitRows(ListActivity list, String... names) {
		return AppDriver.waitFor(() -> rows(list).containsAll(Arrays.asList(names)), 15000);
	}

	static AlertDialog dialog() {
		// Returns the latest dialog shown anywhere, so it must be called right after the action
		// that opens the wanted one.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The user taps a field (the host's shadow keeps the focus) and types. */
	static void type(Activity a, EditText field, String text) {
		field.requestFocus();
		shadowOf(a).setCurrentFocus(field);
		field.setText(text);
	}

	static void categories() {
		MerchantCategoryDBHelper c = new MerchantCategoryDBHelper(RuntimeEnvironment.getApplication(), "merchantCategoryDBHelper", null,
				DWConstants.SQLLite_VERSION);
		// Waits until the category table's highest cid reaches 10; the tests rely on the fetched
		// categories up to cid 10, 10 being 其他.
		assertTrue("categories not fetched", AppDriver.waitFor(() -> c.getLastCid() >= 10, 10000));
	}

	/** Taps the row of the given card name (list positions are one ahead: the header is row 0). */
	static void tapRow(ListActivity list, String name) {
		// A name not shown gives -1 and the click lands on position 0, the header, so callers must
		// pass a shown name.
		int i = rows(list).indexOf(name);
		ListView lv = list.getListView();
		// Example: the second card has index 1 in rows, so position and id 2 are clicked.
		lv.performItemClick(null, i + 1, i + 1);
	}

	/** Once the list is no longer refreshing, a finger pulls it down from the top far enough to release it for a refresh. */
	static void pullDown(ListView lv) {
		// The header shows the idle pull label only when no refresh is running; waiting for it
		// keeps a second pull from starting while the first is still in progress.
		String idle = lv.getContext().getString(R.string.pull_to_refresh_pull_label);
		AppDriver.waitFor(() -> idle.equals(((TextView) lv.findViewById(R.id.pull_to_refresh_text)).getText().toString()), 15000);
		// All four events share the down time t and step 50 ms apart: down at y 0, moves to y 200
		// and y 1000, up at y 1000, a drag far longer than the header so the release asks for a
		// refresh.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	@Test
	public void theMyCardsTabShowsServerUploadedAndLocalCards() {
		MyVipActivity cards = myCards();
		assertTrue(waitRows(cards, "功夫餐厅会员卡", "惠享百货金卡", "街角书店会员卡"));
		// Prints the rendered screen for inspection only; it asserts nothing.
		System.out.print(AppDriver.screen(cards));
		// Exact order: the three server-side cards, then the card saved only on the phone.
		assertEquals(Arrays.asList("功夫餐厅会员卡", "惠享百货金卡", "街角书店会员卡", "本地储值卡"), rows(cards));
	}

	@Test
	public void aPullDownSyncsEveryPageOfTheServersCards() {
		MyVipActivity cards = myCards();
		assertTrue(waitRows(cards, "功夫餐厅会员卡", "惠享百货金卡"));
		// Server row uvid 1 is the template, so each copy keeps its other fields and differs only
		// in uvid (100 to 110) and name (同步卡0 to 同步卡10).
		Map<String, String> model = store.find("userVip", "uvid", "1");
		for (int i = 0; i < 11; i++) {
			Map<String, String> c = new LinkedHashMap<String, String>(model);
			c.put("uvid", String.valueOf(100 + i));
			c.put("vname", "同步卡" + i);
			store.add("userVip", "uvid", c);
		}
		pullDown(cards.getListView());
		// 13 server cards, two pages of the stand-in's list, then the uploaded and the local card
		assertTrue(waitRows(cards, "同步卡0", "同步卡10"));
		// The size also catches a page fetched twice, which would add duplicate rows.
		assertEquals(13 + 2, rows(cards).size());
	}

	@Test
	public void theCategoryFilterShowsOnlyThatCategorysCards() {
		MyVipActivity cards = myCards();
		assertTrue(waitRows(cards, "功夫餐厅会员卡", "惠享百货金卡", "街角书店会员卡"));
		// Categories are awaited before the filter opens, so its items include them.
		categories();
		cards.findViewById(R.id.vipbutton).performClick();
		// 0 all, then the categories by cid: 2 is 购物
		shadowOf(dialog()).clickOnItem(2);
		assertEquals("购物", ((Button) cards.findViewById(R.id.vipbutton)).getText().toString());
		// Only the two cards in 购物 remain; 功夫餐厅会员卡 and the local card are filtered out.
		assertEquals(Arrays.asList("惠享百货金卡", "街角书店会员卡"), rows(cards));
	}

	@Test
	public void theSearchReadsTheLocalTables() {
		MyVipActivity cards = myCards();
		assertTrue(waitRows(cards, "功夫餐厅会员卡", "惠享百货金卡", "街角书店会员卡"));
		((EditText) cards.findViewById(R.id.searchTextView1)).setText("百货");
		cards.findViewById(R.id.searchBtn1).performClick();
		assertEquals(Arrays.asList("惠享百货金卡"), rows(cards));
		((EditText) cards.findViewById(R.id.searchTextView1)).setText("没有这张卡");
		cards.findViewById(R.id.searchBtn1).performClick();
		// A search without a match empties the list and raises the not_vip toast.
		assertTrue(rows(cards).isEmpty());
		assertEquals(cards.getString(R.string.not_vip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aServerAnUploadedAndALocalCardAreDeleted() {
		MyVipActivity cards = myCards();
		assertTrue(waitRows(cards, "功夫餐厅会员卡", "惠享百货金卡", "街角书店会员卡"));
		// In delete mode a row tap asks to confirm, with the card's name as the dialog message.
		cards.findViewById(R.id.top_delete).performClick();
		// One card of each kind: from the server, uploaded, and saved only on the phone.
		for (String name : new String[] { "功夫餐厅会员卡", "街角书店会员卡", "本地储值卡" }) {
			tapRow(cards, name);
			assertEquals(name, shadowOf(dialog()).getMessage().toString());
			AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);
			assertFalse(rows(cards).contains(name));
		}
		// The deletions reach the store in the background, so both tables are polled.
		assertTrue(AppDriver.waitFor(() -> store.find("userVip", "uvid", "1") == null, 5000));
		assertTrue(AppDriver.waitFor(() -> store.find("userUploadVip", "upvid", "1") == null, 5000));
		// a pull-down fetches the cards again (with one new since): the deleted ones stay away
		Map<String, String> added = new LinkedHashMap<String, String>(store.find("userVip", "uvid", "2"));
		// uvid is blanked so the copy of row 2 does not keep uvid 2.
		added.put("uvid", "");
		added.put("vname", "新到的卡");
		store.add("userVip", "uvid", added);
		pullDown(cards.getListView());
		assertTrue(waitRows(cards, "新到的卡"));
		// Exact list: the kept card, then the new one, and no deleted card back.
		assertEquals(Arrays.asList("惠享百货金卡", "新到的卡"), rows(cards));
	}

	@Test
	public void userCategoriesAreAddedRenamedAndDeletedAndTheFilterFollows() {
		MyVipActivity cards = myCards();
		categories();
		cards.findViewById(R.id.vipbutton).performClick();
		// The filter dialog's positive button opens category management, as the next assertion
		// checks.
		AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);
		Activity manage = AppDriver.next(5000);
		assertEquals(VipClassifyManageActivity.class, manage.getClass());
		EditText name = (EditText) manage.findViewById(R.id.classify_name);
		type(manage, name, "常用");
		manage.findViewById(R.id.add_classify).performClick();
		assertEquals(manage.getString(R.string.classify_succeed), ShadowToast.getTextOfLatestToast());
		// the newest category comes first; after cid 10 a user category starts at 100
		ListView list = (ListView) manage.findViewById(R.id.vip_classify_list);
		assertEquals("常用", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
		assertEquals("100", ((Map<?, ?>) list.getAdapter().getItem(0)).get("cid"));
		// A tap on the new category opens an edit dialog holding an etname field.
		list.performItemClick(null, 0, 0);
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.etname)).setText("最常用");
		// Neutral renames here; positive deletes further down.
		AppDriver.press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(manage.getString(R.string.update_vipclassify_succeed), ShadowToast.getTextOfLatestToast());
		assertEquals("最常用", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));

		// Reopening the filter must list the renamed category.
		cards.findViewById(R.id.vipbutton).performClick();
		assertTrue(Arrays.asList(shadowOf(dialog()).getItems()).toString().contains("最常用"));
		// Negative closes the filter without choosing anything.
		AppDriver.press(dialog(), DialogInterface.BUTTON_NEGATIVE);

		list.performItemClick(null, 0, 0);
		AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(manage.getString(R.string.delete_friend_succeed), ShadowToast.getTextOfLatestToast());
		// With the user category gone, 其他 is first again.
		assertEquals("其他", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
		cards.findViewById(R.id.vipbutton).performClick();
		assertFalse(Arrays.asList(shadowOf(dialog()).getItems()).toString().contains("最常用"));
	}

	@Test
	public void aDuplicateNameIsRefusedAndASystemCategoryStays() {
		myCards();
		categories();
		// Management started directly, without going through the filter dialog.
		VipClassifyManageActivity manage = AppDriver.start(VipClassifyManageActivity.class, new Intent());
		ListView list = (ListView) manage.findViewById(R.id.vip_classify_list);
		// Counted first, so both refusals can be shown to leave the list unchanged.
		int before = list.getAdapter().getCount();
		// 购物 is already a category name, so this add is refused.
		type(manage, (EditText) manage.findViewById(R.id.classify_name), "购物");
		manage.findViewById(R.id.add_classify).performClick();
		assertEquals(manage.getString(R.string.classify_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(before, list.getAdapter().getCount());
		// 其他 is cid 10: a tap only says it is a system category
		list.performItemClick(null, 0, 0);
		assertEquals(manage.getString(R.string.system_classify), ShadowToast.getTextOfLatestToast());
		assertEquals(before, list.getAdapter().getCount());
	}
}
