/*
 * Builds a MerchantUnionsListPacket from a merchants reply read with a pull parser. Each merchant
 * element becomes a new Merchant whose child element texts are set through setters named from the
 * tag names. Each Merchant is added to the packet at its end tag.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.Merchant;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.MerchantUnionsListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class MerchantUnionListIQProvider extends AndroidIQProvider {

    @Override
    IQ process(XmlPullParser parser) throws Exception{
		boolean done = false;
		MerchantUnionsListPacket mp = new MerchantUnionsListPacket();
		Merchant merchant = null;		
		while (!done) {
			int eventType = parser.next();
		
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("merchants"))
					; 
				else if (parser.getName().equals("merchant")) {
					merchant = new Merchant();
				} else {
					String propertyName = parser.getName();
					// An empty child element such as <name/> yields an end tag here instead of
					// text, so no setter is called for it.
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (value != null)
							XMLBeanUtil.setProperty(merchant, SystemUtil.getMethodName("set", propertyName), value);						
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("merchant"))
					mp.addMerchant(merchant);
				else if (parser.getName().equals("merchants"))
					done = true;
				else if (parser.getName().equals("query"))
					done = true;
			}
			
		}
	  	XMLBeanUtil.clearBeanMap();
	  	return mp;
    	
    }

}
