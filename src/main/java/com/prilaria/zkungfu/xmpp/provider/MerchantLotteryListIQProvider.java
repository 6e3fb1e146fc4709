/*
 * Collects UserPrize records from a userPrizes reply into a MerchantLotteryListPacket. Each
 * <userPrize> start tag creates a record, its child elements' text is applied by
 * XMLBeanUtil.setProperty, and the record is added at </userPrize>.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.UserPrize;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MerchantLotteryListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantLotteryListIQProvider extends AndroidIQProvider {

	@Override
	IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		AndroidIQPacket gip = null;
		MerchantLotteryListPacket lotteryPacket = new MerchantLotteryListPacket();
		UserPrize userPrize = null;
		String filename = null;
		String filevalue = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("userPrizes")) {
				} else if (parser.getName().equals("userPrize")) {
					userPrize = new UserPrize();
				} else {
					// Any tag other than the two structural names is treated as a UserPrize field,
					// keyed by SystemUtil.getMethodName("set", name).
					filename = parser.getName();
					if (parser.next() == XmlPullParser.TEXT) {
						filevalue = parser.getText();
						if (null != filevalue) {

							XMLBeanUtil.setProperty(userPrize, SystemUtil
									.getMethodName("set", filename), filevalue);
						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				// Unlike DrawPrizeIQProvider, parsing continues after each </userPrize>, so every
				// record up to </userPrizes> or </query> is added.
				if (parser.getName().equals("userPrize")) {
					lotteryPacket.addUserPrize(userPrize);

				} else if (parser.getName().equals("userPrizes")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
					if (lotteryPacket == null) {
						gip = new AndroidIQPacket();
					}
				}
			}
		}
		if (null != gip) {
			return gip;
		}
		// The static clear runs before the packet is returned, so all properties have already been
		// set by this point.
		XMLBeanUtil.clearBeanMap();
		return lotteryPacket;
	}

}
