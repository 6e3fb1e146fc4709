/*
 * Parses a dynamics query reply into an AddressDynamicPacket, creating a Dynamic at each <dynamic>
 * start tag and filling it from its child elements' text through XMLBeanUtil.setProperty. This
 * provider implements IQProvider directly rather than extending AndroidIQProvider, so a parse
 * exception propagates to the caller instead of becoming an error packet.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.Dynamic;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.AddressDynamicPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AddressDynamicIQProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		boolean done = false;
		AddressDynamicPacket adp = new AddressDynamicPacket();
		Dynamic dynamic = null;
		String fileName = null;
		String fileValue = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("dynamics")) {
				} else if (parser.getName().equals("dynamic")) {
					dynamic = new Dynamic();
				} else {
					// Any other start tag is treated as a field of the current Dynamic. Reading
					// its text consumes one extra event, and a field with no text event is
					// skipped.
					fileName = parser.getName();
					if (parser.next() == XmlPullParser.TEXT) {
						fileValue = parser.getText();
						if (null != fileValue) {
							XMLBeanUtil.setProperty(dynamic, SystemUtil
									.getMethodName("set", fileName), fileValue);
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("dynamic")) {
					adp.addDynamic(dynamic);
				} else if (parser.getName().equals("dynamics")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		XMLBeanUtil.clearBeanMap();
		return adp;
	}

}
