/*
 * Builds a SpecialDiscountListPacket from a specialDiscounts reply read with a pull parser. Each
 * specialDiscount element becomes a SpecialDiscount whose fields come from child element text
 * through setters named from the tag names, and it is added at its end tag. The closing
 * specialDiscounts or query tag ends the loop, after which the list packet is returned.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.SpecialDiscount;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.SpecialDiscountListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class SpecialDiscountListIQProvider extends AndroidIQProvider {

    @Override
    public IQ process(XmlPullParser parser) throws Exception{
		boolean done = false;
		AndroidIQPacket setReturnPacket = null;
		SpecialDiscountListPacket mp = new SpecialDiscountListPacket();
		SpecialDiscount specialDiscount = null;
		
		
		while (!done) {
			int eventType = parser.next();
		
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("specialDiscounts"))
					; 
				else if (parser.getName().equals("specialDiscount")) {
					specialDiscount = new SpecialDiscount();
				} else {
					String propertyName = parser.getName();
					
					// Only direct text counts: a field that starts with a nested tag yields a
					// start tag here, and no setter runs for it.
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
					    if (value != null){
					        XMLBeanUtil.setProperty(specialDiscount, SystemUtil.getMethodName("set", propertyName), value);						
					    }
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("specialDiscount")){
					mp.addSpecialDiscount(specialDiscount);
		        }else if (parser.getName().equals("specialDiscounts")){
		            done = true;
		        }else if (parser.getName().equals("query")){
					done = true;
					if(mp==null){
						setReturnPacket = new AndroidIQPacket();
					}
				}
			}
			
		}
		// On this path the bean map is cleared before the discount list packet is handed back.
		if (setReturnPacket == null) {
			XMLBeanUtil.clearBeanMap();
			setReturnPacket=mp;		
		}
		return setReturnPacket;

    }	
}
