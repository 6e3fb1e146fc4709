/*
 * An IQ payload that collects Dynamic entries and writes them, in the order they were added,
 * inside a dynamics element in a query of namespace dw:address:dynamic:info.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.Dynamic;
import com.prilaria.zkungfu.util.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressDynamicPacket extends AndroidIQPacket implements
	Serializable
{

    private static final long serialVersionUID = -1063575856049165090L;

    private final List<Dynamic>  dynamicList = new ArrayList<Dynamic>();

    

    public void addDynamic(Dynamic dynamic)
    {
        dynamicList.add(dynamic);
    }

    public List<Dynamic> getDynamicList()
    {
        return dynamicList;
    }
    
    
	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:address:dynamic:info\" ");
		buf.append(">");
		synchronized (dynamicList)
		{
			buf.append("<dynamics>");
			for (Dynamic entry : dynamicList)
			{
				// Each entry is written through SystemUtil.isStrNull. With no entries the result
				// is still an empty dynamics element.
				buf.append(SystemUtil.isStrNull(entry));
			}
			buf.append("</dynamics>");
		}

		buf.append("</query>");
		return SystemUtil.isStrNull(buf);
	}
	
}
