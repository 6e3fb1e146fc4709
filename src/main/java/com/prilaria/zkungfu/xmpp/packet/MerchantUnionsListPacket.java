/*
 * Reply packet for the dw:vip:union:relation namespace that collects Merchant entries and
 * serializes them inside a merchants element.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.Merchant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantUnionsListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = 158092847045414605L;

	private final List<Merchant> merchantList = new ArrayList<Merchant>();

	public void addMerchant(Merchant merchant)
	{
		merchantList.add(merchant);
	}

	/**
	 * Returns the live list, so entries added through it are serialized too.
	 */
	public List<Merchant> getMerchantList()
	{
		return merchantList;
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:vip:union:relation\" ");
		buf.append(">");
		// With no merchants the output is still a complete query holding an empty merchants
		// element.
		synchronized (merchantList)
		{
			buf.append("<merchants>");
			for (Merchant entry : merchantList)
			{
				buf.append(entry.toString());
			}
			buf.append("</merchants>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
