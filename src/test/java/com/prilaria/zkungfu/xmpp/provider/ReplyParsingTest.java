/*
 * Parses hand-written IQ replies with Smack's PacketParserUtils, after SystemUtil.systemInit() has
 * registered the app's IQ providers. parse() wraps a query element in a result iq and puts the
 * parser on the iq start tag. The tests check fields of MerchantVipListPacket and
 * UserProfilePacket. They also check that a reply failing to parse comes back unsuccessful,
 * carrying error code 87.
 */
package com.prilaria.zkungfu.xmpp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import com.dragonwalker.openfire.model.User;
import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MerchantVipListPacket;
import com.prilaria.zkungfu.xmpp.packet.UserProfilePacket;

/** Replies parsed by Smack's own parser with the providers that systemInit() registers. */
@RunWith(RobolectricTestRunner.class)
public class ReplyParsingTest {

	@BeforeClass
	public static void init() {
		// Runs once for the class; providers stay registered in ProviderManager's single instance
		// for every test.
		SystemUtil.systemInit();
	}

	private static IQ parse(String query) throws Exception {
		XmlPullParser parser = new MXParser();
		// With namespaces on, getNamespace() returns the query's xmlns, which the provider lookup
		// is keyed by.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<iq type=\"result\" id=\"r1\" to=\"u@deals-portal.example/a\">" + query + "</iq>"));
		// Moves from the document start onto the iq start tag, where parseIQ expects to begin.
		parser.next();
		return PacketParserUtils.parseIQ(parser, null);
	}

	@Test
	public void merchantVipListKeepsEachVipAndTheMarkupOfShowmsg() throws Exception {
		IQ iq = parse("<query xmlns=\"dw:merchant:vip\"><vips>"
				+ "<vip><vid>4</vid><vname>金卡</vname><latitude>22.5</latitude></vip>"
				+ "<vip><vid>5</vid><vname>银卡</vname><showmsg><b>姓名</b><i>电话</i></showmsg><mcid>2</mcid></vip>"
				+ "</vips></query>");
		MerchantVipListPacket packet = (MerchantVipListPacket) iq;
		assertTrue(packet.isSucceed());
		assertEquals(2, packet.getVipList().size());
		Vip first = packet.getVipList().get(0);
		Vip second = packet.getVipList().get(1);
		assertEquals(Integer.valueOf(4), first.getVid());
		assertEquals("金卡", first.getVname());
		assertEquals(22.5, first.getLatitude(), 0.0001);
		// Markup inside showmsg is kept as text, not parsed into fields.
		assertEquals("<b>姓名</b><i>电话</i>", second.getShowmsg());
		assertEquals(Integer.valueOf(2), second.getMcid());
	}

	@Test
	public void userProfileFillsTheUser() throws Exception {
		IQ iq = parse("<query xmlns=\"dw:user:profile\"><user><uid>7</uid><username>test1</username>"
				+ "<sex>1</sex><mail>a@b.com</mail><introduction/></user></query>");
		User user = ((UserProfilePacket) iq).getUser();
		assertEquals(Integer.valueOf(7), user.getUid());
		assertEquals("test1", user.getUsername());
		assertEquals(Integer.valueOf(1), user.getSex());
		assertEquals("a@b.com", user.getMail());
	}

	@Test
	public void aReplyThatFailsToParseGivesError87() throws Exception {
		// A field before any <vip> has no bean to go to.
		String query = "<query xmlns=\"dw:merchant:vip\"><vips><showmsg>x</showmsg></vips></query>";
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		// No iq wrapper here: the provider is called directly so its own result, before Smack
		// touches it, can be checked.
		parser.setInput(new StringReader(query));
		parser.next();
		IQProvider provider = (IQProvider) ProviderManager.getInstance().getIQProvider("query", "dw:merchant:vip");
		IQ iq = provider.parseIQ(parser);
		assertFalse(((AndroidIQPacket) iq).isSucceed());
		assertEquals(87, iq.getError().getCode());
		// Smack then sets the iq's own (absent) error, so the callers go by isSucceed().
		assertFalse(((AndroidIQPacket) parse(query)).isSucceed());
	}
}
