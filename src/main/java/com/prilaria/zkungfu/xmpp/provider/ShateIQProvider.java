/*
 * Reads a reply's award score into a ShateListPacket. The loop skips everything except an award
 * start tag. The text of the integral element inside it is passed through SystemUtil.isDouble and
 * stored with setSorce, and the closing query tag ends the loop.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.ShateListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class ShateIQProvider extends AndroidIQProvider {

    @Override
    public IQ process(XmlPullParser parser) throws Exception{
		boolean done = false;
		ShateListPacket mp = new ShateListPacket();
		while (!done) {
			int eventType = parser.next();
		
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("award")){
					eventType = parser.nextTag();
					// The integral element must be the very next tag after the award start tag;
					// whitespace between them is skipped.
					if  (parser.getName().equals("integral")){
						eventType = parser.next();
						// An empty integral element gives an end tag instead of text, leaving the
						// score unset.
						if (eventType == XmlPullParser.TEXT) {
							String value = parser.getText();
							if (value != null)
								mp.setSorce(SystemUtil.isDouble(value));
						 	
						}
					} 
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("query"))
					done = true;
			}
			
		}
	  	XMLBeanUtil.clearBeanMap();
	  	return mp;
    }
    
}
