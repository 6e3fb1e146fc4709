/*
 * Collects User entries through addUserList and renders them as the child element of a
 * dw:user:search query, each user written by its own toString, in the order added, inside one
 * users element.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserSearchListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = 8628559007031691034L;

	private final List<User> userList = new ArrayList<User>();

	public void addUserList(User user)
	{
		userList.add(user);
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:search\" ");
		buf.append(">");
		synchronized (userList)
		{
			buf.append("<users>");
			// An empty list still yields an empty users element, so a search with no matches keeps
			// the same reply shape.
			for (User entry : userList)
			{
				buf.append(entry.toString());
			}
			buf.append("</users>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
