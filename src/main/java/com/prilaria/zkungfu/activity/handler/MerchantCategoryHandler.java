/*
 * Refreshes the locally stored merchant categories from an XMPP query. Any message to the outer
 * handler builds a MerchantCategoryXMPPClient with a fresh callback and calls handle(context). The
 * callback's xmppCallback wraps the packet it is given in a Bundle under "data" and posts it, so
 * the reply is processed on the callback's own looper. On success the table is cleared and every
 * returned category is saved.
 */
package com.prilaria.zkungfu.activity.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dragonwalker.openfire.model.MerchantCategory;
import com.prilaria.zkungfu.activity.db.helper.MerchantCategoryDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.xmpp.MerchantCategoryXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MerchantCategoryListPacket;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class MerchantCategoryHandler extends Handler {

	MerchantCategoryDBHelper merchantCategoryDBHelper;
	Context context;

	public MerchantCategoryHandler(
			MerchantCategoryDBHelper merchantCategoryDBHelper, Context context) {
		this.merchantCategoryDBHelper = merchantCategoryDBHelper;
		this.context = context;
	}

	/**
	 * The message content is ignored, and each message starts a new query with its own callback,
	 * so two messages mean two requests.
	 */
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		MerchantCategoryCallback callbackHandler = new MerchantCategoryCallback();
		MerchantCategoryXMPPClient merchantCategoryXMPPClient = new MerchantCategoryXMPPClient(
				callbackHandler);
		merchantCategoryXMPPClient.handle(context);
	}

	class MerchantCategoryCallback extends Handler implements
			XMPPCallbackInterface {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// The same Bundle entry is read twice: first as AndroidIQPacket for the success flag,
			// then as the list subtype for the data.
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			if (iqPacket.isSucceed()) {
				MerchantCategoryListPacket merchantCategoryListPacket = (MerchantCategoryListPacket) bundle
						.getSerializable("data");
				List<MerchantCategory> merchantCategoryList = merchantCategoryListPacket
						.getMerchantCategoryList();
				// The table is wiped only after a successful reply, so a failed reply keeps the
				// old categories, while a successful empty list leaves the table empty.
				merchantCategoryDBHelper.deleteTable();
				for (int i = 0; i < merchantCategoryList.size(); i++) {
					MerchantCategory merchantCategory = merchantCategoryList
							.get(i);
					merchantCategoryDBHelper.save(merchantCategory);
				}
			}

		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			// The cast requires the packet to be Serializable so it can travel in the Bundle.
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			this.sendMessage(msg);
		}

	}

}
