/*
 * Reply packet for dw:user:profile, the namespace UserProfileXMPPClient uses, carrying at most one
 * User.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.User;

import java.io.Serializable;

public class UserProfilePacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = 2164903874528461093L;

	// null when the reply carried only a message
	private User user;

	public User getUser()
	{
		return user;
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:profile\" ");
		buf.append(">");
		// With no user the query is empty; otherwise the user's toString output is its whole body.
		if (user != null)
		{
			buf.append(user.toString());
		}
		buf.append("</query>");
		return buf.toString();
	}
}
