/*
 * Gathers Version entries through addVersionList and renders them inside a versions element under
 * a dw:system:version query, each by its toString and in the order added. No getter exposes the
 * list, so the XML is the only way the entries leave the packet.
 */
package com.prilaria.zkungfu.xmpp.packet;

import com.dragonwalker.openfire.model.Version;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VersionPacket extends AndroidIQPacket implements
	Serializable
{

	private static final long serialVersionUID = -6890707648131396650L;

	private final List<Version> versionList = new ArrayList<Version>();

	public void addVersionList(Version version)
	{
		versionList.add(version);
	}

	public String getChildElementXML()
	{
		final StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"dw:system:version\" ");
		buf.append(">");
		synchronized (versionList)
		{
			buf.append("<versions>");
			for (Version entry : versionList)
			{
				buf.append(entry.toString());
			}
			buf.append("</versions>");
		}

		buf.append("</query>");
		return buf.toString();
	}
}
