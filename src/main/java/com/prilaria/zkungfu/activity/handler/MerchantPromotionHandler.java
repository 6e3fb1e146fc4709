/*
 * Reloads promotions for the VIP's merchant from an XMPP query and tells refreshHandler to redraw.
 * The outer handler builds a MerchantPromotionXMPPClient from the VIP's mcid, latitude and
 * longitude, each passed through SystemUtil.isStrNull, plus the fixed values 0 and 9. If handle()
 * returns false, refreshHandler gets 0 at once. Otherwise PromotionHandler receives the packet
 * through xmppCallback, reposts it on its own looper and, on success, replaces the stored
 * promotions for that mcid.
 */
package com.prilaria.zkungfu.activity.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dragonwalker.openfire.model.Promotion;
import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.activity.db.helper.MerchantPromotionDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.MerchantPromotionXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MerchantPromotionPacket;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class MerchantPromotionHandler extends Handler {
	Context context;
	MerchantPromotionDBHelper promotionDBHelper;
	Vip vip;
	Handler refreshHandler;

	public MerchantPromotionHandler(Handler refreshHandler, Vip vip,
			MerchantPromotionDBHelper promotionDBHelper,Context context) {
		this.refreshHandler = refreshHandler;
		this.vip = vip;
		this.promotionDBHelper = promotionDBHelper;
		this.context = context;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		PromotionHandler protmotionHandler = new PromotionHandler();
		// The vip field is read each time a message arrives, so changes to that object between
		// messages affect the next query.
		MerchantPromotionXMPPClient merchantPromotionXMPP = new MerchantPromotionXMPPClient(
				SystemUtil.isStrNull(vip.getMcid()),
				SystemUtil.isStrNull(vip.getLatitude()),
				SystemUtil.isStrNull(vip.getLongitude()), 0, 9, protmotionHandler);
		// On a false return the caller is told to refresh immediately instead of waiting on the
		// callback.
		if (!merchantPromotionXMPP.handle()) {
			refreshHandler.sendEmptyMessage(0);
		}
	}

	class PromotionHandler extends Handler implements XMPPCallbackInterface {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (iqPacket.isSucceed()) {
				MerchantPromotionPacket promotionPacket = (MerchantPromotionPacket) bundle
						.getSerializable("data");
				List<Promotion> promotionList = promotionPacket.getPromotionList();
				// Old promotions for the mcid are deleted only when the reply has at least one, so
				// an empty successful reply keeps the stored ones instead of clearing them.
				if (promotionList.size() > 0) {
					promotionDBHelper.delete(SystemUtil.isStrNull(vip
							.getMcid()));
				}
				for (int i = 0; i < promotionList.size(); i++) {
					promotionDBHelper.save(promotionList.get(i));
				}
			}
			// Sent whether or not the reply succeeded, so the caller refreshes from whatever the
			// database now holds.
			refreshHandler.sendEmptyMessage(0);
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}

	}
}
