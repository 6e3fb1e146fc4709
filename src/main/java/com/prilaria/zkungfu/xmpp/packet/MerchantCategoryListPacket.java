/*
 * Collects MerchantCategory entries and writes them, in the order they were added, inside a
 * merchantcategorys element in a query of namespace dw:merchant:category.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.MerchantCategory;
import com.prilaria.zkungfu.util.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantCategoryListPacket extends AndroidIQPacket implements
	Serializable
{

    private static final long serialVersionUID = 8249036099865330631L;

    private final List<MerchantCategory>  merchantCategoryList = new ArrayList<MerchantCategory>();

    

    public void addMerchantCategory(MerchantCategory merchantCategory)
    {
        merchantCategoryList.add(merchantCategory);
    }

    /**
     * Returns the list itself, not a copy, so entries added or removed through it change what
     * getChildElementXML writes.
     */
    public List<MerchantCategory> getMerchantCategoryList()
    {
        return merchantCategoryList;
    }
    
    
	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:merchant:category\" ");
		buf.append(">");
		synchronized (merchantCategoryList)
		{
			buf.append("<merchantcategorys>");
			for (MerchantCategory entry : merchantCategoryList)
			{
				// Each entry is written through SystemUtil.isStrNull. An empty list still gives an
				// empty merchantcategorys element.
				buf.append(SystemUtil.isStrNull(entry));
			}
			buf.append("</merchantcategorys>");
		}

		buf.append("</query>");
		return SystemUtil.isStrNull(buf);
	}
}
