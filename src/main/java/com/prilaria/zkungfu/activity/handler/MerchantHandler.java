/*
 * Fetches the merchants for one category id over XMPP, stores them and reports the outcome to the
 * caller's handler. A message to the outer handler starts a MerchantXMPPClient bound to mcid with
 * a new callback. The callback reposts the received packet on its own looper under "data" and
 * processes it there. The caller's handler gets 1 when a successful reply has no merchants and 0
 * after they are saved; a failed reply sends it nothing.
 */
package com.prilaria.zkungfu.activity.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dragonwalker.openfire.model.Merchant;
import com.prilaria.zkungfu.activity.db.helper.UserMerchantDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.xmpp.MerchantXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MerchantListPacket;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class MerchantHandler extends Handler {

	Context context;
	/**
	 * Category id handed to every MerchantXMPPClient this handler creates.
	 */
	Integer mcid;
	UserMerchantDBHelper userMerchantDBHelper;
	Handler handler;

	public MerchantHandler(UserMerchantDBHelper userMerchantDBHelper,
			Integer mcid, Handler handler, Context context) {
		this.userMerchantDBHelper = userMerchantDBHelper;
		this.mcid = mcid;
		this.handler = handler;
		this.context = context;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		MerchantCallback callbackHandler = new MerchantCallback();
		MerchantXMPPClient merchantXMPPClient = new MerchantXMPPClient(mcid,
				callbackHandler);
		merchantXMPPClient.handle(context);
	}

	class MerchantCallback extends Handler implements XMPPCallbackInterface {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket merchantListPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (merchantListPacket.isSucceed()) {
				MerchantListPacket packet = (MerchantListPacket) bundle
						.getSerializable("data");
				List<Merchant> merchantList = packet.getMerchantList();
				// A null or empty list, such as a reply with zero merchants, reports 1 and saves
				// nothing.
				if (merchantList == null || merchantList.size() < 1) {
					handler.sendEmptyMessage(1);
					return;
				}
				for (int i = 0; i < merchantList.size(); i++) {
					Merchant merchant = merchantList.get(i);
					// Each merchant is saved under its own cid with false as the third argument;
					// nothing is deleted beforehand.
					userMerchantDBHelper.save(merchant, merchant.getCid(),
							false);
				}
				// Sent only after every merchant in the list has been saved.
				handler.sendEmptyMessage(0);
			}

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
