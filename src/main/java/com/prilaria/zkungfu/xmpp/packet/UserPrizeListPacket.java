/*
 * Reply packet for dw:user:prize, the namespace UserPrizeXMPPClient queries, holding UserPrize
 * entries. getaddUserPrize returns the live list rather than adding anything.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.UserPrize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserPrizeListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = -6318204861421624996L;

	private final List<UserPrize> userPrizeList = new ArrayList<UserPrize>();

	public void addUserPrize(UserPrize userPrize)
	{
		userPrizeList.add(userPrize);
	}

	public List<UserPrize> getaddUserPrize()
	{
		return userPrizeList;
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:prize\" ");
		buf.append(">");
		// Each prize's toString output goes inside a userPrizes element, in insertion order, while
		// the list's monitor is held.
		synchronized (userPrizeList)
		{
			buf.append("<userPrizes>");
			for (UserPrize entry : userPrizeList)
			{
				buf.append(entry.toString());
			}
			buf.append("</userPrizes>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
