/*
 * Reply packet for dw:user:pay:discount, the namespace UserPayDiscountXMPPClient queries. It holds
 * UserPayDiscount entries, which getUserPayDiscountList returns as the live list.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.UserPayDiscount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserPayDiscountPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = -7546942363919820996L;

	private final List<UserPayDiscount> userPayDiscountList = new ArrayList<UserPayDiscount>();

	public void addUserPayDiscount(UserPayDiscount userPayDiscount)
	{
		userPayDiscountList.add(userPayDiscount);
	}

	public List<UserPayDiscount> getUserPayDiscountList()
	{
		return userPayDiscountList;
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:pay:discount\" ");
		buf.append(">");
		// Entries are written in insertion order while the list's monitor is held, and the
		// userPayDiscounts wrapper is written even when the list is empty.
		synchronized (userPayDiscountList)
		{
			buf.append("<userPayDiscounts>");
			for (UserPayDiscount entry : userPayDiscountList)
			{
				buf.append(entry.toString());
			}
			buf.append("</userPayDiscounts>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
