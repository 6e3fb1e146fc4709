/*
 * Drives the merchant screens end to end under Robolectric. A fresh account holding the house card
 * signs in through the splash screen and the main tabs open. Each screen is then reached by a row
 * of one of the card's modules, by the settings tab's city choice plus a broadcast, or directly
 * through AppDriver.start with extras. Lists are read with texts and clicked by row, dial actions
 * are checked by the next started intent, and map actions by the AddressActivity that opens. The
 * static helpers here are shared with MagazineLotteryTest, and tearDown clears the location and
 * the process-wide flags so each test starts as a new process would.
 */
package com.prilaria.zkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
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

import com.prilaria.zkungfu.activity.AddressActivity;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.MerchantCreditsAdapter;
import com.prilaria.zkungfu.activity.MerchantCreditsInfoActivity;
import com.prilaria.zkungfu.activity.MerchantOutletActivity;
import com.prilaria.zkungfu.activity.MerchantUnionActivity;
import com.prilaria.zkungfu.activity.MyMerchantDiscountListActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.SplashActivity;
import com.prilaria.zkungfu.activity.ThirdpartyVipImageActivity;
import com.prilaria.zkungfu.activity.UserCitySelectActivity;
import com.prilaria.zkungfu.activity.UserSettingActivity;
import com.prilaria.zkungfu.activity.db.helper.DBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantCreditsDBHelper;
import com.prilaria.zkungfu.activity.util.GoogleMapUtil;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.xmpp.XMPPClient;

import standin.Backend;
import standin.Store;

/**
 * Merchant screens: discount merchants (by their broadcast to the main tabs), a card's info rows with
 * their dial and map actions, outlets and union merchants from those rows, and merchant credits.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantsTest {

	/**
	 * Backend store the app's requests read; the paging test adds merchants to it and deletes them
	 * in a finally block.
	 */
	private Store store;
	private Map<String, String> user;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		store = Backend.start().store;
	}

	@After
	public void tearDown() {
		// locate() sets this static field; clearing it keeps a later test from inheriting the
		// location.
		GoogleMapUtil.location = null;
		// replies still on their way to this test's screens must not reach the next test's, which
		// starts as a new process would
		AppDriver.waitFor(() -> false, 500);
		XMPPClient.disconnect();
		freshProcess();
	}

	/** The app's process-wide flags as a new process has them: no sign-in running, nothing to reload. */
	static void freshProcess() {
		// These are statics, so without this reset a sign-in flag set in one test would still be
		// set when the next test's splash screen runs.
		DWConstantVariable.isResLogin = false;
		DWConstantVariable.isFinish = false;
		XMPPClient.isRestar = 0;
	}

	/** An account of this test's own holding the house card (vid 1, 功夫餐厅), stored as the signed-in user. */
	private void signIn(boolean cardHasPlace) {
		// A name built from the next uid gives each test its own account.
		String name = "merchant" + store.nextId("user", "uid");
		user = store.add("user", "uid", Store.rec("username", name, "password", "pw9", "name", name));
		// The card number is 69 followed by the uid (uid 12 gives 6912), which houseCard looks
		// for. Without a place the latitude and longitude are empty strings, and the address row
		// then shows a toast instead of the map.
		store.add("userVip", "uvid", Store.rec("uid", user.get("uid"), "vid", "1", "vname", "功夫餐厅会员卡", "vnumber", "69" + user.get("uid"),
				"mcid", "1", "mname", "功夫餐厅", "cid", "1", "aid", "1", "imageSrc", "/static/merchantvip/1.png",
				"location", "深圳市福田区深南大道1号", "latitude", cardHasPlace ? "22.543" : "", "longitude", cardHasPlace ? "114.057" : "",
				"relationmobile", "0755-10000001", "mcdescription", "中式快餐", "balance", "100", "integral", "50", "starttime", "2013-01-01",
				"endtime", "2099-12-31", "recStatus", "A", "barCode", "69" + user.get("uid"), "barCodeType", "1", "vcardtype", "1:1",
				"share", "0", "description", "消费九折", "vipxml", "/config/vip_1.xml"));
		AppDriver.storeSignedIn(name, Integer.valueOf(user.get("uid")), "pw9");
	}

	/** The device is in 福田 (22.543, 114.057), as the message service's location check would find it. */
	private static void locate() {
		Application app = RuntimeEnvironment.getApplication();
		// Both permissions are granted first, so the shadow location manager may report the
		// simulated GPS fix, which carries the current time.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.543);
		here.setLongitude(114.057);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// The fix is read back through the app's own getInitLocation and kept in the static field
		// that the distance checks below rely on.
		GoogleMapUtil.location = GoogleMapUtil.getInitLocation(app);
		assertNotNull(GoogleMapUtil.location);
	}

	private static Activity mainTabs() {
		AppDriver.start(SplashActivity.class, new Intent());
		Activity main = AppDriver.next(30000);
		assertEquals(MainPageTabActivity.class, main.getClass());
		assertTrue(AppDriver.waitFor(() -> XMPPClient.connection != null && XMPPClient.connection.isAuthenticated(), 15000));
		return main;
	}

	/** The main tabs with the user's house card shown, then one of the card's modules (会员卡, 商家, 活动) with the given row. */
	private Activity houseCard(String module, String row) {
		Activity main = mainTabs();
		// Waits for three things: the house card tab, this account's card number, and the wanted
		// module's label.
		boolean ok = AppDriver.waitFor(() -> AppDriver.tab(main) instanceof ThirdpartyVipImageActivity
				&& find(main.getWindow().getDecorView(), "卡号：69" + user.get("uid")) != null
				&& find(main.getWindow().getDecorView(), module) != null, 15000);
		assertTrue(ok);
		// the tab asks for the card more than once; the later replies redraw it
		AppDriver.waitFor(() -> false, 1000);
		openModule(main, module, row);
		System.out.print(AppDriver.screen(main));
		return main;
	}

	/**
	 * Opens a module of the card, again while the page still shows the bundled template (the
	 * card's own one is fetched meanwhile), until the row of the card's template shows.
	 */
	static void openModule(Activity main, String module, String row) {
		// Runs up to five rounds. Each round clicks the module and waits 2 s for the row. If the
		// row is still absent and a 刷新 button shows, it taps 刷新 and pauses 1 s, so the card's own
		// template can replace the bundled one. The final assert fails the test if the row never
		// showed.
		View page = main.getWindow().getDecorView();
		for (int i = 0; i < 5 && find(page, row) == null; i++) {
			click(main, module);
			if (AppDriver.waitFor(() -> find(page, row) != null, 2000))
				break;
			// the house card redraws with its own template once that is fetched, on 刷新
			if (find(page, "刷新") != null) {
				click(main, "刷新");
				AppDriver.waitFor(() -> false, 1000);
			}
		}
		assertNotNull(find(page, row));
	}

	/** Clicks the shown view whose text starts with the given words. */
	static void click(Activity a, String words) {
		// Waits up to 3 s for the text, then asserts it, so a missing view fails with the words in
		// the message rather than with a null pointer.
		AppDriver.waitFor(() -> find(a.getWindow().getDecorView(), words) != null, 3000);
		View v = find(a.getWindow().getDecorView(), words);
		assertNotNull("nothing shows " + words, v);
		v.performClick();
		// Runs what the click posted on the main looper before returning, so callers see its
		// effects at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches visible views depth first for the first TextView whose text starts with the words.
	 * An invisible view hides its whole subtree, and buttons count because Button is a TextView.
	 * Returns null if none matches, for example when the row sits in a GONE layout.
	 */
	static TextView find(View v, String words) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(words))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), words);
				if (t != null)
					return t;
			}
		return null;
	}

	/**
	 * Gathers all visible text in a subtree, depth first, each TextView's text followed by a
	 * newline. An invisible view yields an empty string together with its children. A label and a
	 * value in two TextViews give label\nvalue\n, which is what the contains checks match.
	 */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Clicks the list row (after the pull-to-refresh header) whose map holds the value. */
	private static void clickRow(ListView list, String key, String value) {
		// Starts at 1 to skip the pull-to-refresh header at 0 and passes the position as the id;
		// throws an AssertionError naming the value if no row matches.
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof WeakHashMap && value.equals(((WeakHashMap<?, ?>) list.getAdapter().getItem(i)).get(key))) {
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		throw new AssertionError(value + " not listed");
	}

	private static int rows(ListActivity a) {
		ListView list = a.getListView();
		// Counts data rows only: headers and footers are subtracted, and a list with no adapter
		// counts as 0. Ten rows with a header and a more footer give a getCount of 12 and a result
		// of 10.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static AlertDialog dialogSaying(String part) {
		// Looks only at the latest alert dialog and matches part of its message; after 5 s the
		// assert below fails, naming that part.
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(part), 5000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no dialog saying " + part, d != null && String.valueOf(shadowOf(d).getMessage()).contains(part));
		return d;
	}

	/** The dial intent the app started (the dialer is not one of the app's screens). */
	private static String dialled() {
		// The intent is read from the shadow application's started activities instead of being
		// run; returns its tel: URI as a string.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(dial);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		return dial.getData().toString();
	}

	/** The settings tab's city row, then the city on the city screen. */
	private static void chooseCity(Activity main, String city) {
		main.findViewById(R.id.radio_setting).performClick();
		AppDriver.waitFor(() -> AppDriver.tab(main) instanceof UserSettingActivity, 5000);
		ListView settings = ((ListActivity) AppDriver.tab(main)).getListView();
		String label = main.getString(R.string.user_city);
		// Finds the city row by its label in each item's string form; the position is also used as
		// the item id.
		int row = 0;
		while (!String.valueOf(settings.getAdapter().getItem(row)).contains(label))
			row++;
		settings.performItemClick(settings.getChildAt(row), row, row);
		Activity select = AppDriver.next(5000);
		assertEquals(UserCitySelectActivity.class, select.getClass());
		// The city grid is the first child of the screen's content view.
		GridView grid = (GridView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (city.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name"))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				// Idles the main looper, so the work the tap posted runs before returning.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError(city + " not on the city screen");
	}

	private static MyMerchantDiscountListActivity discountMerchants(Activity main, int rows) {
		// The broadcast's action names the page, and the main tabs show it in the current tab.
		main.sendBroadcast(new Intent("MyMerchantDiscountListActivity"));
		AppDriver.waitFor(() -> AppDriver.tab(main) instanceof MyMerchantDiscountListActivity, 5000);
		MyMerchantDiscountListActivity list = (MyMerchantDiscountListActivity) AppDriver.tab(main);
		// Waits for exactly the expected number of data rows, then asserts it, so a list that
		// loads more or fewer rows fails.
		AppDriver.waitFor(() -> rows(list) == rows, 10000);
		System.out.print(AppDriver.screen(list));
		assertEquals(rows, rows(list));
		return list;
	}

	@Test
	public void discountMerchantsListTheCitysMerchantsNearestFirst() {
		signIn(true);
		locate();
		Activity main = mainTabs();
		chooseCity(main, "深圳");
		// Shenzhen's three rows are expected in ascending distance from the located point,
		// starting at 0 m for the house card's merchant.
		MyMerchantDiscountListActivity list = discountMerchants(main, 3);
		String shown = texts(list.getListView());
		assertTrue(shown, shown.contains("功夫餐厅\n0米\n惠享百货\n6.5公里\n功夫餐厅\n11.0公里\n"));
		assertTrue(shown, shown.contains("惠享百货") && !shown.contains("丽人美容") && shown.contains("公里"));
	}

	@Test
	public void discountMerchantsSearchByKeyAndChooseACategory() {
		signIn(true);
		Activity main = mainTabs();
		chooseCity(main, "深圳");
		MyMerchantDiscountListActivity list = discountMerchants(main, 3);
		((TextView) list.findViewById(R.id.searchTextView1)).setText("百货");
		list.findViewById(R.id.searchBtn1).performClick();
		assertTrue(AppDriver.waitFor(() -> rows(list) == 1, 10000));
		assertTrue(texts(list.getListView()).contains("惠享百货"));
		((TextView) list.findViewById(R.id.searchTextView1)).setText("");
		Button category = (Button) list.findViewById(R.id.top_range_new);
		category.performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.merchant_category), shadowOf(choice).getTitle().toString());
		// Item 1 of the category dialog is 餐饮, as the button's new text shows.
		shadowOf(choice).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("餐饮", category.getText().toString());
		assertTrue(AppDriver.waitFor(() -> rows(list) == 2, 10000));
		String shown = texts(list.getListView());
		assertTrue(shown, shown.contains("功夫餐厅") && !shown.contains("惠享百货"));
	}

	@Test
	public void discountMerchantsPageOnWithTheFooter() {
		signIn(true);
		List<Map<String, String>> added = new ArrayList<Map<String, String>>();
		try {
			// Eleven more merchants in Shenzhen; with the seed's three that makes 14, more than
			// the first page of 10 holds.
			for (int i = 1; i <= 11; i++)
				added.add(store.add("merchant", "mcid", Store.rec("pmcid", "0", "name", "分页商家" + i, "cid", "4", "citycode", "755",
						"addressName", "分店" + i, "location", "深圳市宝安区" + i + "号", "latitude", "22.55", "longitude", "113.88")));
			Activity main = mainTabs();
			chooseCity(main, "深圳");
			MyMerchantDiscountListActivity list = discountMerchants(main, 10);
			// the footer, below the tenth row, offers more
			ListView lv = list.getListView();
			// The footer is the adapter's last position; it is built through getView rather than
			// taken from the laid-out children.
			View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
			assertTrue(texts(footer).contains(list.getString(R.string.pull_to_refresh_more_label)));
			footer.performClick();
			// Once the footer loads the rest, all 14 rows show and the footer is gone.
			assertTrue(AppDriver.waitFor(() -> rows(list) == 14, 10000));
			assertEquals(0, lv.getFooterViewsCount());
		} finally {
			// Removed even when the test fails, so other tests see only the seed's merchants.
			for (Map<String, String> m : added)
				store.delete("merchant", "mcid", m.get("mcid"));
		}
	}

	@Test
	public void cardInfoRowsShowTheTemplateItemsAndDialOrMap() {
		signIn(true);
		// The 会员卡 module's template rows show the card number and the points, each after its
		// label.
		Activity main = houseCard("会员卡", "卡号:");
		String card = texts(main.getWindow().getDecorView());
		assertTrue(card, card.contains("卡号:69" + user.get("uid")) && card.contains("积分 :50"));
		openModule(main, "商家", "餐厅简介:");
		String merchant = texts(main.getWindow().getDecorView());
		assertTrue(merchant, merchant.contains("商家名称:功夫餐厅") && merchant.contains("餐厅简介:中式快餐"));
		// The phone row dials; the address row opens AddressActivity with the merchant's
		// coordinates.
		click(main, "电话:0755-10000001");
		assertEquals("tel:0755-10000001", dialled());
		click(main, "地址:深圳市福田区深南大道1号");
		Activity address = AppDriver.next(5000);
		assertEquals(AddressActivity.class, address.getClass());
		System.out.print(AppDriver.screen(address));
		String place = texts(address.getWindow().getDecorView());
		assertTrue(place, place.contains("功夫餐厅\n深圳市福田区深南大道1号\n") && place.contains("22.543, 114.057"));
	}

	@Test
	public void aCardWithoutAPlaceSaysSoInsteadOfTheMap() {
		signIn(false);
		Activity main = houseCard("商家", "餐厅简介:");
		click(main, "地址:深圳市福田区深南大道1号");
		// With empty coordinates the address row shows a toast and starts no screen.
		assertEquals("无法获取该商家的地理位置", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void outletsFromTheCardListEveryBranchWithItsDistanceAndOfferMapOrCall() {
		signIn(true);
		locate();
		Activity main = houseCard("活动", "门店");
		click(main, "门店");
		MerchantOutletActivity outlets = (MerchantOutletActivity) AppDriver.next(5000);
		// The merchant's two branches; after locate() the first is at 0 m.
		assertTrue(AppDriver.waitFor(() -> rows(outlets) == 2, 10000));
		System.out.print(AppDriver.screen(outlets));
		String shown = texts(outlets.getListView());
		assertTrue(shown, shown.contains("深圳市福田区深南大道1号\n0755-10000001\n0米")
				&& shown.contains("深圳市南山区科技园2号\n0755-10000002\n11.0公里"));
		// A branch row opens a dialog whose positive button opens the map and whose neutral button
		// dials; the row is tapped again for each button.
		clickRow(outlets.getListView(), "mcid", "2");
		AppDriver.press(dialogSaying("功夫餐厅"), DialogInterface.BUTTON_POSITIVE);
		Activity address = AppDriver.next(5000);
		assertEquals(AddressActivity.class, address.getClass());
		assertTrue(texts(address.getWindow().getDecorView()).contains("深圳市南山区科技园2号"));
		// The map gets the branch's own longitude, not the card's.
		assertEquals(113.95, address.getIntent().getDoubleExtra("longitude", 0), 0.001);
		clickRow(outlets.getListView(), "mcid", "2");
		AppDriver.press(dialogSaying("功夫餐厅"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("tel:0755-10000002", dialled());
	}

	@Test
	public void unionMerchantsFromTheCardOfferMapOrCall() {
		signIn(true);
		Activity main = houseCard("活动", "联盟商家");
		click(main, "联盟商家");
		MerchantUnionActivity unions = (MerchantUnionActivity) AppDriver.next(5000);
		AppDriver.waitFor(() -> rows(unions) == 1, 10000);
		System.out.print(AppDriver.screen(unions));
		assertEquals(1, rows(unions));
		String shown = texts(unions.getListView());
		assertTrue(shown, shown.contains("惠享百货") && shown.contains("积分兑换") && shown.contains("深圳市罗湖区人民南路3号"));
		clickRow(unions.getListView(), "name", "惠享百货");
		AppDriver.press(dialogSaying("惠享百货"), DialogInterface.BUTTON_POSITIVE);
		Activity address = AppDriver.next(5000);
		assertEquals(AddressActivity.class, address.getClass());
		System.out.print(AppDriver.screen(address));
		// the union table keeps its rows' address and phone with their labels
		assertTrue(texts(address.getWindow().getDecorView()).contains("惠享百货\n地址：深圳市罗湖区人民南路3号"));
		clickRow(unions.getListView(), "name", "惠享百货");
		AppDriver.press(dialogSaying("惠享百货"), DialogInterface.BUTTON_NEUTRAL);
		// The dial URI carries the phone field exactly as the union table stores it, label
		// included.
		assertEquals("tel:电话：0755-10000003", dialled());
	}

	/** A credit offer in the credits table (nothing in the app fills it; the server's data would). */
	private static void creditRow() {
		// Built only for its effect before the raw insert, which goes through the static
		// DBHelper.db rather than through this instance.
		new MerchantCreditsDBHelper(RuntimeEnvironment.getApplication(), "merchantCreditsDBHelper", null, DWConstants.SQLLite_VERSION);
		// Eight values, one per column in table order; the image URL and pmcid 3 are what the
		// screen and loadByimageSrc look the row up by.
		DBHelper.db.execSQL("insert into merchantCreditsDBHelper values(?,?,?,?,?,?,?,?)", new Object[] { "7", "3", "惠享百货积分兑换",
				"100积分抵10元", "100", "http://images.example/image/static/merchant/3.png", "功夫餐厅", "0755-10000003" });
	}

	@Test
	public void merchantCreditsShowTheirRowFromTheTable() {
		creditRow();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantCreditsInfoActivity.class);
		intent.putExtra("pmcid", "3");
		intent.putExtra("img", "http://images.example/image/static/merchant/3.png");
		MerchantCreditsInfoActivity info = AppDriver.start(MerchantCreditsInfoActivity.class, intent);
		System.out.print(AppDriver.screen(info));
		String shown = texts(info.getWindow().getDecorView());
		assertTrue(shown, shown.contains("惠享百货积分兑换") && shown.contains("100积分抵10元") && shown.contains("0755-10000003"));

		// The same row is read back through the helper and drawn by the list's adapter with no
		// mapped keys, checking the credit layout's first three texts.
		MerchantCreditsDBHelper table = new MerchantCreditsDBHelper(info, "merchantCreditsDBHelper", null, DWConstants.SQLLite_VERSION);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(table.loadByimageSrc("http://images.example/image/static/merchant/3.png", "3"));
		MerchantCreditsAdapter adapter = new MerchantCreditsAdapter(info, rows, R.layout.merchant_credits, new String[0], new int[0], "credits");
		View row = adapter.getView(0, null, new FrameLayout(info));
		assertTrue(texts(row), texts(row).startsWith("惠享百货积分兑换\n功夫餐厅\n100\n"));
	}

	@Test
	public void merchantCreditsWithoutTheirRowClose() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantCreditsInfoActivity.class);
		intent.putExtra("pmcid", "3");
		intent.putExtra("img", "http://images.example/image/static/merchant/none.png");
		// With no row for that image, the screen is already finishing when start returns.
		assertTrue(AppDriver.start(MerchantCreditsInfoActivity.class, intent).isFinishing());
	}
}
