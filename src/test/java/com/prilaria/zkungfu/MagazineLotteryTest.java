/*
 * Drives the app end to end under Robolectric against the Backend's in-memory store. Each test
 * signs in a fresh account holding the house card, starts from the splash screen, and waits for
 * the main tabs and the XMPP login. It then opens the house card's 活动 module and follows one of
 * its rows. The magazine tests page through a gallery and check each page's panel text and cached
 * image; the lottery tests fix the wheel's Random by reflection so a draw's outcome is known; the
 * banner tests swipe the promotion view. click, find, texts, openModule and freshProcess come from
 * MerchantsTest, and tearDown resets process-wide statics so one test does not leak into the next.
 */
package com.prilaria.zkungfu;

import static com.prilaria.zkungfu.MerchantsTest.openModule;
import static com.prilaria.zkungfu.MerchantsTest.click;
import static com.prilaria.zkungfu.MerchantsTest.find;
import static com.prilaria.zkungfu.MerchantsTest.freshProcess;
import static com.prilaria.zkungfu.MerchantsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.prilaria.zkungfu.activity.FavoritesDiscountActivity;
import com.prilaria.zkungfu.activity.LuckWheelActivity;
import com.prilaria.zkungfu.activity.MagazineActicity;
import com.prilaria.zkungfu.activity.MagazineDetailViewActivity;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.MyVipActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.SplashActivity;
import com.prilaria.zkungfu.activity.ThirdpartyVipImageActivity;
import com.prilaria.zkungfu.activity.UserSettingActivity;
import com.prilaria.zkungfu.activity.UserVIPImageActivity;
import com.prilaria.zkungfu.activity.db.helper.LottoryNumberDBHelper;
import com.prilaria.zkungfu.model.LotteryNumber;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.PicUtil;
import com.prilaria.zkungfu.util.SetUrlXmlUtil;
import com.prilaria.zkungfu.xmpp.XMPPClient;

import standin.Backend;
import standin.Store;

/**
 * A card's magazines (the house card opens the newest, another card lists them), the lottery wheel
 * of the house card, and the promotion banner of the house card's 活动 page.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineLotteryTest {

	/**
	 * Backend store the app's requests read and write; tests add rows to it and look up what the
	 * app wrote back, such as a won prize.
	 */
	private Store store;
	/**
	 * The record signIn created; its uid feeds the card number, the username and the store
	 * lookups.
	 */
	private Map<String, String> user;
	/**
	 * Set by houseCardEvents, and so also by wheel(); theWheelDrawsAPrizeThatShowsInMyPrizes uses
	 * it after the draw to switch to the settings tab.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		// Driver state is reset before the backend starts, so nothing left by the previous test
		// reaches this one's screens.
		AppDriver.reset();
		store = Backend.start().store;
	}

	@After
	public void tearDown() {
		// replies still on their way to this test's screens must not reach the next test's, which
		// starts as a new process would
		AppDriver.waitFor(() -> false, 500);
		// Closed only after the pause, so replies already in flight are delivered first;
		// freshProcess then resets the static sign-in flags, the same way MerchantsTest's tearDown
		// does.
		XMPPClient.disconnect();
		freshProcess();
	}

	/**
	 * An account of this test's own, stored as the signed-in user, holding the house card (vid 1,
	 * 功夫餐厅) in the given state.
	 */
	private void signIn(String houseCardState) {
		// The username carries the store's next uid, so each test gets an account no other test
		// has used.
		String name = "wheel" + store.nextId("user", "uid");
		user = store.add("user", "uid", Store.rec("username", name, "password", "pw9", "name", name));
		card("1", "功夫餐厅会员卡", "1", "功夫餐厅", houseCardState, "/config/vip_1.xml");
		// Stored before the splash screen starts, so the main tabs open for this account.
		AppDriver.storeSignedIn(name, Integer.valueOf(user.get("uid")), "pw9");
	}

	/**
	 * Adds a userVip row for the signed-in user, copying place and phone fields from the merchant
	 * record with the given mcid. The card number is vid, then 9, then the uid: vid 1 and uid 12
	 * give 1912, which houseCardEvents looks for after 卡号：. The state goes into recStatus; with A
	 * the 活动 module lists the lottery row, with D it does not (aCardAwaitingAuditHasNoLotteryRow).
	 */
	private void card(String vid, String vname, String mcid, String mname, String state, String xml) {
		Map<String, String> m = store.find("merchant", "mcid", mcid);
		String number = vid + "9" + user.get("uid");
		store.add("userVip", "uvid", Store.rec("uid", user.get("uid"), "vid", vid, "vname", vname, "vnumber", number, "mcid", mcid,
				"mname", mname, "cid", m.get("cid"), "aid", mcid, "imageSrc", "/static/merchantvip/" + vid + ".png",
				"location", m.get("location"), "latitude", m.get("latitude"), "longitude", m.get("longitude"),
				"relationmobile", m.get("relationmobile"), "balance", "0", "integral", "10", "starttime", "2013-01-01",
				"endtime", "2099-12-31", "recStatus", state, "barCode", number, "barCodeType", "1", "vcardtype", "1:1", "vway", "0",
				"share", "0", "description", "会员优惠", "vipxml", xml));
	}

	/**
	 * Returns the first screen after the splash, which must be the main tabs, and also waits up to
	 * 15 s for the XMPP connection to be authenticated.
	 */
	private static Activity mainTabs() {
		AppDriver.start(SplashActivity.class, new Intent());
		Activity main = AppDriver.next(30000);
		assertEquals(MainPageTabActivity.class, main.getClass());
		assertTrue(AppDriver.waitFor(() -> XMPPClient.connection != null && XMPPClient.connection.isAuthenticated(), 15000));
		return main;
	}

	/** The main tabs with the user's house card shown, then its 活动 page. */
	private Activity houseCardEvents() {
		main = mainTabs();
		// Waits until the house card tab shows this account's card number, so the card from the
		// store has been drawn, not just the tab.
		assertTrue(AppDriver.waitFor(() -> AppDriver.tab(main) instanceof ThirdpartyVipImageActivity
				&& find(main.getWindow().getDecorView(), "卡号：19" + user.get("uid")) != null, 15000));
		// the tab asks for the card more than once; the later replies redraw it
		AppDriver.waitFor(() -> false, 1000);
		// 门店 is a row of the card's own template; openModule retries until it shows.
		openModule(main, "活动", "门店");
		System.out.print(AppDriver.screen(main));
		return main;
	}

	/** An image the app fetched over HTTP, in its cache (PicUtil's). */
	private static File cached(String path) {
		// Resolves the path under PicUtil's .dwcache directory of the application, where fetched
		// images are saved; the tests poll exists() to know a fetch has finished.
		return new File(PicUtil.makeDirs(RuntimeEnvironment.getApplication(), ".dwcache/"), path);
	}

	// ---- magazines ----

	/** 功夫餐厅's magazine, page by page: each page's text panel and its image fetched over HTTP. */
	private static void readPages(MagazineDetailViewActivity magazine) {
		// The detail screen receives the magazine XML's full URL as its xml extra; both entry
		// paths must pass the same one.
		assertEquals("http://images.example/image/config/magazine_2.xml", magazine.getIntent().getStringExtra("xml"));
		// the first page's panel is at the bottom, behind its 详情 button (the content before it has no image, so no page)
		assertTrue(AppDriver.waitFor(() -> magazine.findViewById(R.id.btn_bottom).isShown(), 5000));
		magazine.findViewById(R.id.btn_bottom).performClick();
		assertEquals("春季菜单\n春笋、荠菜等时令菜上市。\n", texts(magazine.findViewById(R.id.linear_bottom)));
		// The first page's image counts as fetched once its file is in the cache; the second
		// page's file is checked the same way below.
		assertTrue(AppDriver.waitFor(() -> cached("magazine/2_1.png").exists(), 5000));
		System.out.print(AppDriver.screen(magazine));
		Gallery pages = (Gallery) magazine.findViewById(R.id.vip_gallery);
		assertEquals(2, pages.getAdapter().getCount());
		// the screen fetches the magazine's XML again when its first read finds the file not yet written,
		// and each fetch that ends resets the gallery to the first page: a reader turns the page after them
		assertTrue(AppDriver.waitFor(() -> Thread.getAllStackTraces().values().stream()
				.noneMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(SetUrlXmlUtil.class.getName()))), 5000));
		AppDriver.waitFor(() -> false, 200);
		pages.setSelection(1);
		// the second page's panel is on the left
		assertTrue(AppDriver.waitFor(() -> magazine.findViewById(R.id.btn_left).isShown(), 5000));
		// Turning the page swaps the panels: the bottom one hides while the left one shows.
		assertFalse(magazine.findViewById(R.id.linear_bottom).isShown());
		magazine.findViewById(R.id.btn_left).performClick();
		assertEquals("午市套餐\n周一至周五午市套餐半价。\n", texts(magazine.findViewById(R.id.linear_left)));
		assertTrue(AppDriver.waitFor(() -> cached("magazine/2_2.png").exists(), 5000));
	}

	@Test
	public void theHouseCardsMagazineRowOpensItsMagazine() {
		signIn("A");
		Activity main = houseCardEvents();
		click(main, "商家杂志");
		readPages((MagazineDetailViewActivity) AppDriver.next(5000));
	}

	@Test
	public void aCardsMagazineRowListsTheMerchantsMagazines() {
		signIn("A");
		Activity main = mainTabs();
		// From My cards the card's row opens UserVIPImageActivity, a different page from the house
		// card tab.
		main.findViewById(R.id.radio_myvip).performClick();
		AppDriver.waitFor(() -> AppDriver.tab(main) instanceof MyVipActivity, 5000);
		ListView list = ((MyVipActivity) AppDriver.tab(main)).getListView();
		// the house card tab keeps the user's card among my cards
		assertTrue(AppDriver.waitFor(() -> indexOf(list, "vname", "功夫餐厅会员卡") > 0, 10000));
		int row = indexOf(list, "vname", "功夫餐厅会员卡");
		// The position doubles as the id; position 0 is the list header, which is why the wait
		// above asks for an index above 0.
		list.performItemClick(list.getChildAt(row), row, row);
		UserVIPImageActivity card = (UserVIPImageActivity) AppDriver.next(5000);
		// On the card page, the 活动 module is opened until its 商家杂志 row shows, and that row is then
		// tapped.
		openModule(card, "活动", "商家杂志");
		click(card, "商家杂志");
		MagazineActicity magazines = (MagazineActicity) AppDriver.next(5000);
		ListView shelf = magazines.getListView();
		assertTrue(AppDriver.waitFor(() -> indexOf(shelf, "name", "功夫餐厅春季菜单") > 0, 10000));
		System.out.print(AppDriver.screen(magazines));
		// The list holds only this merchant's magazines: another merchant's magazine in the store
		// is absent.
		assertEquals(-1, indexOf(shelf, "name", "惠享百货新春特刊"));
		row = indexOf(shelf, "name", "功夫餐厅春季菜单");
		shelf.performItemClick(shelf.getChildAt(row), row, row);
		readPages((MagazineDetailViewActivity) AppDriver.next(5000));
	}

	/** The row (after the list's header) whose map holds the value, or -1. */
	private static int indexOf(ListView list, String key, String value) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof WeakHashMap && value.equals(((WeakHashMap<?, ?>) list.getAdapter().getItem(i)).get(key)))
				return i;
		return -1;
	}

	// ---- lottery ----

	/** The wheel stops on the last cell (the prize) or the first (try again). */
	private static void stopOn(LuckWheelActivity wheel, boolean prize) {
		// Replaces the wheel's private random field by reflection. Only draws made after this use
		// the subclass, so it must be called once the wheel screen exists and before the draw
		// button is pressed.
		ReflectionHelpers.setField(wheel, "random", new Random() {
			@Override
			public int nextInt(int bound) {
				// For a bound of 8 this returns 7 when a prize is wanted and 0 otherwise, on every
				// call.
				return prize ? bound - 1 : 0;
			}
		});
	}

	/**
	 * Opens the wheel from the house card's 活动 row and waits until its grid lists a prize, so the
	 * grid is filled before any draw.
	 */
	private LuckWheelActivity wheel() {
		Activity main = houseCardEvents();
		click(main, "幸运抽奖");
		LuckWheelActivity wheel = (LuckWheelActivity) AppDriver.next(5000);
		assertNotNull(wheel);
		assertTrue(AppDriver.waitFor(() -> texts(wheel.findViewById(R.id.luck_wheel_grid)).contains("免费饮料券"), 10000));
		System.out.print(AppDriver.screen(wheel));
		return wheel;
	}

	@Test
	public void theWheelDrawsAPrizeThatShowsInMyPrizes() {
		signIn("A");
		LuckWheelActivity wheel = wheel();
		// A fresh account starts with three draws for the day.
		assertEquals(wheel.getString(R.string.luck_wheel_times, 3), ((TextView) wheel.findViewById(R.id.luck_wheel_times)).getText().toString());
		stopOn(wheel, true);
		wheel.findViewById(R.id.luck_wheel_draw).performClick();
		String won = wheel.getString(R.string.luck_wheel_won, "免费饮料券");
		// One prize draw shows the won toast, lowers the count to 2, adds the prize to the records
		// text and writes a userPrize row to the backend store.
		assertTrue(AppDriver.toastShown(won));
		assertEquals(wheel.getString(R.string.luck_wheel_times, 2), ((TextView) wheel.findViewById(R.id.luck_wheel_times)).getText().toString());
		assertTrue(((TextView) wheel.findViewById(R.id.luck_wheel_records)).getText().toString().contains("任意饮料一杯"));
		assertNotNull(store.find("userPrize", "uid", user.get("uid"), "name", "免费饮料券"));

		// my prizes, from the settings tab, has it
		main.findViewById(R.id.radio_setting).performClick();
		AppDriver.waitFor(() -> AppDriver.tab(main) instanceof UserSettingActivity, 5000);
		// The my prizes row is found by scanning each item's string form for its label; its
		// position is also passed as the id.
		ListView settings = ((ListActivity) AppDriver.tab(main)).getListView();
		int row = 0;
		while (!String.valueOf(settings.getAdapter().getItem(row)).contains(main.getString(R.string.my_userprize)))
			row++;
		settings.performItemClick(settings.getChildAt(row), row, row);
		// My prizes opens inside the main tabs rather than as a new activity, so it is read with
		// AppDriver.tab.
		AppDriver.waitFor(() -> AppDriver.tab(main) instanceof FavoritesDiscountActivity, 5000);
		FavoritesDiscountActivity prizes = (FavoritesDiscountActivity) AppDriver.tab(main);
		assertTrue(AppDriver.waitFor(() -> texts(prizes.getListView()).contains("免费饮料券"), 10000));
		System.out.print(AppDriver.screen(prizes));
	}

	@Test
	public void theWheelAllowsThreeDrawsADay() {
		signIn("A");
		LuckWheelActivity wheel = wheel();
		stopOn(wheel, false);
		// Three draws, each stopped on the try-again cell; i only counts them.
		for (int i = 2; i >= 0; i--) {
			wheel.findViewById(R.id.luck_wheel_draw).performClick();
			assertEquals("感谢参与，再来一次吧", ShadowToast.getTextOfLatestToast());
		}
		// After the third draw, the count text becomes the no-draws message.
		assertEquals(wheel.getString(R.string.luck_wheel_no_times), ((TextView) wheel.findViewById(R.id.luck_wheel_times)).getText().toString());
		wheel.findViewById(R.id.luck_wheel_draw).performClick();
		// A fourth press only shows that message as a toast.
		assertEquals(wheel.getString(R.string.luck_wheel_no_times), ShadowToast.getTextOfLatestToast());
		// Try-again draws store no prize.
		assertEquals(null, store.find("userPrize", "uid", user.get("uid")));
	}

	@Test
	public void aLotterySettingThatDoesNotAllowTheWheelOffersTheUpdate() {
		signIn("A");
		// A lottery setting stored on the phone before the app starts; with it, the 幸运抽奖 row asks
		// for an update instead of opening the wheel.
		LotteryNumber setting = new LotteryNumber();
		setting.setClient_num("3");
		setting.setWin_client("0");
		// Written through the app's own helper into its lottery table, at the app's database
		// version, so the app reads it like its own data.
		new LottoryNumberDBHelper(RuntimeEnvironment.getApplication(), "lotteryNumberDBHelper", null, DWConstants.SQLLite_VERSION)
				.addLottery(setting, "lottery");
		Activity main = houseCardEvents();
		click(main, "幸运抽奖");
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(update);
		assertEquals("更新版本才能进入抽奖页面，是否更新？", shadowOf(update).getMessage().toString());
		// Nothing was started: the dialog takes the wheel's place.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aCardAwaitingAuditHasNoLotteryRow() {
		// With state D the card page still renders, but without the lottery row.
		signIn("D");
		Activity main = mainTabs();
		assertTrue(AppDriver.waitFor(() -> AppDriver.tab(main) instanceof ThirdpartyVipImageActivity
				&& find(main.getWindow().getDecorView(), "刷新") != null && find(main.getWindow().getDecorView(), "活动") != null, 15000));
		// The same pause as in houseCardEvents, so the card's later replies have redrawn the page
		// before the module is opened.
		AppDriver.waitFor(() -> false, 1000);
		openModule(main, "活动", "门店");
		assertEquals(null, find(main.getWindow().getDecorView(), "幸运抽奖"));
	}

	// ---- promotion banner ----

	@Test
	public void theEventsPageShowsTheMerchantsPromotionsAndASwipeTurnsThem() {
		signIn("A");
		// A second promotion for merchant 1 gives the banner two promotions to turn between. The
		// finally block removes it, because aSinglePromotionDoesNotTurn expects only the seed's
		// one promotion.
		Map<String, String> second = store.add("promotion", "mpid", Store.rec("mcid", "1", "mname", "功夫餐厅", "productName", "晚市八折",
				"description", "晚市全单八折", "imagesrc", "/static/promotion/2.png", "location", "深圳市福田区深南大道1号",
				"relationmobile", "0755-10000001", "scope", "全部门店", "starttime", "2013-01-01 00:00:00", "endtime", "2099-12-31 23:59:59"));
		try {
			Activity main = houseCardEvents();
			View banner = AppDriver.tab(main).findViewById(R.id.promotion_show_layout);
			assertTrue(AppDriver.waitFor(() -> banner.isShown() && texts(banner).contains("周一至周五午市套餐半价"), 10000));
			assertTrue(AppDriver.waitFor(() -> cached("promotion/1.png").exists(), 5000));
			// With more than one promotion the right arrow shows; with one it is GONE, as the next
			// test checks.
			assertEquals(View.VISIBLE, AppDriver.tab(main).findViewById(R.id.crossright).getVisibility());
			// Right to left (200 to 100) turns to the next promotion; left to right (100 to 200)
			// turns back, and the first promotion then shows in the previous panel.
			swipe(banner, 200, 100);
			assertTrue(AppDriver.waitFor(() -> texts(AppDriver.tab(main).findViewById(R.id.promotion_shows)).contains("晚市全单八折"), 3000));
			assertTrue(AppDriver.waitFor(() -> cached("promotion/2.png").exists(), 5000));
			swipe(banner, 100, 200);
			assertTrue(AppDriver.waitFor(() -> texts(AppDriver.tab(main).findViewById(R.id.promotion_shows_pre)).contains("周一至周五午市套餐半价"), 3000));
		} finally {
			store.delete("promotion", "mpid", second.get("mpid"));
		}
	}

	@Test
	public void aSinglePromotionDoesNotTurn() {
		signIn("A");
		Activity main = houseCardEvents();
		View banner = AppDriver.tab(main).findViewById(R.id.promotion_show_layout);
		assertTrue(AppDriver.waitFor(() -> banner.isShown() && texts(banner).contains("周一至周五午市套餐半价"), 10000));
		// With only the seed promotion there is no arrow, and a swipe leaves the banner where it
		// is.
		assertEquals(View.GONE, AppDriver.tab(main).findViewById(R.id.crossright).getVisibility());
		swipe(banner, 200, 100);
		// The pause lets any turn happen before the text is checked.
		AppDriver.waitFor(() -> false, 1000);
		assertFalse(texts(banner).contains("晚市"));
		assertTrue(texts(AppDriver.tab(main).findViewById(R.id.promotion_shows_pre)).contains("周一至周五午市套餐半价"));
	}

	/** A finger down at x1 and up at x2 on the banner. */
	private static void swipe(View banner, float x1, float x2) {
		// Both events share one down time; the up comes 100 ms later at the same y of 20, so only
		// x differs. Idling the main looper afterwards runs whatever the banner posted in
		// response.
		long t = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 20, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, 20, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
