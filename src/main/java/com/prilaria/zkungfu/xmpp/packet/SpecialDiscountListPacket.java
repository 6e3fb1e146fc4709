/*
 * Reply packet for dw:merchant:special:discount that gathers SpecialDiscount entries and writes
 * them inside a specialDiscounts element. With no getter, the entries leave the packet only as
 * XML.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.SpecialDiscount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpecialDiscountListPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = 1150839691789098209L;

	private final List<SpecialDiscount> specialDiscountList = new ArrayList<SpecialDiscount>();

	public void addSpecialDiscount(SpecialDiscount specialDiscount)
	{
		specialDiscountList.add(specialDiscount);
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant:special:discount\" ");
		buf.append(">");
		// The list's monitor is held for the loop, and each entry adds its own toString output.
		synchronized (specialDiscountList)
		{
			buf.append("<specialDiscounts>");
			for (SpecialDiscount entry : specialDiscountList)
			{
				buf.append(entry.toString());
			}
			buf.append("</specialDiscounts>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
