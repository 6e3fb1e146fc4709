/*
 * Reply packet for dw:user:ext:friends that collects User entries through addUserExtList and
 * writes them inside a users element.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserExtFriendsListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = -2765670983550582840L;

	private final List<User> userExtList = new ArrayList<User>();

	public void addUserExtList(User user)
	{
		userExtList.add(user);
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:ext:friends\" ");
		buf.append(">");
		// This uses the same users wrapper as UserFriendsListPacket, so only the namespace on the
		// query tells the two apart.
		synchronized (userExtList)
		{
			buf.append("<users>");
			for (User entry : userExtList)
			{
				buf.append(entry.toString());
			}
			buf.append("</users>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
