/*
 * Collects Medal entries added through addMedalList and writes them, in the order they were added,
 * inside a medals element in a query of namespace dw:system:medal.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.Medal;
import com.prilaria.zkungfu.util.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MedalListPacket extends AndroidIQPacket implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Medal> medalList = new ArrayList<Medal>();

    /**
     * Returns the list itself, so changes a caller makes appear in the next getChildElementXML
     * output.
     */
    public List<Medal> getMedalList() {
        return medalList;
    }

    public void addMedalList(Medal medal) {
        medalList.add(medal);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"dw:system:medal\" ");
        buf.append(">");
        synchronized (medalList) {
            buf.append("<medals>");
            for (Medal entry : medalList) {
                // Each entry is written through SystemUtil.isStrNull. With no entries the result
                // is still an empty medals element.
                buf.append(SystemUtil.isStrNull(entry));
            }
            buf.append("</medals>");
        }

        buf.append("</query>");
        return SystemUtil.isStrNull(buf);
    }
}
