/*
 * Shares the house card from the main tabs through PartakeActivity by WeChat, Sina, QQ and SMS,
 * and checks the toast, the stored user's points and the share record in Backend's store. setUp
 * creates a new user with 10 points and a membership card of merchant 1, and saves that user as
 * signed in so the splash logs straight into the card tab. shareTheHouseCard opens the share
 * screen, and pointsArrive checks the result of a successful share. tearDown waits, disconnects
 * XMPP and resets static state, so late replies cannot reach the next test.
 */
package com.prilaria.zkungfu;

import static com.prilaria.zkungfu.MerchantsTest.find;
import static com.prilaria.zkungfu.MerchantsTest.freshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.activity.MainPageTabActivity;
import com.prilaria.zkungfu.activity.PartakeActivity;
import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.SplashActivity;
import com.prilaria.zkungfu.activity.ThirdpartyVipImageActivity;
import com.prilaria.zkungfu.activity.UserRostersTabBarActivity;
import com.prilaria.zkungfu.xmpp.XMPPClient;
import com.tencent.tauth.TAuthView;

import standin.Backend;
import standin.Store;

/** Sharing the house card (its 分享 button): WeChat, Sina, QQ and SMS; a share earns the points the stand-in gives. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private Store store;
	/**
	 * The map store.add returned; pointsArrive reads it again and expects it to show the points
	 * the server adds later.
	 */
	private Map<String, String> user;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		store = Backend.start().store;
		// nextId gives each test a user name not yet in the store, so records from other tests
		// never match.
		String name = "share" + store.nextId("user", "uid");
		user = store.add("user", "uid", Store.rec("username", name, "password", "pw9", "name", name, "levelPoint", "10"));
		Map<String, String> m = store.find("merchant", "mcid", "1");
		// The card carries merchant 1's location and phone taken from its record, and its card
		// number is "19" followed by the new uid, which the card tab shows.
		store.add("userVip", "uvid", Store.rec("uid", user.get("uid"), "vid", "1", "vname", "功夫餐厅会员卡", "vnumber", "19" + user.get("uid"),
				"mcid", "1", "mname", "功夫餐厅", "cid", "1", "aid", "1", "imageSrc", "/static/merchantvip/1.png", "location", m.get("location"),
				"latitude", m.get("latitude"), "longitude", m.get("longitude"), "relationmobile", m.get("relationmobile"), "balance", "0",
				"integral", "10", "starttime", "2013-01-01", "endtime", "2099-12-31", "recStatus", "A", "barCode", "19" + user.get("uid"),
				"barCodeType", "1", "vcardtype", "1:1", "vway", "0", "share", "0", "description", "会员优惠", "vipxml", "/config/vip_1.xml"));
		User u = new User();
		u.setUid(Integer.valueOf(user.get("uid")));
		u.setUsername(name);
		u.setLevelPoint(10);
		// Saving the user with password pw9 makes the splash log in as this user instead of
		// signing up a guest.
		AppDriver.currentUser().saveCurrentUser(u, "pw9", "1");
	}

	@After
	public void tearDown() {
		// replies still on their way to this test's screens must not reach the next test's, which
		// starts as a new process would
		AppDriver.waitFor(() -> false, 500);
		// Dropping the XMPP connection and then freshProcess leave no static login state for the
		// next test.
		XMPPClient.disconnect();
		freshProcess();
	}

	/** The main tabs with the user's house card shown, then its 分享 button. */
	private PartakeActivity shareTheHouseCard() {
		AppDriver.start(SplashActivity.class, new Intent());
		Activity main = AppDriver.next(30000);
		assertEquals(MainPageTabActivity.class, main.getClass());
		// Waits until the current tab is the card page and it shows this user's card number, so 分享
		// belongs to the right card.
		assertTrue(AppDriver.waitFor(() -> AppDriver.tab(main) instanceof ThirdpartyVipImageActivity
				&& find(main.getWindow().getDecorView(), "卡号：19" + user.get("uid")) != null, 20000));
		find(main.getWindow().getDecorView(), "分享").performClick();
		Activity partake = AppDriver.next(5000);
		assertEquals(PartakeActivity.class, partake.getClass());
		System.out.print(AppDriver.screen(partake));
		assertEquals("功夫餐厅", partake.getIntent().getStringExtra("merchantName"));
		return (PartakeActivity) partake;
	}

	/** The share is reported to the stand-in, and its points reach the stand-in's and the stored user. */
	private void pointsArrive(Activity partake) {
		// 5.0 is a double, so the expected toast text has "5.0" between the two string parts.
		String earned = partake.getString(R.string.weibo_levelPoint) + 5.0 + partake.getString(R.string.weibo_levelPoint_1);
		assertTrue(AppDriver.toastShown(earned));
		// The points go from the 10 set in setUp to 15, both in the stored user and in the server
		// record.
		assertEquals(15, (int) AppDriver.currentUser().getCurrentUser().getLevelPoint());
		assertEquals("15", user.get("levelPoint"));
		Map<String, String> share = store.find("share", "uid", user.get("uid"));
		assertNotNull(share);
		// The share record holds the value "3" in its share field, and the merchant's name as its
		// source.
		assertEquals("3", share.get("share"));
		assertEquals("功夫餐厅", share.get("source"));
	}

	@Test
	public void weChatIsNotInstalledAndSaysSo() {
		PartakeActivity partake = shareTheHouseCard();
		partake.findViewById(R.id.partake_weixin).performClick();
		// The toast is read straight after the click, and no share record was written.
		assertEquals(partake.getString(R.string.wx_no_Installed), ShadowToast.getTextOfLatestToast());
		assertEquals(null, store.find("share", "uid", user.get("uid")));
	}

	@Test
	public void sinaSignsInThenSharesAndThePointsArrive() {
		PartakeActivity partake = shareTheHouseCard();
		partake.findViewById(R.id.partake_sina).performClick();
		Dialog signIn = ShadowDialog.getLatestDialog();
		assertNotNull(signIn);
		((EditText) signIn.findViewById(R.id.sian_username_edit)).setText("weibo@example.com");
		((EditText) signIn.findViewById(R.id.sian_password_edit)).setText("secret");
		signIn.findViewById(R.id.sian_btn_login).performClick();
		// Runs the work queued on the main thread by the sign-in before waiting for the points.
		shadowOf(Looper.getMainLooper()).idle();
		pointsArrive(partake);
		// A saved token that starts with "standin-" rather than the default "none" shows the
		// sign-in completed.
		assertTrue(partake.getSharedPreferences("sinaWeibo", 0).getString("token", "none").startsWith("standin-"));
	}

	@Test
	public void sinaSignInWantsAPassword() {
		PartakeActivity partake = shareTheHouseCard();
		partake.findViewById(R.id.partake_sina).performClick();
		Dialog signIn = ShadowDialog.getLatestDialog();
		((EditText) signIn.findViewById(R.id.sian_username_edit)).setText("weibo@example.com");
		signIn.findViewById(R.id.sian_btn_login).performClick();
		assertEquals(partake.getString(R.string.sina_pas_error), ShadowToast.getTextOfLatestToast());
		// Without a password the sign-in dialog stays open and no token is saved.
		assertTrue(signIn.isShowing());
		assertEquals("none", partake.getSharedPreferences("sinaWeibo", 0).getString("token", "none"));
	}

	@Test
	public void qqSignsInThroughItsPageThenSharesAndThePointsArrive() {
		PartakeActivity partake = shareTheHouseCard();
		partake.findViewById(R.id.partake_tx).performClick();
		// the QQ sign-in page opens from the share thread and answers by broadcast
		Activity auth = AppDriver.next(5000);
		// The QQ sign-in page has to open before the share and its points can follow.
		assertEquals(TAuthView.class, auth.getClass());
		pointsArrive(partake);
		assertTrue(partake.getSharedPreferences("qqweibo", 0).getString("mAccessToken", "none").startsWith("standin-"));
	}

	@Test
	public void smsOpensThePhoneBookWithTheCard() {
		PartakeActivity partake = shareTheHouseCard();
		partake.findViewById(R.id.partake_msm).performClick();
		Activity contacts = AppDriver.next(5000);
		assertEquals(UserRostersTabBarActivity.class, contacts.getClass());
		// The phone book opens with the share type, the id, the card name and the share link
		// carried over from the share screen's intent.
		assertEquals("1", contacts.getIntent().getStringExtra("type"));
		assertEquals("1", contacts.getIntent().getStringExtra("upid"));
		assertEquals("功夫餐厅会员卡", contacts.getIntent().getStringExtra("merchantinfo"));
		assertEquals(partake.getIntent().getStringExtra("url"), contacts.getIntent().getStringExtra("url"));
	}
}
