/*
 * Collects UserPrize entries and writes each one's toString output inside a userPrizes element in
 * a query of namespace dw:user:prized. Unlike DrawPrizeListPacket, it does not use toXML.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.UserPrize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantLotteryListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = -3229580558562889806L;

	private final List<UserPrize>  userPrize = new ArrayList<UserPrize>();

	public void addUserPrize(UserPrize lottery)
	{
		userPrize.add(lottery);
	}

	/**
	 * Returns the list itself, so changes a caller makes appear in the next getChildElementXML
	 * output.
	 */
	public List<UserPrize> getaddUserPrize()
	{
		return userPrize;
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:prized\" ");
		buf.append(">");
		synchronized (userPrize)
		{
			buf.append("<userPrizes>");
			for (UserPrize entry : userPrize)
			{
				// A null entry throws a NullPointerException here, because toString is called
				// directly.
				buf.append(entry.toString());

			}
			buf.append("</userPrizes>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
