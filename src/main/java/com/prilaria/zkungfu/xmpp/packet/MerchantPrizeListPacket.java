/*
 * Reply packet for dw:merchant:prize holding Prize entries. getPrizeList returns the live list
 * itself, so changes made through it show up in getChildElementXML.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.Prize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantPrizeListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = 7459671235719589202L;

	private final List<Prize> prizeList = new ArrayList<Prize>();

	public void addPrize(Prize prize)
	{
		prizeList.add(prize);
	}

	public List<Prize> getPrizeList()
	{
		return prizeList;
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		// The space before ">" yields <query xmlns="dw:merchant:prize" >, and each prize adds its
		// own toString output inside <prizes>.
		buf.append("<query xmlns=\"dw:merchant:prize\" ");
		buf.append(">");
		synchronized (prizeList)
		{
			buf.append("<prizes>");
			for (Prize entry : prizeList)
			{
				buf.append(entry.toString());
			}
			buf.append("</prizes>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
