/*
 * Reads one UserPrize from a query reply into a DrawPrizeListPacket, copying each child element's
 * text onto it with XMLBeanUtil.setProperty.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.UserPrize;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.DrawPrizeListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class DrawPrizeIQProvider extends AndroidIQProvider {

	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		DrawPrizeListPacket mp = new DrawPrizeListPacket();
		UserPrize userprize = null;
		String filename = null;
		String filevalue = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("userPrize")) {
					userprize = new UserPrize();
				} else {
					// Field elements are expected inside <userPrize>; before that start tag, the
					// target passed to setProperty is still null.
					filename = parser.getName();
					if (parser.next() == XmlPullParser.TEXT) {
						filevalue = parser.getText();
						if (null != filevalue) {
							XMLBeanUtil.setProperty(userprize, SystemUtil
									.getMethodName("set", filename), filevalue);
						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				// The first </userPrize> ends parsing, so any later records are ignored.
				if (parser.getName().equals("userPrize")) {
					mp.setUserPrize(userprize);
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
