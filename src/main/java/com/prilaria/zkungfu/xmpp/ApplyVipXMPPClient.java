/*
 * Builds and queues the IQ set request that applies for a membership card. The constructor builds
 * the packet, gives it a new packet ID, registers the callback under that ID and queues the packet
 * with XMPPClient.addPacket, so the reply bearing the same ID reaches callBackHandler.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;
import com.prilaria.zkungfu.util.SystemUtil;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 申请会员卡(dw:user:vip:apply)。回复的userVips中uvid和vnumber由CommonIQProvider拼成"uvid,vnumber"，
 * 需要审核的卡没有vnumber
 */
public class ApplyVipXMPPClient extends XMPPClient {

	/**
	 * @param vid         申请的会员卡
	 * @param uid         用户ID
	 * @param vname       会员卡名称
	 * @param bandingVid  申请所绑定的会员卡（申请页的vidstringbanding，直接申请时同vid）
	 * @param mcid        商家ID
	 * @param showmessage 申请表填写的内容（XML，如&lt;name&gt;..&lt;/name&gt;），没有表时为""
	 * @param uvid        重新申请时原来的会员卡，新申请为""
	 */
	public ApplyVipXMPPClient(int vid, int uid, String vname, int bandingVid, int mcid, String showmessage,
			XMPPCallbackInterface callBackHandler, String uvid) {
		Packet iqPacket = getIQPacket(vid, uid, vname, bandingVid, mcid, showmessage, uvid);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		// The handler is registered before the packet is queued, so it already exists by the time
		// the packet can be sent.
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	/**
	 * showmessage is markup and is sent as it is; an empty uvid is left out.
	 */
	public IQPacket getIQPacket(int vid, int uid, String vname, int bandingVid, int mcid, String showmessage, String uvid) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.SET);
		StringBuilder xml = new StringBuilder("<query xmlns=\"dw:user:vip:apply\">");
		appendXML(xml, "vid", String.valueOf(vid));
		appendXML(xml, "uid", String.valueOf(uid));
		// Free text is escaped, and a null name becomes an empty element through isStrNull.
		appendXML(xml, "vname", StringUtils.escapeForXML(SystemUtil.isStrNull(vname)));
		appendXML(xml, "bandingVid", String.valueOf(bandingVid));
		appendXML(xml, "mcid", String.valueOf(mcid));
		// Not escaped, so showmessage must already be well-formed XML; a stray "&" or "<" would
		// break the whole query.
		appendXML(xml, "showmessage", SystemUtil.isStrNull(showmessage));
		// isNullJudge also treats blanks and the text "null" as no uvid.
		if (SystemUtil.isNullJudge(uvid)) {
			appendXML(xml, "uvid", StringUtils.escapeForXML(uvid));
		}
		xml.append("</query>");
		iqPacket.setChildElementXML(xml.toString());
		return iqPacket;
	}
}
