/*
 * An IQ payload that holds one UserCache and writes it through SystemUtil.isStrNull inside a query
 * of namespace dw:cache:date. The field starts as a new UserCache, so it is non-null until
 * setUserCache is given null.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.UserCache;
import com.prilaria.zkungfu.util.SystemUtil;

import java.io.Serializable;

public class CacheListPacket extends AndroidIQPacket implements
        Serializable {

    private static final long serialVersionUID = -1850511241928276135L;

    private UserCache userCache = new UserCache();

    /**
     * Replaces the cache that getChildElementXML writes; no null check is made.
     */
    public void setUserCache(UserCache userCache)
    {
        this.userCache = userCache;
    }
    public UserCache getUserCache() {
        return userCache;
    }

    @Override
    public String getChildElementXML() {
        final StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"dw:cache:date\" ");
        buf.append(">");
        buf.append(SystemUtil.isStrNull(userCache));
        buf.append("</query>");
        return SystemUtil.isStrNull(buf);
    }

}
