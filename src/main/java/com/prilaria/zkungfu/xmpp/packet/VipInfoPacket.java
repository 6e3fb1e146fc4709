/*
 * Wraps at most one Vip and renders it by its toString inside a dw:vip:info query. With no vip
 * set, the query element is written with nothing inside it.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.Vip;

import java.io.Serializable;

public class VipInfoPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = -5038829466167720718L;

	// null when the reply held no vip
	private Vip vip;

	public Vip getVip()
	{
		return vip;
	}

	public void setVip(Vip vip)
	{
		this.vip = vip;
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:vip:info\" ");
		buf.append(">");
		if (vip != null)
		{
			buf.append(vip.toString());
		}
		buf.append("</query>");
		return buf.toString();
	}
}
