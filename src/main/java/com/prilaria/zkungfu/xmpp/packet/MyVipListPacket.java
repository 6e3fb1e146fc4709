/*
 * Reply packet for dw:user:vip holding the user's own UserVip entries, which are read through
 * getUserVipList and serialized inside a userVips element.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.UserVip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyVipListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = 5481407794407684823L;

	private final List<UserVip> userVipList = new ArrayList<UserVip>();

	public void addUserVip(UserVip userVip)
	{
		userVipList.add(userVip);
	}

	public List<UserVip> getUserVipList()
	{
		return userVipList;
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:vip\" ");
		buf.append(">");
		// Entries come out in the order addUserVip received them, and an empty list still yields
		// an empty userVips element.
		synchronized (userVipList)
		{
			buf.append("<userVips>");
			for (UserVip entry : userVipList)
			{
				buf.append(entry.toString());
			}
			buf.append("</userVips>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
