/*
 * Collects MerchantMagazine entries and writes them, in the order they were added, inside a
 * MerchantMagazines element in a query of namespace dw:merchant:magazine.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.MerchantMagazine;
import com.prilaria.zkungfu.util.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MagazineListPacket extends AndroidIQPacket implements
        Serializable {

    private static final long serialVersionUID = 6718951092410374689L;

    /**
     * The field has the same name as the model class. Where a value is expected, such as
     * MerchantMagazine.add, the name means this list; in a type position it means the class.
     */
    private final List<MerchantMagazine> MerchantMagazine = new ArrayList<MerchantMagazine>();

    public void addMerchantMagazine(MerchantMagazine merchantagezine) {
        MerchantMagazine.add(merchantagezine);
    }

    public List<MerchantMagazine> getmerchantMafazine() {
        return MerchantMagazine;
    }

    public String getChildElementXML() {
        final StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"dw:merchant:magazine\" ");
        buf.append(">");
        synchronized (MerchantMagazine) {
            buf.append("<MerchantMagazines>");
            for (MerchantMagazine entry : MerchantMagazine) {
                // Each entry is written through SystemUtil.isStrNull. An empty list still gives an
                // empty MerchantMagazines element.
                buf.append(SystemUtil.isStrNull(entry));
            }
            buf.append("</MerchantMagazines>");
        }

        buf.append("</query>");
        return SystemUtil.isStrNull(buf);
    }
}
