/*
 * Carries one UserPrize and writes its toXML output inside a query of namespace
 * dw:user:draw:prize.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.UserPrize;
import com.prilaria.zkungfu.util.SystemUtil;

import java.io.Serializable;

public class DrawPrizeListPacket extends AndroidIQPacket implements
Serializable
{

    private static final long serialVersionUID = 8210783374503417808L;

    private UserPrize userPrize = new UserPrize();
    
    
    public UserPrize getUserPrize()
    {
        return userPrize;
    }


    /**
     * No null check is made here, so setting null makes getChildElementXML throw a
     * NullPointerException at toXML.
     */
    public void setUserPrize(UserPrize userPrize)
    {
        this.userPrize = userPrize;
    }


    public String getChildElementXML()
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"dw:user:draw:prize\"");
        buf.append(">");
        // Unlike the list packets, this one writes the model through its toXML method.
        buf.append(userPrize.toXML());
        buf.append("</query>");
        return SystemUtil.isStrNull(buf);
    }
    
}
