/*
 * Builds a MerchantPromotionPacket from a promotions reply read with a pull parser. A promotion
 * start tag creates a fresh Promotion. The text of each other child element is written into it
 * through a setter named from the tag. The promotion end tag adds it to the packet, and the
 * closing promotions or query tag ends the loop.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.Promotion;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.MerchantPromotionPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantPromotionIQProvider extends AndroidIQProvider {
	
    @Override
	IQ process(XmlPullParser parser) throws Exception{
		boolean done = false;
		MerchantPromotionPacket mp = new MerchantPromotionPacket();
		Promotion promotion = null;		
		while (!done) {
			int eventType = parser.next();
		
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("promotions"))
					; 
				else if (parser.getName().equals("promotion")) {
					promotion = new Promotion();
				} else {
					String propertyName = parser.getName();
					// Advancing here consumes the text, so the loop then meets this field's end
					// tag and ignores it.
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (value != null)
							XMLBeanUtil.setProperty(promotion, SystemUtil.getMethodName("set", propertyName), value);						
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("promotion"))
					mp.addPromotion(promotion);
				else if (parser.getName().equals("promotions"))
					done = true;
				else if (parser.getName().equals("query"))
					done = true;
			}
			
		}
	  	XMLBeanUtil.clearBeanMap();
	  	return mp;
	  	
	}
   
}
