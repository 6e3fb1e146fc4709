/*
 * Reply packet for dw:merchant:pay:discount that collects MerchantPayDiscount entries through
 * addMerchantPayDiscount and turns them back into XML in getChildElementXML. Unlike most list
 * packets here, it exposes no getter for the list.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.MerchantPayDiscount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantPayDiscountPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = -7553507098585928485L;

	private final List<MerchantPayDiscount> merchantPayDiscountList = new ArrayList<MerchantPayDiscount>();

	public void addMerchantPayDiscount(MerchantPayDiscount merchantPayDiscount)
	{
		merchantPayDiscountList.add(merchantPayDiscount);
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant:pay:discount\" ");
		buf.append(">");
		// The loop holds the list's monitor, and the wrapper is always written, so an empty list
		// gives <merchantPayDiscounts></merchantPayDiscounts>.
		synchronized (merchantPayDiscountList)
		{
			buf.append("<merchantPayDiscounts>");
			for (MerchantPayDiscount entry : merchantPayDiscountList)
			{
				buf.append(entry.toString());
			}
			buf.append("</merchantPayDiscounts>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
