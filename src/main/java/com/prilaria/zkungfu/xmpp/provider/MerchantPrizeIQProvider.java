/*
 * Builds a MerchantPrizeListPacket from a prizes reply: each <prize> element becomes a Prize
 * filled from its child elements through XMLBeanUtil.setProperty, and it is added at </prize>.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.Prize;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.MerchantPrizeListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantPrizeIQProvider extends AndroidIQProvider {

	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		MerchantPrizeListPacket mp = new MerchantPrizeListPacket();
		Prize prize = null;
		String filename = null;
		String filevalue = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {

				if (parser.getName().equals("prizes")) {

				} else if (parser.getName().equals("prize")) {
					prize = new Prize();
				} else {
					// Everything except prizes and prize is taken as a Prize field; a field with
					// no text event leaves that property untouched.
					filename = parser.getName();
					if (parser.next() == XmlPullParser.TEXT) {
						filevalue = parser.getText();
						if (null != filevalue) {
							XMLBeanUtil.setProperty(prize, SystemUtil
									.getMethodName("set", filename), filevalue);
						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				// A Prize without a closing tag before </prizes> or </query> is never added to the
				// packet.
				if (parser.getName().equals("prize")) {
					mp.addPrize(prize);

				} else if (parser.getName().equals("prizes")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;

				}

			}
		}
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
