/*
 * Takes the text of a <BINVAL> element and stores it as the image_base64 of a VCardPacket. Other
 * elements are passed over. Parsing stops at </PHOTO> or </vCard>, whichever comes first.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.VCardPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class VCardIQProvider extends AndroidIQProvider {
	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		VCardPacket vc = new VCardPacket();
		boolean done = false;
		// 解析图像，保存到vCard对象中
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("PHOTO")) {
					continue;
				} else {
					// A <BINVAL> without text leaves image_base64 unset.
					if (parser.getName().equals("BINVAL")) {
						int ev = parser.next();
						if (ev == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null) {
								vc.setImage_base64(value);
							}

						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("PHOTO")) {
					done = true;
				} else if (parser.getName().equals("vCard")) {
					done = true;
				}
			}
		}

		XMLBeanUtil.clearBeanMap();
		return vc;
	}

}
