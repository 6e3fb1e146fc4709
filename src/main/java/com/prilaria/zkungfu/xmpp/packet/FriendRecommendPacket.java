/*
 * Collects Recommend entries and writes them, in the order they were added, inside a recommends
 * element in a query of namespace dw:user:recommend.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.Recommend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendRecommendPacket extends AndroidIQPacket implements
	Serializable
{

    private static final long serialVersionUID = 9023031233812738485L;

    private final List<Recommend>  friendRecommendList = new ArrayList<Recommend>();

    

    public void addRecommendVip(Recommend recommend)
    {
        friendRecommendList.add(recommend);
    }

    public List<Recommend> getRecommendList()
    {
        return friendRecommendList;
    }
    
    
	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:recommend\" ");
		buf.append(">");
		synchronized (friendRecommendList)
		{
			buf.append("<recommends>");
			for (Recommend entry : friendRecommendList)
			{
				// Writes each entry's own toString and returns buf.toString without going through
				// SystemUtil.isStrNull. A null entry therefore throws a NullPointerException here.
				buf.append(entry.toString());
			}
			buf.append("</recommends>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
