/*
 * Reply packet for dw:user:contact that collects UserContact entries. addconteactDiscount adds
 * one, and getUserContactDiscount returns the live list, which getChildElementXML writes inside a
 * userContacts element.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.UserContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhoneBookListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = -6907145164057095462L;

	private final List<UserContact> userContactList = new ArrayList<UserContact>();

	public void addconteactDiscount(UserContact userContact)
	{
		userContactList.add(userContact);
	}

	public List<UserContact> getUserContactDiscount()
	{
		return userContactList;
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:contact\" ");
		buf.append(">");
		// The loop holds the list's monitor, and an empty list still gives
		// <userContacts></userContacts> inside the query.
		synchronized (userContactList)
		{
			buf.append("<userContacts>");
			for (UserContact entry : userContactList)
			{
				buf.append(entry.toString());
			}
			buf.append("</userContacts>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
