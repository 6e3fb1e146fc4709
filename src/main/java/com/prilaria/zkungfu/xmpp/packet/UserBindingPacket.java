/*
 * Reply packet for dw:user:binding carrying at most one UserBinding, which getChildElementXML
 * writes into the query.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.UserBinding;

import java.io.Serializable;

public class UserBindingPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = -7720436530219850964L;

	// null when the reply carried only a message
	private UserBinding binding;

	public UserBinding getBinding()
	{
		return binding;
	}

	public void setBinding(UserBinding binding)
	{
		this.binding = binding;
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:user:binding\" ");
		buf.append(">");
		// Without a binding the result is only the empty query, <query xmlns="dw:user:binding"
		// ></query>.
		if (binding != null)
		{
			buf.append(binding.toString());
		}
		buf.append("</query>");
		return buf.toString();
	}
}
