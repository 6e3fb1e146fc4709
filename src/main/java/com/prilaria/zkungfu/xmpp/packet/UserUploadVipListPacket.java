/*
 * Holds UserUploadVip entries, appended in order by addUserUploadVip, and renders them as the
 * child of a dw:user:upload:vip query inside one userUploadVips element. setUpvid stores a single
 * id beside the list, and getChildElementXML never writes it out.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.UserUploadVip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserUploadVipListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = 6556446689746009462L;

	/**
	 * getUploadVipList returns this same list, not a copy, so entries a caller adds or removes
	 * through it appear in the next getChildElementXML.
	 */
	private final List<UserUploadVip> uploadVipList = new ArrayList<UserUploadVip>();

	// the last upvid the provider met; the entries keep their own
	private String upvid;

	public void addUserUploadVip(UserUploadVip userUploadVip)
	{
		uploadVipList.add(userUploadVip);
	}

	public List<UserUploadVip> getUploadVipList()
	{
		return uploadVipList;
	}

	public void setUpvid(String upvid)
	{
		this.upvid = upvid;
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:upload:vip\" ");
		buf.append(">");
		synchronized (uploadVipList)
		{
			buf.append("<userUploadVips>");
			for (UserUploadVip entry : uploadVipList)
			{
				buf.append(entry.toString());
			}
			buf.append("</userUploadVips>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
