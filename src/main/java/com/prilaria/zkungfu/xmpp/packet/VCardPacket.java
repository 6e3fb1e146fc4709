/*
 * Carries one base64 avatar string and writes it as a vcard-temp vCard. With no image set, the
 * vCard element goes out empty.
 */
package com.prilaria.zkungfu.xmpp.packet;

import java.io.Serializable;

public class VCardPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = 7591203866150347305L;

	// the avatar, base64 as the vCard carries it
	private String image_base64;

	public String getImage_base64()
	{
		return image_base64;
	}

	public void setImage_base64(String image_base64)
	{
		this.image_base64 = image_base64;
	}

	// XEP-0054 vCard holding just the photo
	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<vCard xmlns=\"vcard-temp\">");
		if (image_base64 != null)
		{
			buf.append("<PHOTO><BINVAL>");
			// The string is appended without escaping, so it must already be base64 text; that
			// alphabet has no characters XML would need escaped.
			buf.append(image_base64);
			buf.append("</BINVAL></PHOTO>");
		}
		buf.append("</vCard>");
		return buf.toString();
	}
}
