/*
 * Tests the merchant offers list, reached through my cards' add button, and an offer's detail
 * screen, against the backend's seeded offers (those of 深圳, code 755, are listed; the others are
 * not). The static helpers offers, detail and addOffer are shared with ApplyBindTest. They fix the
 * city choice, wait for the list rows and wait for the detail's content before a test goes on.
 */
package com.prilaria.zkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import android.app.Activity;
import android.app.ListActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.prilaria.zkungfu.activity.MerchantVIPActivity;
import com.prilaria.zkungfu.activity.MerchantVIPImageActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.db.helper.UserCitySelectDBHelper;
import com.prilaria.zkungfu.activity.util.CityUtil;
import com.prilaria.zkungfu.util.DWConstants;

import standin.Backend;
import standin.Store;

/** Merchants' card offers (the add of my cards) and an offer's detail. */
@RunWith(RobolectricTestRunner.class)
public class CardOffersTest {

	private Store store;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		store = Backend.start().store;
		MyCardsTest.touchMode();
	}

	/** test1's main tabs with the city chosen before, then my cards' add: the offers, once they are in. */
	static MerchantVIPActivity offers(String city, String citycode) {
		return offers(MyCardsTest.mainTabs("test1", 1), city, citycode);
	}

	static MerchantVIPActivity offers(Activity main, String city, String citycode) {
		// The city is saved as the user's choice and set in CityUtil before the add button is
		// tapped, so the offers page loads that city's offers.
		new UserCitySelectDBHelper(main, "userCitySelectDBHelper", null, DWConstants.SQLLite_VERSION).save(city, citycode, "S");
		CityUtil.updateCityValue(main, city);
		MyCardsTest.myCardsTab(main).findViewById(R.id.top_add_vip).performClick();
		AppDriver.waitFor(() -> AppDriver.tab(main) instanceof MerchantVIPActivity, 5000);
		MerchantVIPActivity offers = (MerchantVIPActivity) AppDriver.tab(main);
		// Waits up to 15 s for the first rows. The method returns even if none came, and the
		// caller's asserts then fail.
		AppDriver.waitFor(() -> !MyCardsTest.rows(offers).isEmpty(), 15000);
		return offers;
	}

	/** The offer's row tapped (in the offers or the bindable cards): its detail screen, once the offer is shown. */
	static MerchantVIPImageActivity detail(ListActivity offers, String name) {
		MyCardsTest.tapRow(offers, name);
		Activity detail = AppDriver.next(5000);
		assertEquals(MerchantVIPImageActivity.class, detail.getClass());
		TextView vname = (TextView) detail.findViewById(R.id.vip_vname);
		// the offer, then its template's modules (会员卡, 商家, 活动)
		AppDriver.waitFor(() -> vname.getText().length() > 0 && ((ViewGroup) detail.findViewById(R.id.merchant_module_layout)).getChildCount() > 0,
				10000);
		return (MerchantVIPImageActivity) detail;
	}

	/** A new offer of a merchant on the stand-in, like the seed's vid 1. */
	static Map<String, String> addOffer(Store store, String vname, String mcid) {
		// Works on a copy of vid 1's record, so the seeded offer is left unchanged. For example,
		// addOffer(store, name, "1") gives a clone under merchant 1 with that name.
		Map<String, String> v = new LinkedHashMap<String, String>(store.find("vip", "vid", "1"));
		// The empty vid lets add assign the new offer its own id.
		v.put("vid", "");
		v.put("vname", vname);
		v.put("mcid", mcid);
		// Callers change the offer by putting into the returned map, as tests also do with find's
		// results.
		return store.add("vip", "vid", v);
	}

	@Test
	public void theOffersOfTheUsersCityAreListed() {
		MerchantVIPActivity offers = offers("深圳", "755");
		System.out.print(AppDriver.screen(offers));
		// the Guangzhou and Beijing offers are left out
		assertEquals(Arrays.asList("功夫餐厅会员卡", "惠享百货金卡", "惠享百货银卡"), MyCardsTest.rows(offers));
	}

	@Test
	public void moreOffersComeAPageAtATimeWithTheFooter() {
		// Ten added offers plus the three seeded 深圳 ones make 13, so a first page of 10 leaves 3
		// for the footer to fetch.
		for (int i = 0; i < 10; i++)
			addOffer(store, "功夫餐厅会员卡" + i, "1");
		MerchantVIPActivity offers = offers("深圳", "755");
		ListView list = offers.getListView();
		assertEquals(10, MyCardsTest.rows(offers).size());
		assertEquals(1, list.getFooterViewsCount());
		// scrolled to the end, the user taps 更多
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(offers.getString(R.string.pull_to_refresh_more_label), ((TextView) more.findViewById(R.id.pull_to_refresh_more_text)).getText());
		more.performClick();
		assertTrue(AppDriver.waitFor(() -> MyCardsTest.rows(offers).size() == 13, 10000));
		// Once every offer is loaded, the footer is removed.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void theSearchAsksTheServerByKey() {
		MerchantVIPActivity offers = offers("深圳", "755");
		// an offer the phone has not seen yet
		addOffer(store, "功夫餐厅钻石卡", "1");
		((EditText) offers.findViewById(R.id.searchTextView1)).setText("钻石");
		offers.findViewById(R.id.searchBtn1).performClick();
		// The list can match exactly this one row only if the server answered the search.
		assertTrue(AppDriver.waitFor(() -> MyCardsTest.rows(offers).equals(Arrays.asList("功夫餐厅钻石卡")), 10000));
	}

	@Test
	public void aCategoryChoiceListsThatCategorysOffers() {
		MerchantVIPActivity offers = offers("深圳", "755");
		MyCardsTest.categories();
		offers.findViewById(R.id.vipbutton).performClick();
		// Item 2 of the category dialog is 购物. Picking it sets the button text and reloads the
		// list with only the two 惠享百货 offers.
		shadowOf(MyCardsTest.dialog()).clickOnItem(2);
		assertEquals("购物", ((Button) offers.findViewById(R.id.vipbutton)).getText().toString());
		assertTrue(AppDriver.waitFor(() -> MyCardsTest.rows(offers).equals(Arrays.asList("惠享百货金卡", "惠享百货银卡")), 10000));
	}

	@Test
	public void anOffersDetailShowsItsTemplatePromotionsAndCountsTheView() {
		MerchantVIPImageActivity detail = detail(offers("深圳", "755"), "惠享百货银卡");
		String screen = AppDriver.screen(detail);
		System.out.print(screen);
		assertEquals("惠享百货银卡", ((TextView) detail.findViewById(R.id.vip_vname)).getText().toString());
		// vcardtype 1:0: apply, no bind
		assertEquals(View.VISIBLE, detail.findViewById(R.id.apply_button).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.bingding_button).getVisibility());
		// the modules of the stand-in's vip_2.xml and the merchant's promotion
		assertTrue(screen.contains("会员卡") && screen.contains("商家") && screen.contains("活动"));
		// The promotion arrives after the template, so it gets its own wait.
		assertTrue(AppDriver.waitFor(() -> AppDriver.screen(detail).contains("全场满二百元减五十元"), 10000));
		// Opening the detail writes a userStats row with uid 1, type 2 and oid 3, the offer's vid.
		assertNotNull(store.find("userStats", "uid", "1", "type", "2", "oid", "3"));
	}

	@Test
	public void aSeenOfferIsReadFromThePhoneUntilRefreshed() {
		MerchantVIPActivity offers = offers("深圳", "755");
		// The first opening stores the offer on the phone.
		detail(offers, "惠享百货银卡").finish();
		// The offer is renamed on the server only. The reopened detail shows the stored name until
		// the refresh button asks the server again.
		store.find("vip", "vid", "3").put("vname", "惠享百货新银卡");
		MerchantVIPImageActivity again = detail(offers, "惠享百货银卡");
		TextView vname = (TextView) again.findViewById(R.id.vip_vname);
		assertEquals("惠享百货银卡", vname.getText().toString());
		again.findViewById(R.id.vip_info_refresh).performClick();
		assertTrue(AppDriver.waitFor(() -> "惠享百货新银卡".equals(vname.getText().toString()), 10000));
	}
}
