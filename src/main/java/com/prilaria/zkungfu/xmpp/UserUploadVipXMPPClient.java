/*
 * Sends a paged GET in the dw:user:upload:vip namespace for the membership cards a user has
 * uploaded. The constructor stores startRow and maxRow in the base class first, because
 * getIQPacket reads them back from there. Calling getIQPacket on its own uses whatever the base
 * class already holds.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;
import com.prilaria.zkungfu.util.SystemUtil;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 用户上传的会员卡(dw:user:upload:vip)
 */
public class UserUploadVipXMPPClient extends XMPPClient {

	/**
	 * @param cid 分类，""为全部
	 */
	public UserUploadVipXMPPClient(int uid, String cid, int startRow, int maxRow, XMPPCallbackInterface callBackHandler) {
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet iqPacket = getIQPacket(uid, cid);
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	/**
	 * cid is left out when it is empty, like MyVipXMPPClient does.
	 */
	public IQPacket getIQPacket(int uid, String cid) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.GET);
		StringBuilder xml = new StringBuilder("<query xmlns=\"dw:user:upload:vip\">");
		appendXML(xml, "uid", String.valueOf(uid));
		// cid is sent only when SystemUtil.isNullJudge accepts it and it is not "0", so "0" is
		// never sent.
		if (SystemUtil.isNullJudge(cid) && !"0".equals(cid)) {
			appendXML(xml, "cid", StringUtils.escapeForXML(cid));
		}
		appendXML(xml, "startRow", String.valueOf(super.getStartRow()));
		// maxRow travels in an element named endRow.
		appendXML(xml, "endRow", String.valueOf(super.getMaxRow()));
		xml.append("</query>");
		iqPacket.setChildElementXML(xml.toString());
		return iqPacket;
	}
}
