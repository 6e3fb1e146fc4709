/*
 * Reply packet for dw:merchant:vip that collects Vip entries, which getChildElementXML writes
 * inside a vips element.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.Vip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantVipListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = -6253438417090454437L;

	private final List<Vip> vipList = new ArrayList<Vip>();

	public void addVip(Vip vip)
	{
		vipList.add(vip);
	}

	public List<Vip> getVipList()
	{
		return vipList;
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant:vip\" ");
		buf.append(">");
		// Iteration holds the list's monitor; with two vips the body is <vips>, then both toString
		// outputs, then </vips>.
		synchronized (vipList)
		{
			buf.append("<vips>");
			for (Vip entry : vipList)
			{
				buf.append(entry.toString());
			}
			buf.append("</vips>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
