/*
 * Reads a single user profile into a UserProfilePacket. The User is attached to the packet as soon
 * as <user> starts, so properties set on it afterwards show up in the returned packet. The text of
 * each leaf child goes through the setter named after the tag. Text inside <message> becomes the
 * packet's message. Parsing stops at the first </user>, </message> or </query>, so only one user
 * is read.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.UserProfilePacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class UserProfileIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		// 实例化IQ对象
		UserProfilePacket up = new UserProfilePacket();
		User user = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("message")) {
					int ev = parser.next();
					if (ev == XmlPullParser.TEXT) {
						String message = parser.getText();
						up.setMessage(message);
					}
					continue;
				} else if (parser.getName().equals("user")) {
					user = new User();
					up.setUser(user);
					continue;
				}
				// <user>元素下的所有子元素
				String name = parser.getName();
				int ev = parser.next();
				if (ev == XmlPullParser.TEXT) {
					String value = parser.getText();
					if (value != null) {
						XMLBeanUtil.setProperty(user,
								SystemUtil.getMethodName("set", name), value);
					}

				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// The first </user> ends parsing, so any later sibling elements are left unread.
				if (parser.getName().equals("user")) {
					done = true;
				} else if (parser.getName().equals("message")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}

		XMLBeanUtil.clearBeanMap();
		return up;
	}

}
