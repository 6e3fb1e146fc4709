/*
 * Reply packet for dw:address:nearby:notice that gathers Notice entries and writes them back
 * inside a notices element. It offers no getter, so the list is reachable only through this XML.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.Notice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoticeListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = -460589307238722493L;

	private final List<Notice> noticeList = new ArrayList<Notice>();

	public void addNotice(Notice notice)
	{
		noticeList.add(notice);
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:address:nearby:notice\" ");
		buf.append(">");
		// The list's monitor is held while each notice's toString output is appended.
		synchronized (noticeList)
		{
			buf.append("<notices>");
			for (Notice entry : noticeList)
			{
				buf.append(entry.toString());
			}
			buf.append("</notices>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
