/*
 * Builds a ProviderPacket from a providers reply read with a pull parser. A message element's text
 * becomes the packet message. Each provider element becomes a Provider filled from child element
 * text through setters named from the tag names, and it is added at its end tag. The closing
 * providers, message or query tag ends the loop.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.Provider;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.ProviderPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class ProviderIQProvider extends AndroidIQProvider {
	@Override
	IQ process(XmlPullParser parser) throws Exception {

		boolean done = false;
		ProviderPacket providerPacket = new ProviderPacket();
		Provider provider = null;
		
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {

				if (parser.getName().equals("message")) {
					if (parser.next() == XmlPullParser.TEXT) {
						String message = parser.getText();
						providerPacket.setMessage(message);
					}
				} else if (parser.getName().equals("providers"))
					;
				else if (parser.getName().equals("provider")) {
					provider = new Provider();
				} else {
					String propertyName = parser.getName();
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (value != null)
							XMLBeanUtil.setProperty(provider, SystemUtil
									.getMethodName("set", propertyName), value);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Because the closing message tag stops the loop, elements that follow a message
				// element are not read.
				if (parser.getName().equals("provider"))
					providerPacket.addProvider(provider);
				else if (parser.getName().equals("providers"))
					done = true;
				else if (parser.getName().equals("message"))
					done = true;
				else if (parser.getName().equals("query"))
					done = true;
			}

		}
		XMLBeanUtil.clearBeanMap();
		return providerPacket;

	}

}
