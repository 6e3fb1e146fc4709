/*
 * Reads and updates user profiles over dw:user:profile and fetches avatars from the user's vCard.
 * Every constructor ends in addQuery, which tags the packet with a fresh ID, registers the
 * callback under that ID and queues it. The username lookup with type 0 queues a second vCard
 * request with the same callback, so one callback is registered under two IDs. The avatar
 * constructor supplies its own callback, which stores the image and posts a Drawable to an Android
 * Handler.
 */
package com.prilaria.zkungfu.xmpp;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.dragonwalker.openfire.model.User;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.IQPacket;
import com.prilaria.zkungfu.util.PicUtil;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.packet.VCardPacket;

import java.io.File;
import java.io.FileOutputStream;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 用户资料(dw:user:profile)，头像取自用户的vCard(vcard-temp)
 */
public class UserProfileXMPPClient extends XMPPClient {

	/**
	 * 按用户ID查询资料
	 */
	public UserProfileXMPPClient(int uid, XMPPCallbackInterface callBackHandler) {
		addQuery(getIQPacket("uid", String.valueOf(uid)), callBackHandler);
	}

	/**
	 * 按帐号查询资料；type为0时同时查询头像，两个回复都交给callBackHandler
	 */
	public UserProfileXMPPClient(String username, XMPPCallbackInterface callBackHandler, int type) {
		addQuery(getIQPacket("username", username), callBackHandler);
		if (type == 0) {
			addQuery(getVCardPacket(username), callBackHandler);
		}
	}

	/**
	 * 读取头像：保存为cacheDir/username_avatar.jpg，再把Drawable（没有头像时为null）作为msg.obj发给handler
	 */
	public UserProfileXMPPClient(final String username, final Handler handler, final String cacheDir) {
		addQuery(getVCardPacket(username), new XMPPCallbackInterface() {
			public void xmppCallback(Packet packet) {
				Drawable drawable = null;
				// Any reply that is not a VCardPacket, or a vCard without an image, leaves
				// drawable null, and that null is still posted.
				String image = packet instanceof VCardPacket ? ((VCardPacket) packet).getImage_base64() : null;
				if (image != null) {
					try {
						// With cacheDir "/c" and username "u1" the file is "/c/u1_avatar.jpg";
						// FileOutputStream overwrites an earlier file of that name.
						File file = new File(cacheDir + "/" + username + "_avatar.jpg");
						FileOutputStream out = new FileOutputStream(file);
						out.write(StringUtils.decodeBase64(image.trim()));
						// The stream is closed before decoding, so the Drawable is read from the
						// complete bytes.
						out.close();
						drawable = PicUtil.decodeDrawableFile(file);
					} catch (Exception e) {
						SystemUtil.Log(e);
					}
				}
				// A message with what 0 is sent on every path, including failures that were only
				// logged, so the receiver always gets an answer, possibly null.
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		});
	}

	/**
	 * 修改资料：上传整个用户，不需要回复
	 */
	public UserProfileXMPPClient(User user) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.SET);
		iqPacket.setChildElementXML("<query xmlns=\"dw:user:profile\">" + user.toString() + "</query>");
		addQuery(iqPacket, null);
	}

	private void addQuery(Packet iqPacket, XMPPCallbackInterface callBackHandler) {
		String packetID = getpacketID();
		iqPacket.setPacketID(packetID);
		addCallbackHandler(packetID, callBackHandler);
		super.addPacket(iqPacket);
	}

	public IQPacket getIQPacket(String label, String value) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.GET);
		StringBuilder xml = new StringBuilder("<query xmlns=\"dw:user:profile\">");
		// Only the value is escaped; the label goes in as is, and the constructors pass only the
		// fixed labels uid and username.
		appendXML(xml, label, StringUtils.escapeForXML(value));
		xml.append("</query>");
		iqPacket.setChildElementXML(xml.toString());
		return iqPacket;
	}

	/**
	 * XEP-0054: the vCard is asked of the user's own JID.
	 */
	public IQPacket getVCardPacket(String username) {
		IQPacket iqPacket = new IQPacket();
		iqPacket.setType(IQ.Type.GET);
		// Only the vCard request carries a To address; the profile queries go out without one.
		iqPacket.setTo(username + "@" + DWConstants.DRAGONWALKER_DOMAIN);
		iqPacket.setChildElementXML("<vCard xmlns=\"vcard-temp\"/>");
		return iqPacket;
	}
}
