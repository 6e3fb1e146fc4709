package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dragonwalker.openfire.model.UserPrize;
import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.util.IQPacket;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.packet.DrawPrizeListPacket;
import com.prilaria.zkungfu.xmpp.packet.MerchantLotteryListPacket;
import com.prilaria.zkungfu.xmpp.packet.MerchantVipListPacket;

/**
 * The backend stand-in through a plain Smack connection and the app's own packets and providers
 * (registered by SystemUtil.systemInit()): sign-up, login, a paged and filtered list, a write that
 * a later read shows, and a refused sign-up. Run in Robolectric's sandbox, as the app's tests are,
 * so that they share one stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
	@BeforeClass
	public static void start() throws Exception {
		// on its seed, whatever the tests before left in its store
		Backend.start().stop();
		Backend.start();
		SystemUtil.systemInit();
	}

	@Test
	public void signUpThenLogIn() throws Exception {
		String name = "u" + System.currentTimeMillis();
		XMPPConnection c = connect();
		IQ reply = signUp(c, name);
		assertEquals(IQ.Type.RESULT, reply.getType());
		c.login(name, "secret", "a_zkungfu_1.0");
		assertTrue(c.isAuthenticated());
		c.disconnect();
	}

	@Test
	public void signUpOfExistingUserIsRefused() throws Exception {
		XMPPConnection c = connect();
		IQ reply = signUp(c, "test1");
		assertEquals(IQ.Type.ERROR, reply.getType());
		assertEquals(409, reply.getError().getCode());
		c.disconnect();
	}

	// The query MerchantVipXMPPClient builds with a city code and no key
	@Test
	public void merchantVipsByCityArePaged() throws Exception {
		XMPPConnection c = logIn();
		String q = "<query xmlns=\"dw:merchant:vip\"><dcid>1</dcid><uid>1</uid><cid>%s</cid><version>1.5</version>"
				+ "<citycode>755</citycode><startRow>%d</startRow><endRow>%d</endRow></query>";
		assertEquals("[1, 2]", vids(ask(c, IQ.Type.GET, String.format(q, "", 0, 1))));
		assertEquals("[3]", vids(ask(c, IQ.Type.GET, String.format(q, "", 2, 3))));
		assertEquals("[2, 3]", vids(ask(c, IQ.Type.GET, String.format(q, "2", 0, 9))));
		c.disconnect();
	}

	// A lottery draw (dw:user:draw:prize) is the newest row of the winners list (dw:user:prized)
	@Test
	public void drawnPrizeShowsInWinnersList() throws Exception {
		XMPPConnection c = logIn();
		String winners = "<query xmlns=\"dw:user:prized\"><startRow>0</startRow><endRow>99</endRow></query>";
		int before = ((MerchantLotteryListPacket) ask(c, IQ.Type.GET, winners)).getaddUserPrize().size();
		DrawPrizeListPacket draw = (DrawPrizeListPacket) ask(c, IQ.Type.SET,
				"<query xmlns=\"dw:user:draw:prize\"><userPrize><pid>2</pid></userPrize></query>");
		UserPrize won = draw.getUserPrize();
		assertEquals("五十元代金券", won.getName());
		List<UserPrize> after = ((MerchantLotteryListPacket) ask(c, IQ.Type.GET, winners)).getaddUserPrize();
		assertEquals(before + 1, after.size());
		assertEquals(won.getUpid(), after.get(0).getUpid());
		assertEquals(Integer.valueOf(1), after.get(0).getUid());
		c.disconnect();
	}

	static XMPPConnection connect() throws Exception {
		ConnectionConfiguration conf = new ConnectionConfiguration("deals-portal.example", 5222, "deals-portal.example");
		conf.setSecurityMode(SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(conf);
		c.connect();
		return c;
	}

	static XMPPConnection logIn() throws Exception {
		XMPPConnection c = connect();
		c.login("test1", "123456", "a_zkungfu_1.0");
		return c;
	}

	static IQ signUp(XMPPConnection c, String name) {
		Registration r = new Registration();
		r.setType(IQ.Type.SET);
		Map<String, String> form = new HashMap<String, String>();
		form.put("username", name);
		form.put("password", "secret");
		form.put("name", name);
		r.setAttributes(form);
		return send(c, r);
	}

	static IQ ask(XMPPConnection c, IQ.Type type, String query) {
		IQPacket p = new IQPacket();
		p.setType(type);
		p.setChildElementXML(query);
		IQ reply = send(c, p);
		assertEquals(IQ.Type.RESULT, reply.getType());
		return reply;
	}

	static IQ send(XMPPConnection c, IQ iq) {
		PacketCollector col = c.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		c.sendPacket(iq);
		IQ reply = (IQ) col.nextResult(5000);
		col.cancel();
		assertNotNull("no reply", reply);
		return reply;
	}

	static String vids(IQ reply) {
		List<Integer> l = new ArrayList<Integer>();
		for (Vip v : ((MerchantVipListPacket) reply).getVipList())
			l.add(v.getVid());
		return l.toString();
	}
}
