/*
 * Builds a UserBindingPacket from a reply read with a pull parser. A message element's text
 * becomes the packet message. A userBinding element creates a UserBinding that is attached to the
 * packet at once, so fields set later through tag-named setters show up in it. Only the closing
 * query tag ends the loop.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.UserBinding;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.UserBindingPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class UserBindingIQProvider extends AndroidIQProvider {

	@Override
	IQ process(XmlPullParser parser) throws Exception {

		UserBindingPacket ubp = new UserBindingPacket();
		UserBinding binding = null;
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {

				if (parser.getName().equals("message")) {
					if (parser.next() == XmlPullParser.TEXT) {
						String message = parser.getText();
						ubp.setMessage(message);
					}
				} else if (parser.getName().equals("userBinding")) {
					// A second userBinding element replaces the first on the packet, and later
					// fields go to the new one.
					binding = new UserBinding();
					ubp.setBinding(binding);
				} else {
					String propertyName = parser.getName();
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (value != null) {
							XMLBeanUtil.setProperty(binding, SystemUtil
									.getMethodName("set", propertyName), value);
						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("query"))
					done = true;
			}
		}
		XMLBeanUtil.clearBeanMap();
		return ubp;
	}

}
