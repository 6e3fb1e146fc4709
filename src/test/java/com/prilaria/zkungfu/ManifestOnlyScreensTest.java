/*
 * Robolectric tests open three screens directly with AppDriver.start and the extras each reads.
 * The screens are the bindable-card list with its sort dialog, an offer's info page with its dial
 * intent and hidden empty fields, and the card convert screen. Each test starts from a reset app
 * and a freshly started Backend. Its Store is the data the screens load, and the first test adds
 * two offers to it.
 */
package com.prilaria.zkungfu;

import static com.prilaria.zkungfu.CardViewerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.prilaria.zkungfu.activity.MerchantVIPImageInfoActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.VipBandingActivity;
import com.prilaria.zkungfu.activity.VipConvertInfoActivity;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserCitySelectDBHelper;
import com.prilaria.zkungfu.activity.util.CityUtil;
import com.dragonwalker.openfire.model.UserVip;
import com.prilaria.zkungfu.util.DWConstants;

import standin.Backend;
import standin.Handlers;
import standin.Store;

/** The screens only the manifest names, each opened from an intent with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class ManifestOnlyScreensTest {

	private Store store;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		store = Backend.start().store;
		MyCardsTest.touchMode();
	}

	@Test
	public void theBindableCardsAreListedInTheChosenOrder() {
		// two more bindable offers in Beijing, one more and one less popular than the seed's 欢乐KTV会员卡 (5)
		Map<String, String> gold = CardOffersTest.addOffer(store, "欢乐KTV金卡", "6");
		// Priorities 2 and 9 and differing times decide where each new offer lands in the three
		// orders checked below.
		gold.putAll(Store.rec("vway", "1", "priority", "2", "time", "2013-02-01 00:00:00"));
		CardOffersTest.addOffer(store, "欢乐KTV银卡", "6").putAll(Store.rec("vway", "1", "priority", "9", "time", "2013-01-24 00:00:00"));
		Activity main = MyCardsTest.mainTabs("test1", 1);
		// test1 already holds a gold card
		Map<String, String> held = new LinkedHashMap<String, String>(store.find("userVip", "uvid", "1"));
		held.put("vid", gold.get("vid"));
		assertTrue(new MyVipDBHelper(main, DWConstants.USER_VIP, null, DWConstants.SQLLite_VERSION).save(Handlers.bean(new UserVip(), held), "test1"));
		// The city is stored and chosen before the screen starts, so the list asks for that city's
		// offers.
		new UserCitySelectDBHelper(main, "userCitySelectDBHelper", null, DWConstants.SQLLite_VERSION).save("北京", "10", "B");
		CityUtil.updateCityValue(main, "北京");
		VipBandingActivity bindable = AppDriver.start(VipBandingActivity.class, new Intent());
		// the city's offers from the stand-in, stored on the phone and listed in the stored order
		assertTrue(AppDriver.waitFor(() -> MyCardsTest.rows(bindable).size() == 3, 10000));
		// The first listing keeps the stored order; no sort has been picked yet.
		assertEquals(Arrays.asList("欢乐KTV会员卡", "欢乐KTV金卡", "欢乐KTV银卡"), MyCardsTest.rows(bindable));
		// only the held card's row says it is bound
		assertEquals(Arrays.asList("", "已绑定", ""), MyCardsTest.rows(bindable, "istake"));
		bindable.findViewById(R.id.sortbutton).performClick();
		// Item 2 of the sort dialog is the heat order, and the button's label changes to name it.
		shadowOf(MyCardsTest.dialog()).clickOnItem(2);
		assertEquals(bindable.getString(R.string.sort_heat), text(bindable, R.id.sortbutton));
		assertEquals(Arrays.asList("欢乐KTV银卡", "欢乐KTV会员卡", "欢乐KTV金卡"), MyCardsTest.rows(bindable));
		// newest first: 2013-02-01, 2013-01-24, then the seed's 2013-01-05
		bindable.findViewById(R.id.sortbutton).performClick();
		// Item 1 sorts by time, newest first.
		shadowOf(MyCardsTest.dialog()).clickOnItem(1);
		assertEquals(Arrays.asList("欢乐KTV金卡", "欢乐KTV银卡", "欢乐KTV会员卡"), MyCardsTest.rows(bindable));
		// a tap on a row opens that row's card, whatever the order
		assertEquals("欢乐KTV会员卡", text(CardOffersTest.detail(bindable, "欢乐KTV会员卡"), R.id.vip_vname));
	}

	private static Intent offerInfo() {
		// Every extra the info page reads; the hiding test overrides some of them.
		return new Intent().putExtra("vid", "1").putExtra("selected", 0).putExtra("vway", 0).putExtra("whichVip", "MerchantVIPActivity")
				.putExtra("name", "功夫餐厅会员卡").putExtra("mname", "功夫餐厅").putExtra("tel", "0755-10000001")
				.putExtra("address", "深圳市福田区深南大道1号").putExtra("description", "消费九折");
	}

	@Test
	public void anOffersInfoShowsItsExtrasAndATapOnThePhoneDials() {
		MerchantVIPImageInfoActivity info = AppDriver.start(MerchantVIPImageInfoActivity.class, offerInfo());
		System.out.print(AppDriver.screen(info));
		assertEquals("功夫餐厅会员卡", text(info, R.id.vip_vname));
		assertEquals(info.getString(R.string.vip_mname) + "功夫餐厅", text(info, R.id.vip_mname));
		assertEquals(info.getString(R.string.vip_phone) + "0755-10000001", text(info, R.id.vip_tel));
		assertEquals(info.getString(R.string.userinfo_address) + "深圳市福田区深南大道1号", text(info, R.id.vip_address));
		assertEquals(info.getString(R.string.vip_description) + "消费九折", text(info, R.id.vip_useinfo));
		info.findViewById(R.id.vip_tel).performClick();
		// The tap starts a dial intent, not a call, with the number as a tel: URI.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-10000001", dial.getDataString());
	}

	@Test
	public void anOffersInfoHidesTheFieldsItHasNot() {
		MerchantVIPImageInfoActivity info = AppDriver.start(MerchantVIPImageInfoActivity.class,
				offerInfo().putExtra("tel", "").putExtra("description", "null").putExtra("address", (String) null));
		assertEquals(View.GONE, info.findViewById(R.id.vip_tel).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.vip_useinfo).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.vip_address).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.vip_vname).getVisibility());
	}

	@Test
	public void theCardConvertScreenOpensWithItsTitle() {
		VipConvertInfoActivity convert = AppDriver.start(VipConvertInfoActivity.class, new Intent());
		System.out.print(AppDriver.screen(convert));
		// The intent carries no extras, so the title and the convert button come from the screen
		// itself.
		assertEquals("优惠行购物卡", text(convert, R.id.header_title));
		assertTrue(convert.findViewById(R.id.convert_button).isShown());
	}
}
