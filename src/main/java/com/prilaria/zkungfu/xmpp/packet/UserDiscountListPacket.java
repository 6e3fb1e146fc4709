/*
 * Reply packet for dw:user:discount, the namespace UserDiscountXMPPClient queries. It gathers
 * MerchantDiscount entries through addUserDiscount and serializes them inside a merchantDiscounts
 * element.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.MerchantDiscount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserDiscountListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = 3013323058308313736L;

	private final List<MerchantDiscount> userDiscountList = new ArrayList<MerchantDiscount>();

	public void addUserDiscount(MerchantDiscount merchantDiscount)
	{
		userDiscountList.add(merchantDiscount);
	}

	// the entries are MerchantDiscount beans, as UserDiscountListIQProvider builds them
	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:discount\" ");
		buf.append(">");
		// The list's monitor is held while entries are appended in insertion order; no getter
		// exposes the list.
		synchronized (userDiscountList)
		{
			buf.append("<merchantDiscounts>");
			for (MerchantDiscount entry : userDiscountList)
			{
				buf.append(entry.toString());
			}
			buf.append("</merchantDiscounts>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
