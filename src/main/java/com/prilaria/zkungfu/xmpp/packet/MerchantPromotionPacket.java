/*
 * Reply packet for dw:merchant:promotion that collects Promotion entries and writes them back
 * inside a promotions element. getPromotionList hands out the same list the packet serializes, not
 * a copy.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.Promotion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantPromotionPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = -6624625754411290495L;

	private final List<Promotion> promotionList = new ArrayList<Promotion>();

	public void addPromotion(Promotion promotion)
	{
		promotionList.add(promotion);
	}

	public List<Promotion> getPromotionList()
	{
		return promotionList;
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant:promotion\" ");
		buf.append(">");
		// Entries are written in insertion order, each as its own toString output, while the
		// list's monitor is held.
		synchronized (promotionList)
		{
			buf.append("<promotions>");
			for (Promotion entry : promotionList)
			{
				buf.append(entry.toString());
			}
			buf.append("</promotions>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
