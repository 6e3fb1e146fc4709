/*
 * Flattens a userVips reply into one comma-joined string and sets it as the message of a plain
 * AndroidIQPacket.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class CommonIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		StringBuffer message = new StringBuffer();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {

				if (parser.getName().equals("userVips")) {
				} else {
					// Only uvid and vnumber text is kept, in document order: uvid 12 followed by
					// vnumber 3 gives "12,3", while vnumber 3 alone gives ",3". Other fields are
					// read and dropped.
					String name = parser.getName();
					if (parser.next() == parser.TEXT) {
						String value = parser.getText();
						if ("uvid".equals(name))
							message.append(value);
						else if ("vnumber".equals(name))
							message.append("," + value);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {

				// The first </userVips> stops parsing, so a second userVips block is not read.
				if (parser.getName().equals("userVips")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		AndroidIQPacket iq = new AndroidIQPacket();
		iq.setMessage(message.toString());
		XMLBeanUtil.clearBeanMap();
		return iq;
	}

}
