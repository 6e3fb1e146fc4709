/*
 * Reply packet for dw:system:provider that collects Provider entries and serializes them inside a
 * providers element; there is no getter for the list.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.Provider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProviderPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = 5550002303837182850L;

	private final List<Provider> providerList = new ArrayList<Provider>();

	public void addProvider(Provider provider)
	{
		providerList.add(provider);
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:system:provider\" ");
		buf.append(">");
		// Providers are appended in insertion order while the list's monitor is held.
		synchronized (providerList)
		{
			buf.append("<providers>");
			for (Provider entry : providerList)
			{
				buf.append(entry.toString());
			}
			buf.append("</providers>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
