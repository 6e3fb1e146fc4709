/*
 * Fills a UserPayDiscountPacket from the event stream passed to process by AndroidIQProvider. A
 * <userPayDiscount> start tag creates a UserPayDiscount, and each leaf child's text is set on it
 * by reflection through XMLBeanUtil.setProperty. Each </userPayDiscount> adds the object to the
 * packet. Parsing ends at </userPayDiscounts>, </query> or </message>.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.UserPayDiscount;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.UserPayDiscountPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class UserPayDiscountIQProvider extends AndroidIQProvider {

	@Override
	public IQ process(XmlPullParser parser) throws Exception {
		boolean done = false;
		AndroidIQPacket setReturnPacket = null;
		// 实例化IQ对象
		UserPayDiscountPacket mp = new UserPayDiscountPacket();
		UserPayDiscount userPayDiscount = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("userPayDiscounts")) {
					continue;
				} else if (parser.getName().equals("userPayDiscount")) {
					userPayDiscount = new UserPayDiscount();
					continue;
				}
				// <userPayDiscount>元素下的所有子元素
				String name = parser.getName();
				// The next event must be TEXT for a value to be set. For example,
				// <amount>5</amount> calls the setter built from "amount" with "5", while an empty
				// <amount/> sets nothing.
				int ev = parser.next();
				if (ev == XmlPullParser.TEXT) {
					String value = parser.getText();
					if (value != null) {
						XMLBeanUtil.setProperty(userPayDiscount,
								SystemUtil.getMethodName("set", name), value);
					}

				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("userPayDiscount")) {
					mp.addUserPayDiscount(userPayDiscount);
				} else if (parser.getName().equals("userPayDiscounts")) {
					done = true;
				} else if (parser.getName().equals("query")
						|| "message".equals(parser.getName())) {
					done = true;
					if (mp == null) {
						setReturnPacket = new AndroidIQPacket();
					}
				}
			}
		}
		if (setReturnPacket == null) {
			XMLBeanUtil.clearBeanMap();
			setReturnPacket = mp;
		}
		return setReturnPacket;
	}

}
