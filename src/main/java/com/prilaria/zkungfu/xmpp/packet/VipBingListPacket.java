/*
 * Accumulates UserVip entries and renders them under a dw:user:bind:vip query as one userVips
 * element. getUserVipList returns the list itself, so changes made through it show in the next
 * rendering.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.UserVip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VipBingListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = -2572024171614735723L;

	private final List<UserVip> userVipList = new ArrayList<UserVip>();

	public void addUserVip(UserVip userVip)
	{
		userVipList.add(userVip);
	}

	public List<UserVip> getUserVipList()
	{
		return userVipList;
	}

	// same elements as MyVipListPacket, told apart by the namespace
	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:bind:vip\" ");
		buf.append(">");
		synchronized (userVipList)
		{
			// Each UserVip writes its own markup through toString; nothing here wraps or escapes
			// it, so that method decides the element names inside userVips.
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
