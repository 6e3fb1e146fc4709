/*
 * Turns a friends-list IQ reply into a UserExtFriendsListPacket by reading parser events one at a
 * time. A <user> start tag opens a new User. The text of each other leaf element is set on that
 * User through XMLBeanUtil.setProperty, using the setter name SystemUtil.getMethodName builds from
 * "set" and the tag name. Each </user> appends the User to the packet, and the text of <message>
 * becomes the packet's message. The loop stops at </users>, </message> or </query>, and the shared
 * XMLBeanUtil bean map is then cleared.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.UserExtFriendsListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserExtFriendsListIQProvider implements IQProvider {
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		boolean done = false;
		// 实例化IQ对象
		UserExtFriendsListPacket userExtPacket = new UserExtFriendsListPacket();
		User user = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("message")) {
					int ev = parser.next();
					if (ev == XmlPullParser.TEXT) {
						String message = parser.getText();
						userExtPacket.setMessage(message);
					}
					// When <message> has text, its end tag is the next event and stops parsing.
					// For an empty <message/>, that end tag was already taken by next() above, so
					// parsing goes on.
					continue;
				} else if (parser.getName().equals("users")) {
					continue;
				} else if (parser.getName().equals("user")) {
					user = new User();
					continue;
				}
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
				if (parser.getName().equals("user")) {
					userExtPacket.addUserExtList(user);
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
		return userExtPacket;
	}
}
