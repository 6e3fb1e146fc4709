/*
 * Base class for most providers in this package: subclasses implement process. If process throws
 * any exception, parseIQ returns an AndroidIQPacket marked not succeeded and carrying XMPPError
 * code 87, instead of throwing.
 */
package com.prilaria.zkungfu.xmpp.provider;

import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public abstract class AndroidIQProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		IQ iq;
		try {
			iq = process(parser);

		} catch (Exception e) {
			iq = new AndroidIQPacket();
			AndroidIQPacket daip = (AndroidIQPacket) iq;
			daip.setSucceed(false);
			XMPPError xe = new XMPPError(87);
			iq.setError(xe);

		}
		return iq;
	}

	abstract IQ process(XmlPullParser parser) throws Exception;

}
