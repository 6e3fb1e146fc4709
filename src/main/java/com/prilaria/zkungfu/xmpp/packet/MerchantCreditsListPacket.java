/*
 * Collects Merchant entries and writes them inside a merchants element in a query of namespace
 * dw:union:relation. It uses the same model type and element name as MerchantListPacket, and only
 * the namespace tells the two apart.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.Merchant;
import com.prilaria.zkungfu.util.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MerchantCreditsListPacket extends AndroidIQPacket implements
Serializable
{

    private static final long serialVersionUID = -2956116350663100502L;

    private final List<Merchant>  merchantUnionList = new ArrayList<Merchant>();



    public void addMerchant(Merchant merchant)
    {
        merchantUnionList.add(merchant);
    }

    /**
     * Returns the list itself, so changes a caller makes appear in the next getChildElementXML
     * output.
     */
    public List<Merchant> getMerchantList()
    {
        return merchantUnionList;
    }


    public String getChildElementXML()
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"dw:union:relation\" ");
        buf.append(">");
        synchronized (merchantUnionList)
        {
            buf.append("<merchants>");
            for (Merchant entry : merchantUnionList)
            {
                // Each entry is written through SystemUtil.isStrNull. With no entries the result
                // is still an empty merchants element.
                buf.append(SystemUtil.isStrNull(entry));
            }
            buf.append("</merchants>");
        }

        buf.append("</query>");
        return SystemUtil.isStrNull(buf);
    }
}
