/*
 * Checks that pushed messages arrive on a signed-in device: local rows are seeded first, then the
 * backend pushes an audit, a prize, a promotion and a chat in turn. After each push the test waits
 * for the matching rows in the app's SQLite tables. Then it follows the notification into its
 * page. Everything runs in one test because the later steps reuse the signed-in device and its
 * MessageService.
 */
package com.prilaria.zkungfu;

import static com.prilaria.zkungfu.SignedInApp.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.dragonwalker.openfire.model.Promotion;
import com.dragonwalker.openfire.model.UserVip;
import com.prilaria.zkungfu.activity.FavoritesDiscountActivity;
import com.prilaria.zkungfu.activity.MyVipActivity;
import com.prilaria.zkungfu.activity.UserRosterChatActivity;
import com.prilaria.zkungfu.activity.db.helper.DBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantPromotionDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.service.MessageService;
import com.prilaria.zkungfu.util.DWConstants;

import standin.Backend;
import standin.Handlers;
import standin.Store;

/**
 * Pushed messages: with the stored account signed in, MessageService turns each message the
 * stand-in pushes (a card audit, a prize, a promotion, a plain chat) into its table rows and a
 * notification whose tap opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application app;
	private Backend backend;
	/**
	 * The signed-in device; it must be closed after each test.
	 */
	private SignedInApp device;

	@Before
	public void setUp() throws Exception {
		app = AppDriver.reset();
		backend = Backend.start();
		device = new SignedInApp();
	}

	@After
	public void tearDown() throws Exception {
		device.close();
	}

	@Test
	public void pushedMessagesBecomeRowsAndNotificationsThatOpenTheirPage() throws Exception {
		// test2's phone holds its card that waits for the merchant's audit, and the promotions
		// of that merchant
		Map<String, String> card = backend.store.find("userVip", "uvid", "3");
		// The card is saved on the device before sign-in, so the audit below updates an existing
		// row.
		assertTrue(new MyVipDBHelper(app, "uservipDBHelper", null, DWConstants.SQLLite_VERSION).save(Handlers.bean(new UserVip(), card), "test2"));
		// The saved promotion is the card merchant's, so the count of rows for mcid 3 starts above
		// zero and its drop to zero shows the push took effect.
		assertTrue(new MerchantPromotionDBHelper(app, "merchantpromotionDBHelper", null, DWConstants.SQLLite_VERSION)
				.save(Handlers.bean(new Promotion(), backend.store.find("promotion", "mpid", "2"))));
		MessageService service = device.start("test2", 2).messageService();
		// Both timers are already set once the service has started for the signed-in user.
		assertNotNull(ReflectionHelpers.getField(service, "presentTimer"));
		assertNotNull(ReflectionHelpers.getField(service, "locationTimer"));

		// the audit passes: the card is active with its new number
		assertTrue(backend.auditCard("3", true, "") > 0);
		// Polls the local card row until the audit marks it A, taking its number from the
		// backend's card.
		assertTrue(AppDriver.waitFor(() -> "A".equals(cardColumn("3", "recStatus")), 10000));
		assertEquals(card.get("vnumber"), cardColumn("3", "vnumber"));
		assertEquals(1, count("MessageServiceDBHelper", "username = ? and type = ? and uvid = ?", "test2", "1", "3"));
		assertEquals(MyVipActivity.class, device.tapToMain(device.notification(10)).getClass());

		// a prize given: kept with the user's prizes
		assertTrue(backend.givePrize("test2", "3") > 0);
		// Takes the upid of the first prize the backend holds for uid 2, which is test2's.
		String upid = backend.store.filter("userPrize", "uid", "2").get(0).get("upid");
		assertTrue(AppDriver.waitFor(() -> count("userPrizeDBHelper", "upid = ? and username = ?", upid, "test2") == 1, 10000));
		assertEquals(FavoritesDiscountActivity.class, device.tapToMain(device.notification(18)).getClass());

		// a promotion of the card's merchant: the promotions kept of it are dropped, to be read anew
		assertTrue(backend.publishPromotion(Store.rec("mcid", "3", "mname", "惠享百货", "productName", "周末八折")) > 0);
		assertTrue(AppDriver.waitFor(() -> count("merchantpromotionDBHelper", "mcid = ?", "3") == 0, 10000));
		assertEquals(MyVipActivity.class, device.tapToMain(device.notification(29)).getClass());

		// a plain chat from test1: kept in the chat table; its notification opens the chat with test1
		XMPPConnection peer = device.peer("test1");
		Message m = new Message("test2@" + DWConstants.DRAGONWALKER_DOMAIN, Message.Type.chat);
		m.setBody("你好");
		peer.sendPacket(m);
		assertTrue(AppDriver.waitFor(() -> count("userRosterChatDBHelper", "user_chat_name = ?", "test1") == 1, 10000));
		// The chat notification's intent is sent directly, and the chat screen is the next
		// activity.
		device.notification(0).contentIntent.send();
		Activity chat = AppDriver.next(5000);
		assertEquals(UserRosterChatActivity.class, chat.getClass());
		assertTrue(AppDriver.screen(chat), AppDriver.screen(chat).contains("test1 : 你好"));
	}

	private static String cardColumn(String uvid, String column) {
		// The column name is joined into the SQL because it cannot be a bound argument; every
		// caller here passes a fixed column. The uvid is bound.
		try (Cursor c = DBHelper.db.rawQuery("select " + column + " from uservipDBHelper where uvid = ?", new String[] { uvid })) {
			// Returns null when no row has that uvid; try-with-resources closes the cursor either
			// way.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
