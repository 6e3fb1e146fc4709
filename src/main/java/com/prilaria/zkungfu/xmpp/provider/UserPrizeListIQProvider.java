/*
 * Collects prize entries into a UserPrizeListPacket. <userPrizes> is skipped, and each <userPrize>
 * start tag creates a UserPrize. The text of each other leaf element is set on that UserPrize with
 * the setter derived from the tag name. Each </userPrize> adds the current object to the packet.
 * Unlike the user-list providers, there is no branch for <message>, so such a tag would be treated
 * as just another property of the current UserPrize.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.dragonwalker.openfire.model.UserPrize;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.xml.XMLBeanUtil;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.UserPrizeListPacket;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

/**
 * 奖品合集解析
 */
public class UserPrizeListIQProvider extends AndroidIQProvider {

	
               @Override
               IQ process(XmlPullParser parser) throws Exception {
            	   boolean done = false;
           		AndroidIQPacket setReturnPacket = null;
           		// 实例化IQ对象
           		UserPrizeListPacket uzp = new UserPrizeListPacket();
           		UserPrize userPrize = null;
           		while (!done) {
        			// Each pass advances exactly one event. The value reads below also advance the
        			// parser, so one pass can consume a start tag and its text together.
        			int eventType = parser.next();
        			if (eventType == XmlPullParser.START_TAG) {
        				if (parser.getName().equals("userPrizes")) {
        					continue;
        				} else if (parser.getName().equals("userPrize")) {
        					userPrize = new UserPrize();
        					continue;
        				}
        				// <userPrize>元素下的所有子元素
        				String name = parser.getName();
        				int ev = parser.next();
        				if (ev == XmlPullParser.TEXT) {
        					String value = parser.getText();
        					if (value != null) {
        						XMLBeanUtil.setProperty(userPrize,
        								SystemUtil.getMethodName("set", name), value);
        					}

        				}
        			} else if (eventType == XmlPullParser.END_TAG) {
        				if (parser.getName().equals("userPrize")) {
        					uzp.addUserPrize(userPrize);
        				} else if (parser.getName().equals("userPrizes")) {
        					// Parsing can end here, before any enclosing </query>, so the parser
        					// is left just after </userPrizes>.
        					done = true;
        				} else if (parser.getName().equals("query")) {
        					done = true;
        					if (uzp == null) {
        						setReturnPacket = new AndroidIQPacket();
        					}
        				}
        			}
        		}
        		// The bean map is cleared only on this path, just before the packet is returned.
        		if (setReturnPacket == null) {
        			XMLBeanUtil.clearBeanMap();
        			setReturnPacket = uzp;
        		}
        		return setReturnPacket;
               }
               
               
}
