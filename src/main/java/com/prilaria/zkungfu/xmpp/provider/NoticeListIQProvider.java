/*
 * Builds a NoticeListPacket from a notices reply read with a pull parser. Each notice element
 * becomes a Notice whose child element texts are set through setters named from the tag names, and
 * it is added at its end tag. The closing notices or query tag ends the loop.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.Notice;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.NoticeListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public class NoticeListIQProvider extends AndroidIQProvider {

    @Override
    public IQ process(XmlPullParser parser) throws Exception{
		boolean done = false;
		NoticeListPacket np = new NoticeListPacket();
		Notice notice = null;
		while (!done) {
			int eventType = parser.next();
		
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("notices"))
					; 
				else if (parser.getName().equals("notice")) {
					notice = new Notice();
				} else {
					String propertyName = parser.getName();
					// Consuming the text here leaves the field's own end tag for the loop, where
					// it matches no name and is ignored.
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						if (value != null)
							XMLBeanUtil.setProperty(notice, SystemUtil.getMethodName("set", propertyName), value);						
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("notice"))
					np.addNotice(notice);
				else if (parser.getName().equals("notices"))
					done = true;
				else if (parser.getName().equals("query"))
					done = true;
			}
			
		}
	  	XMLBeanUtil.clearBeanMap();
	  	return np;
    	
    }  
}
