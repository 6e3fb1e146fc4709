/*
 * Parses a merchantPayDiscounts reply into a MerchantPayDiscountPacket. A MerchantPayDiscount is
 * created at each <merchantPayDiscount>, its properties are set from child element text via
 * XMLBeanUtil.setProperty, and it is appended at the matching end tag.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.MerchantPayDiscount;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MerchantPayDiscountPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantPayDiscountIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		AndroidIQPacket gip = null;
		MerchantPayDiscountPacket mp = new MerchantPayDiscountPacket();
		MerchantPayDiscount merchantPayDiscount = null;

		String filename = null;
		String filevalue = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("merchantPayDiscounts")) {
				} else if (parser.getName().equals("merchantPayDiscount")) {
					merchantPayDiscount = new MerchantPayDiscount();
				} else {
					// The element name and its text go to setProperty, with the method name built
					// by SystemUtil.getMethodName from "set" and that name.
					filename = parser.getName();
					// Calling next() here consumes the text event, so the field's own end tag is
					// seen on the following loop pass and matches no branch.
					if (parser.next() == XmlPullParser.TEXT) {
						filevalue = parser.getText();
						if (null != filevalue) {
							XMLBeanUtil.setProperty(merchantPayDiscount,
									SystemUtil.getMethodName("set", filename),
									filevalue);
						}
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				// Records are added in document order, one per </merchantPayDiscount>, until
				// </merchantPayDiscounts> or </query> stops the loop.
				if (parser.getName().equals("merchantPayDiscount")) {
					mp.addMerchantPayDiscount(merchantPayDiscount);

				} else if (parser.getName().equals("merchantPayDiscounts")) {
					done = true;
				} else if (parser.getName().equals("query")) {
					done = true;
					if (mp == null) {
						gip = new AndroidIQPacket();
					}
				}
			}
		}
		if (null != gip) {
			return gip;
		}
		XMLBeanUtil.clearBeanMap();
		return mp;
	}

}
