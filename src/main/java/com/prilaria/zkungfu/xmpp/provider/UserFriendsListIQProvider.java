/*
 * Builds a UserFriendsListPacket from a friends-list IQ. Each <user>…</user> block becomes one
 * User, and every leaf child's text is written through the setter that SystemUtil.getMethodName
 * names after the tag. The text of <message> is stored on the packet. The first </users>,
 * </message> or </query> ends the walk. XMLBeanUtil.clearBeanMap runs before the packet is
 * returned.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.UserFriendsListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserFriendsListIQProvider implements IQProvider {
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		boolean done = false;
		// 实例化IQ对象
		UserFriendsListPacket userPacket = new UserFriendsListPacket();
		User user = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("message")) {
					int ev = parser.next();
					if (ev == XmlPullParser.TEXT) {
						String message = parser.getText();
						userPacket.setMessage(message);
					}
					continue;
				} else if (parser.getName().equals("users")) {
					continue;
				} else if (parser.getName().equals("user")) {
					user = new User();
					continue;
				}
				// <user>元素下的所有子元素
				String name = parser.getName();
				// Only the event right after a child's start tag is checked. A text child sets one
				// property. For an empty child, this call consumes its end tag, so that tag never
				// reaches the end-tag branch below.
				int ev = parser.next();
				if (ev == XmlPullParser.TEXT) {
					String value = parser.getText();
					if (value != null) {
						XMLBeanUtil.setProperty(user,
								SystemUtil.getMethodName("set", name), value);
					}

				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("user")) {
					userPacket.addUserList(user);
				} else if (parser.getName().equals("users")) {
					done = true;
				} else if (parser.getName().equals("message")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		XMLBeanUtil.clearBeanMap();
		return userPacket;
	}
}
