/*
 * Builds a UserDiscountListPacket from a merchantDiscounts reply read with a pull parser. Each
 * merchantDiscount element becomes a MerchantDiscount filled from child element text through
 * setters named from the tag names, and it is added with addUserDiscount at its end tag. The
 * closing merchantDiscounts or query tag ends the loop.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.MerchantDiscount;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.UserDiscountListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class UserDiscountListIQProvider extends  AndroidIQProvider {
	
	@Override
	public IQ process(XmlPullParser parser) throws Exception{
		boolean done = false;
		UserDiscountListPacket mp = new UserDiscountListPacket();
		MerchantDiscount userDiscount = null;		
		while (!done) {
			int eventType = parser.next();
		
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("merchantDiscounts"))
					; 
				else if (parser.getName().equals("merchantDiscount")) {
					userDiscount = new MerchantDiscount();
				} else {
					String propertyName = parser.getName();
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						// Fields read before the first merchantDiscount start tag are dropped,
						// since no object exists yet to receive them.
						if (userDiscount != null && value != null){
							XMLBeanUtil.setProperty(userDiscount, SystemUtil.getMethodName("set", propertyName), value);
						}
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("merchantDiscount"))
					mp.addUserDiscount(userDiscount);
				else if (parser.getName().equals("merchantDiscounts"))
					done = true;
				else if (parser.getName().equals("query"))
					done = true;
			}
			
		}
	  	XMLBeanUtil.clearBeanMap();
	  	return mp;
	  	
	}	
}
