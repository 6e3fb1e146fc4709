/*
 * Builds one of two GET IQs in the dw:merchant:discount namespace, both tagged with version 1.5.
 * One pairs a user id with a discount id; the other pages through a merchant id's entries. Each
 * constructor builds its packet, assigns a fresh packet ID, registers the callback under that ID
 * and queues the packet on the base client.
 */
package com.prilaria.zkungfu.xmpp;

import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.IQPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class MerchantDiscountXMPPClient extends XMPPClient {

	/**
	 * Only the uid/mcdid constructor sets this field; the paging constructor leaves it at 0.
	 */
	public int uid;

	/**
	 * 获取该用户是否可以享受该商家优惠
	 * 
	 * @param uid
	 * @param mcdid
	 * @param callBackHandler
	 */
	public MerchantDiscountXMPPClient(int uid, int mcdid,
			XMPPCallbackInterface callBackHandler) {
		// This path sets no row range, because its query has no paging fields.
		this.uid = uid;
		Packet iqPacket = getIQPacket(uid, mcdid);
		String packedID = getpacketID();
		iqPacket.setPacketID(packedID);
		addCallbackHandler(packedID, callBackHandler);
		super.addPacket(iqPacket);
	}

	/**
	 * 获取某商家所有优惠
	 * 
	 * @param mcid
	 * @param startRow
	 * @param maxRow
	 * @param callBackHandler
	 */
	public MerchantDiscountXMPPClient(int mcid, int startRow, int maxRow,
			XMPPCallbackInterface callBackHandler) {
		// The bounds are stored before getIQPacket(int) is called, because it reads them back.
		super.setStartRow(startRow);
		super.setMaxRow(maxRow);
		Packet iqPacket = getIQPacket(mcid);
		String packedID = getpacketID();
		iqPacket.setPacketID(packedID);
		addCallbackHandler(packedID, callBackHandler);
		super.addPacket(iqPacket);
	}

	/**
	 * For example, uid 5 and mcdid 9 give <uid>5</uid><mcdid>9</mcdid><version>1.5</version>.
	 */
	public IQPacket getIQPacket(int uid, int mcdid) {
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String childElement = "<query xmlns=\"dw:merchant:discount\">"
				+ "<uid>" + uid + "</uid>" + "<mcdid>" + mcdid + "</mcdid>"
				+ "<version>1.5</version>" + "</query>";
		qq.setChildElementXML(childElement);
		return qq;
	}

	/**
	 * This overload differs from getIQPacket(int, int) only in its child fields: mcid plus paging
	 * here, against uid and mcdid there.
	 */
	public IQPacket getIQPacket(int mcid) {
		IQPacket qq = new IQPacket();
		qq.setType(IQ.Type.GET);
		String childElement = "<query xmlns=\"dw:merchant:discount\">"
				+ "<mcid>" + mcid + "</mcid>" + "<version>1.5</version>"
				+ "<startRow>" + super.getStartRow() + "</startRow>"
				+ "<endRow>" + super.getMaxRow() + "</endRow>" + "</query>";
		qq.setChildElementXML(childElement);
		return qq;
	}

}
