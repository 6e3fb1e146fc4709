/*
 * Checks contacts and chat through a SignedInApp device, with a second XMPP connection from
 * device.peer acting as test2. setUp resets the driver and creates a fresh device, and tearDown
 * closes it so no connection outlives its test. The first test also starts MessageService, which
 * carries the peer's answer to the chat screen. The second starts no service and drops the
 * connection before it sends.
 */
package com.prilaria.zkungfu;

import static com.prilaria.zkungfu.SignedInApp.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.UserRosterChatActivity;
import com.prilaria.zkungfu.activity.UserRostersTabBarActivity;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.xmpp.XMPPClient;

/**
 * Contacts and chat: a user who asks to be test1's contact shows in the contacts; in the chat with
 * them a message typed goes through the stand-in and is kept, and their answer, taken in by
 * MessageService, shows on the chat screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private SignedInApp device;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		device = new SignedInApp();
	}

	@After
	public void tearDown() throws Exception {
		device.close();
	}

	@Test
	public void aContactsMessagesGoBothWays() throws Exception {
		// MessageService is started too; the answer at the end of the test reaches the chat screen
		// through it.
		device.start("test1", 1).messageService();
		XMPPConnection peer = device.peer("test2");
		Presence ask = new Presence(Presence.Type.subscribe);
		ask.setTo("test1@" + DWConstants.DRAGONWALKER_DOMAIN);
		// A subscribe presence from test2 is what adds test2 to test1's stored contacts. The wait
		// polls until exactly one row exists for test2 under uid 1.
		peer.sendPacket(ask);
		assertTrue(AppDriver.waitFor(() -> count("userRostersDBHelper", "user_roster_name = ? and uid = ?", "test2", "1") == 1, 10000));

		// the main tabs open the contacts; test2 is listed, a tap opens the chat
		device.app.sendBroadcast(new Intent("UserRostersTabBarActivity"));
		assertTrue(AppDriver.waitFor(() -> device.current() instanceof UserRostersTabBarActivity, 5000));
		Activity contacts = device.current();
		System.out.print(AppDriver.screen(contacts));
		assertTrue(AppDriver.screen(contacts).contains("test2"));
		ListView list = contacts.findViewById(R.id.user_rosters_list);
		// Taps row 0, which holds test2; the list's click listener needs no view here.
		list.performItemClick(null, 0, 0);
		Activity chat = AppDriver.next(5000);
		assertEquals(UserRosterChatActivity.class, chat.getClass());

		// The collector is made before the send, so the chat packet cannot arrive before anything
		// listens for it.
		PacketCollector got = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		((EditText) chat.findViewById(R.id.user_roster_chat_text)).setText("晚上一起吃饭吗");
		chat.findViewById(R.id.user_roster_chat_send).performClick();
		Message sent = (Message) got.nextResult(5000);
		assertNotNull("test2 got nothing", sent);
		assertEquals("晚上一起吃饭吗", sent.getBody());
		assertTrue(sent.getFrom().startsWith("test1@"));
		// A sent message is stored as 我, space, colon, space, then the text, under the contact's
		// name; the answer below shows with test2 in place of 我.
		assertEquals(1, count("userRosterChatDBHelper", "user_chat_name = ? and user_chat_msg = ?", "test2", "我 : 晚上一起吃饭吗"));

		Message answer = new Message("test1@" + DWConstants.DRAGONWALKER_DOMAIN, Message.Type.chat);
		answer.setBody("好的，七点见");
		peer.sendPacket(answer);
		// The answer only appears once MessageService passes it to the open chat, so the screen is
		// polled.
		assertTrue(AppDriver.waitFor(() -> AppDriver.screen(chat).contains("test2 : 好的，七点见"), 10000));
		System.out.print(AppDriver.screen(chat));
		assertTrue(AppDriver.screen(chat).contains("我 : 晚上一起吃饭吗"));
	}

	@Test
	public void withNoConnectionAMessageIsNotKept() throws Exception {
		device.start("test1", 1);
		Activity chat = AppDriver.start(UserRosterChatActivity.class, new Intent().putExtra("username", "test2"));
		// Dropping the connection after the chat opens makes the send fail. The failure toast is
		// expected and nothing is stored, so a message is kept only once it has gone out.
		XMPPClient.disconnect();
		((EditText) chat.findViewById(R.id.user_roster_chat_text)).setText("在吗");
		chat.findViewById(R.id.user_roster_chat_send).performClick();
		assertEquals(chat.getString(R.string.send_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("userRosterChatDBHelper", "user_chat_name = ?", "test2"));
	}
}
