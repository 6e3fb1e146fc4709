/*
 * Reply packet for dw:user:share that keeps no list of its own and writes the inherited score
 * inside award and integral elements.
 */
package com.prilaria.zkungfu.xmpp.packet;

import java.io.Serializable;

public class ShateListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = 3377409917461826146L;

	// the score is the only content; it is kept in sorce
	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:share\" ");
		buf.append(">");
		buf.append("<award><integral>");
		// getSorce returns a double, so a score of 5 is written as 5.0.
		buf.append(getSorce());
		buf.append("</integral></award>");
		buf.append("</query>");
		return buf.toString();
	}
}
