/*
 * Exercises card applications and card binding end to end against the test backend. Each test
 * resets the app, opens test1's (uid 1) or a guest's main tabs, and reaches an offer's detail
 * through CardOffersTest's helpers. It then checks both what the screens show and what the
 * backend's store records in userVip and vipCard. MyCardsTest supplies the sign-in, typing, row
 * and dialog helpers. The store field lets a test seed or change records partway through, to reach
 * each answer the server can give.
 */
package com.prilaria.zkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.prilaria.zkungfu.activity.LoginActivity;
import com.prilaria.zkungfu.activity.MerchantVIPImageActivity;
import com.prilaria.zkungfu.activity.MyVipActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.UserVipApplyActivity;
import com.prilaria.zkungfu.activity.VipBandingCardActivity;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.util.DWConstants;

import standin.Backend;
import standin.Store;

/** Applying for an offer (at once or with its form) and binding a card the merchant issued. */
@RunWith(RobolectricTestRunner.class)
public class ApplyBindTest {

	/**
	 * The backend's record store. Tests read it to see what a request wrote, and change it to set
	 * up a case.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		// reset runs first because it restarts the backend, so the store taken after it is the
		// seeded one this test runs against.
		AppDriver.reset();
		store = Backend.start().store;
		MyCardsTest.touchMode();
	}

	/** Back from the offers to my cards, as the tab's back key does. */
	private static MyVipActivity backToMyCards(Activity main) {
		// Only the key-down event is sent. The wait polls up to 5 s for the tab to switch back,
		// and if it never does, the cast fails.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.waitFor(() -> AppDriver.tab(main) instanceof MyVipActivity, 5000);
		return (MyVipActivity) AppDriver.tab(main);
	}

	@Test
	public void anOfferWithoutAFormIsAppliedForAtOnceAndTheCardIsInMyCards() {
		Activity main = MyCardsTest.mainTabs("test1", 1);
		MerchantVIPImageActivity detail = CardOffersTest.detail(CardOffersTest.offers(main, "深圳", "755"), "惠享百货银卡");
		// Offer vid 3 takes no form, so this click sends the application at once and starts no
		// further activity.
		detail.findViewById(R.id.apply_button).performClick();
		String done = detail.getString(R.string.vipApply_secussful);
		assertTrue(AppDriver.toastShown(done));
		// On success, the same detail screen swaps its apply button for the already-have button
		// without being reopened.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ishave_button).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.apply_button).getVisibility());
		// find matches all the given field/value pairs, here uid 1 and vid 3. recStatus A marks an
		// application that took effect at once, against D for one awaiting audit.
		Map<String, String> card = store.find("userVip", "uid", "1", "vid", "3");
		assertEquals("A", card.get("recStatus"));
		// The detail is finished first, so the back key then goes to the main tabs.
		detail.finish();
		MyVipActivity cards = backToMyCards(main);
		assertTrue(MyCardsTest.rows(cards).contains("惠享百货银卡"));
	}

	@Test
	public void aTabletWithoutADeviceIdAppliesToo() {
		Activity main = MyCardsTest.mainTabs("test1", 1);
		// The device id is cleared only after the tabs are up, so only the application runs
		// without it.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		MerchantVIPImageActivity detail = CardOffersTest.detail(CardOffersTest.offers(main, "深圳", "755"), "惠享百货银卡");
		detail.findViewById(R.id.apply_button).performClick();
		assertTrue(AppDriver.toastShown(detail.getString(R.string.vipApply_secussful)));
		assertEquals("A", store.find("userVip", "uid", "1", "vid", "3").get("recStatus"));
	}

	@Test
	public void anOfferWithAFormIsAppliedForWithTheFilledValues() {
		Map<String, String> offer = CardOffersTest.addOffer(store, "功夫餐厅金卡", "1");
		// showmsg lists each form field as a tag whose text is its label, isAudit 1 makes the
		// result wait for the merchant, and vcardtype 1:0 shows apply but not bind.
		offer.put("showmsg", "<name>姓名</name><mobile>手机号码</mobile>");
		offer.put("isAudit", "1");
		offer.put("vcardtype", "1:0");
		// The offer is added before these tabs open, so the first load of the offers already lists
		// it.
		MerchantVIPImageActivity detail = CardOffersTest.detail(CardOffersTest.offers("深圳", "755"), "功夫餐厅金卡");
		detail.findViewById(R.id.apply_button).performClick();
		// An offer with a form opens UserVipApplyActivity instead of applying directly.
		Activity form = AppDriver.next(5000);
		assertEquals(UserVipApplyActivity.class, form.getClass());
		System.out.print(AppDriver.screen(form));
		LinearLayout fields = (LinearLayout) form.findViewById(R.id.apply_form);
		// label, field, label, field
		EditText name = (EditText) fields.getChildAt(1), mobile = (EditText) fields.getChildAt(3);
		MyCardsTest.type(form, name, "张三");
		form.findViewById(R.id.apply_submit).performClick();
		// Submitting with the mobile box empty is refused on the phone: the toast names the field
		// by its showmsg label, and the next line shows no userVip row was written.
		assertEquals(form.getString(R.string.vip_apply_field_empty, "手机号码"), ShadowToast.getTextOfLatestToast());
		assertEquals(null, store.find("userVip", "uid", "1", "vid", offer.get("vid")));
		MyCardsTest.type(form, mobile, "13900000000");
		form.findViewById(R.id.apply_submit).performClick();
		String sent = form.getString(R.string.vipApply_secuss);
		assertTrue(AppDriver.toastShown(sent));
		Map<String, String> card = store.find("userVip", "uid", "1", "vid", offer.get("vid"));
		// The filled values go back in the showmsg shape, each label replaced by what was typed,
		// in field order.
		assertEquals("<name>张三</name><mobile>13900000000</mobile>", card.get("showmessage"));
		// an audited offer waits for the merchant
		assertEquals("D", card.get("recStatus"));
		// The form closes itself after a successful submission.
		assertTrue(form.isFinishing());
	}

	@Test
	public void aGuestIsAskedToLogInBeforeApplying() {
		// the guest account this phone signed up with
		Map<String, String> guest = store.find("user", "username", AppDriver.DEVICE_ID);
		if (guest == null)
			guest = store.add("user", "uid", Store.rec("username", AppDriver.DEVICE_ID));
		// The password is set so the stored sign-in can log the guest in.
		guest.put("password", "123456");
		Activity main = MyCardsTest.mainTabs(AppDriver.DEVICE_ID, Integer.parseInt(guest.get("uid")));
		MerchantVIPImageActivity detail = CardOffersTest.detail(CardOffersTest.offers(main, "深圳", "755"), "惠享百货银卡");
		detail.findViewById(R.id.apply_button).performClick();
		// Signed in by device id, the user counts as a guest: applying only raises the
		// buy_vip_tips dialog.
		assertEquals(detail.getString(R.string.buy_vip_tips), shadowOf(MyCardsTest.dialog()).getMessage().toString());
		AppDriver.press(MyCardsTest.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class, AppDriver.next(5000).getClass());
		// Pressing the positive button leads to login, and no userVip row was written for the
		// guest.
		assertEquals(null, store.find("userVip", "uid", guest.get("uid"), "vid", "3"));
	}

	/** The bind screen of an offer in Guangzhou (丽人美容VIP卡, vid 4, binds and applies). */
	private static VipBandingCardActivity bindScreen(Activity main) {
		MerchantVIPImageActivity detail = CardOffersTest.detail(CardOffersTest.offers(main, "广州", "20"), "丽人美容VIP卡");
		// The visibility check proves this offer offers binding, since performClick would fire on
		// a hidden button too.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bingding_button).getVisibility());
		detail.findViewById(R.id.bingding_button).performClick();
		Activity bind = AppDriver.next(5000);
		assertEquals(VipBandingCardActivity.class, bind.getClass());
		return (VipBandingCardActivity) bind;
	}

	/**
	 * Fills in the card number and code, then submits; callers wait on the resulting toast
	 * themselves.
	 */
	private static void bind(VipBandingCardActivity bind, String number, String code) {
		MyCardsTest.type(bind, (EditText) bind.findViewById(R.id.vipbandingcardEditView), number);
		MyCardsTest.type(bind, (EditText) bind.findViewById(R.id.vipbandingCaptchaEditView), code);
		bind.findViewById(R.id.vipbandingButtion).performClick();
	}

	@Test
	public void anIssuedCardIsBoundAndShowsInMyCards() {
		Activity main = MyCardsTest.mainTabs("test1", 1);
		VipBandingCardActivity bind = bindScreen(main);
		System.out.print(AppDriver.screen(bind));
		// 900100 with code 5678 is the number and code the backend's vipCard record holds for this
		// merchant.
		bind(bind, "900100", "5678");
		String done = bind.getString(R.string.bingding_secussful);
		assertTrue(AppDriver.toastShown(done));
		assertTrue(bind.isFinishing());
		// Binding writes the owner onto the vipCard row and adds an active userVip row, so the
		// card is also listed under my cards.
		assertEquals("1", store.find("vipCard", "vnumber", "900100").get("uid"));
		assertEquals("A", store.find("userVip", "uid", "1", "vid", "4").get("recStatus"));
		MyVipActivity cards = backToMyCards(main);
		assertTrue(MyCardsTest.rows(cards).contains("丽人美容VIP卡"));
		// The phone's own USER_VIP table must hold the new card as state A too, not only the
		// server.
		assertEquals("A", new MyVipDBHelper(RuntimeEnvironment.getApplication(), DWConstants.USER_VIP, null, DWConstants.SQLLite_VERSION)
				.loadByUserName("test1", "4").get("state"));
	}

	@Test
	public void aWrongCodeAndACardBoundBeforeGiveTheirMessages() {
		VipBandingCardActivity bind = bindScreen(MyCardsTest.mainTabs("test1", 1));
		// Submitting with both boxes empty shows one dialog listing every missing input, captcha
		// first, each line ending in a newline.
		bind.findViewById(R.id.vipbandingButtion).performClick();
		assertEquals(bind.getString(R.string.vipbandingInputCaptcha) + "\n" + bind.getString(R.string.vipbandingInputCard) + "\n",
				shadowOf(MyCardsTest.dialog()).getMessage().toString());
		// 407: the number and code are not the merchant's
		bind(bind, "900100", "0000");
		String wrong = bind.getString(R.string.bingding_fail_for_merchant);
		assertTrue(AppDriver.toastShown(wrong));
		// After a refusal the submit button is enabled again, so the user can retry on the same
		// screen.
		assertTrue(bind.findViewById(R.id.vipbandingButtion).isEnabled());
		// 503: someone bound the card already
		store.find("vipCard", "vnumber", "900100").put("uid", "2");
		bind(bind, "900100", "5678");
		String bound = bind.getString(R.string.bingding_fail_for_have);
		assertTrue(AppDriver.toastShown(bound));
		// Neither refusal wrote a userVip row for uid 1.
		assertEquals(null, store.find("userVip", "uid", "1", "vid", "4"));
	}
}
