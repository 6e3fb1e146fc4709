/*
 * Starts one of several server queries chosen by a type code, stores the reply in local SQLite
 * tables and reports the outcome to a caller's Handler. Handler picks an XMPP client for the type
 * and gives it a QueryDetailHandlers that remembers the caller's Handler, context and type. The
 * client later calls xmppCallback, which posts the packet to the same object so that handleMessage
 * runs on that Handler's thread. handleMessage casts the packet according to the type, saves its
 * contents, and usually sends the caller what 1 on success or 0 otherwise; types "2" and "9"
 * always send what 0, and the message may carry an image address. The last caller's Handler is
 * also kept in a static field for merchantHandler.
 */
package com.prilaria.zkungfu.activity.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dragonwalker.openfire.model.MerchantDiscount;
import com.dragonwalker.openfire.model.UserPayDiscount;
import com.dragonwalker.openfire.model.UserPrize;
import com.dragonwalker.openfire.model.UserVip;
import com.dragonwalker.openfire.model.Vip;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantVipBitDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MerchantVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.MyVipDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserPayDiscountDBHelper;
import com.prilaria.zkungfu.activity.db.helper.UserPrizeDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.xmpp.MerchantPayDiscountXMPPClient;
import com.prilaria.zkungfu.xmpp.MyVipXMPPClient;
import com.prilaria.zkungfu.xmpp.SpecialDiscountXMPPClient;
import com.prilaria.zkungfu.xmpp.UserDiscountXMPPClient;
import com.prilaria.zkungfu.xmpp.UserPayDiscountXMPPClient;
import com.prilaria.zkungfu.xmpp.UserPrizeXMPPClient;
import com.prilaria.zkungfu.xmpp.VipInfoXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.MyVipListPacket;
import com.prilaria.zkungfu.xmpp.packet.UserPayDiscountPacket;
import com.prilaria.zkungfu.xmpp.packet.UserPrizeListPacket;
import com.prilaria.zkungfu.xmpp.packet.VipInfoPacket;

import java.io.Serializable;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;

public class RefreshDate {
	/**
	 * Set on every Handler call and read by merchantHandler, so only the most recent caller's
	 * Handler receives what merchantHandler forwards.
	 */
	static Handler callbackhandler;

	/**
	 * Swaps the result code before forwarding it: what 0 is sent on as 1, and any other value is
	 * sent on as 0. Handler must have run first, or callbackhandler is still null.
	 */
	static Handler merchantHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				callbackhandler.sendEmptyMessage(1);
			} else {
				callbackhandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Returns true when nothing is in flight: the type is not "0" to "9", or the client's handle()
	 * reported false. Returns false once a request has been sent and a reply is pending. The reply
	 * arrives later through QueryDetailHandlers, not through this return value. Types "1", "3" and
	 * "5" send the same VipInfoXMPPClient request but store the reply differently, and types "2"
	 * and "9" share MyVipXMPPClient.
	 */
	public static boolean Handler(String type, Handler handler, Context context,
			int uid, String oid) {
		callbackhandler = handler;
		if ("0".equals(type)) {
			QueryDetailHandlers callbackHandler = new QueryDetailHandlers(
					handler, context, type);
			UserDiscountXMPPClient discountXMPPClient = new UserDiscountXMPPClient(
					uid, oid, callbackHandler);
			if (!discountXMPPClient.handle())
				return true;
		} else if ("1".equals(type)) {
			QueryDetailHandlers callbackHandler = new QueryDetailHandlers(
					handler, context, type);
			VipInfoXMPPClient myVipXMPPClient = new VipInfoXMPPClient(oid,
					callbackHandler);
			if (!myVipXMPPClient.handle())
				return true;
		} else if ("2".equals(type)) {
			QueryDetailHandlers callbackHandler = new QueryDetailHandlers(
					handler, context, type);
			MyVipXMPPClient myVipXMPPClient = new MyVipXMPPClient(oid, uid,
					callbackHandler);
			if (!myVipXMPPClient.handle())
				return true;
		} else if ("3".equals(type)) {
			QueryDetailHandlers callbackHandler = new QueryDetailHandlers(
					handler, context, type);
			VipInfoXMPPClient myVipXMPPClient = new VipInfoXMPPClient(oid,
					callbackHandler);
			if (!myVipXMPPClient.handle())
				return true;

		} else if ("4".equals(type)) {
			QueryDetailHandlers callbackHandler = new QueryDetailHandlers(
					handler, context, type);
			SpecialDiscountXMPPClient specialDiscountXMPPClient = new SpecialDiscountXMPPClient(
					oid, callbackHandler);
			if (!specialDiscountXMPPClient.handle())
				return true;
		} else if ("5".equals(type)) {
			QueryDetailHandlers callbackHandler = new QueryDetailHandlers(
					handler, context, type);
			VipInfoXMPPClient myVipXMPPClient = new VipInfoXMPPClient(oid,
					callbackHandler);
			if (!myVipXMPPClient.handle())
				return true;

		} else if ("6".equals(type)) {
			QueryDetailHandlers callbackHandler = new QueryDetailHandlers(
					handler, context, type);
			MerchantPayDiscountXMPPClient merchantPayDiscountXMPPClient = new MerchantPayDiscountXMPPClient(
					oid, callbackHandler);
			if (!merchantPayDiscountXMPPClient.handle())
				return true;
		} else if ("7".equals(type)) {
			QueryDetailHandlers callbackHandler = new QueryDetailHandlers(
					handler, context, type);
			// oid must be a decimal integer here, because Integer.parseInt throws
			// NumberFormatException otherwise, for example for "12a".
			UserPayDiscountXMPPClient userPayDiscountXMPPClient = new UserPayDiscountXMPPClient(
					Integer.parseInt(oid), callbackHandler);
			if (!userPayDiscountXMPPClient.handle())
				return true;
		} else if ("8".equals(type)) {
			QueryDetailHandlers callbackHandler = new QueryDetailHandlers(
					handler, context, type);
			UserPrizeXMPPClient userPrizeXMPPClient = new UserPrizeXMPPClient(
					SystemUtil.isStrNull(oid), callbackHandler);
			if (!userPrizeXMPPClient.handle())
				return true;
		} else if ("9".equals(type)) {
			QueryDetailHandlers callbackHandler = new QueryDetailHandlers(
					handler, context, type);
			MyVipXMPPClient myVipXMPPClient = new MyVipXMPPClient(oid, uid,
					callbackHandler);
			if (!myVipXMPPClient.handle()) {
				return true;
			}
		} else {
			// Unknown type codes such as "10" are treated like a failed send.
			return true;
		}
		return false;
	}

	/**
	 * Bridges the XMPP client's callback onto an Android Handler. Each instance serves one request
	 * and keeps the type that decides how its reply is stored.
	 */
	static class QueryDetailHandlers extends Handler implements
			XMPPCallbackInterface {

		Handler handler;

		Context context;

		String type;

		public QueryDetailHandlers(Handler handler, Context context, String type) {
			this.handler = handler;
			this.context = context;
			this.type = type;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			// Every reply is first read as an AndroidIQPacket, and a failed reply is reported as
			// what 0 before any type-specific cast.
			if (iqPacket.isSucceed() == false) {
				handler.sendEmptyMessage(0);
			} else {
				// Only types "1", "2", "3", "5", "8" and "9" have a branch here. A reply for any
				// other type is not stored, so handler gets what 0, as for a failed reply.
				if ("1".equals(type)) {
					// Type "1" stores the Vip in both merchant tables, passing an empty string as
					// the second argument to the first save. A packet without a Vip counts as a
					// failure.
					MerchantVipDBHelper merchantVipDBHelper = new MerchantVipDBHelper(
							context, "merchantsVipDBHelper", null, DWConstants.SQLLite_VERSION);
					MerchantVipBitDBHelper merchantVipBitDBHelper = new MerchantVipBitDBHelper(
							context, "merchantVipBitDBHelper", null, DWConstants.SQLLite_VERSION);
					VipInfoPacket vipInfoPacket = (VipInfoPacket) bundle
							.getSerializable("data");
					Vip vip = vipInfoPacket.getVip();
					if (vip != null) {
						merchantVipDBHelper.save(vip, "");
						merchantVipBitDBHelper.save(vip);
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else if ("2".equals(type)) {
					MyVipDBHelper myVipDBHelper = new MyVipDBHelper(context,
							"uservipDBHelper", null, DWConstants.SQLLite_VERSION);
					CurrentUserDBHelper currentUserDB = new CurrentUserDBHelper(
							context, "currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
					boolean hasNoVip;
					// A new Message has what 0, so the caller gets what 0 in both branches. Only
					// the presence of the "data" string tells the two outcomes apart.
					Message msg1 = new Message();
					MyVipListPacket myVipListPacket = (MyVipListPacket) bundle
							.getSerializable("data");
					// Each entry is looked up by uvid and current user name, then written with
					// save or updateVip depending on hasNoVip.
					List<UserVip> vipList = myVipListPacket.getUserVipList();
					if (vipList.size() > 0) {
						for (int i = 0; i < vipList.size(); i++) {
							hasNoVip = myVipDBHelper.hasNoVip(Integer
									.toString(vipList.get(i).getUvid()),
									currentUserDB.getCurrentUserName());
							if (hasNoVip) {
								myVipDBHelper.save(vipList.get(i),
										currentUserDB.getCurrentUserName());
							} else {
								myVipDBHelper.updateVip(vipList.get(i),
										currentUserDB.getCurrentUserName());
							}
						}
						// The string under "data" joins a fixed image prefix with the first
						// entry's image source. Only vipList.get(0) decides the image, even when
						// several entries were saved.
						Bundle data = new Bundle();
						data.putSerializable("data",
								"http://app-host.example/image" + vipList.get(0).getImageSrc());
						msg1.setData(data);
						handler.sendMessage(msg1);
					} else {
						handler.sendMessage(msg1);
					}
				} else if ("3".equals(type)) {
					// Type "3" uses the same storage and result codes as type "1".
					MerchantVipDBHelper merchantVipDBHelper = new MerchantVipDBHelper(
							context, "merchantsVipDBHelper", null, DWConstants.SQLLite_VERSION);
					MerchantVipBitDBHelper merchantVipBitDBHelper = new MerchantVipBitDBHelper(
							context, "merchantVipBitDBHelper", null, DWConstants.SQLLite_VERSION);
					VipInfoPacket vipInfoPacket = (VipInfoPacket) bundle
							.getSerializable("data");
					Vip vip = vipInfoPacket.getVip();
					if (vip != null) {
						merchantVipDBHelper.save(vip, "");
						merchantVipBitDBHelper.save(vip);
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else if ("5".equals(type)) {
					MerchantVipDBHelper merchantVipDBHelper = new MerchantVipDBHelper(
							context, "merchantsVipDBHelper", null, DWConstants.SQLLite_VERSION);
					VipInfoPacket vipInfoPacket = (VipInfoPacket) bundle
							.getSerializable("data");
					Vip vip = vipInfoPacket.getVip();
					// The Vip is saved if present, but the result code sent below depends on the
					// pay-discount list instead.
					if (vip != null) {
						merchantVipDBHelper.save(vip, "");
					}

					UserPayDiscountDBHelper userPayDiscountDBHelper = new UserPayDiscountDBHelper(
							context, "userPayDiscountDBHelper", null, DWConstants.SQLLite_VERSION);
					Serializable payData = bundle.getSerializable("data");
					// The same "data" entry was just read as a VipInfoPacket. When it is not also
					// a UserPayDiscountPacket, the result is 1 if a Vip was saved and 0 otherwise.
					if (!(payData instanceof UserPayDiscountPacket)) {
						handler.sendEmptyMessage(vip != null ? 1 : 0);
						return;
					}
					UserPayDiscountPacket userPayDiscountPacket = (UserPayDiscountPacket) payData;
					List<UserPayDiscount> userPayDiscountList = userPayDiscountPacket
							.getUserPayDiscountList();
					// An empty list gives what 0 even if the Vip above was saved.
					if (userPayDiscountList.size() > 0) {
						for (int i = 0; i < userPayDiscountList.size(); i++) {
							UserPayDiscount userPayDiscount = userPayDiscountList
									.get(i);
							userPayDiscountDBHelper.save(userPayDiscount);
						}
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else if ("8".equals(type)) {
					UserPrizeDBHelper userPrizeDBHelper = new UserPrizeDBHelper(
							context, "userPrizeDBHelper", null, DWConstants.SQLLite_VERSION);
					UserPrizeListPacket userPrizePacket = (UserPrizeListPacket) bundle
							.getSerializable("data");
					List<UserPrize> userPrize = userPrizePacket
							.getaddUserPrize();
					// Each prize is saved with the current user name and the fixed flag "0". A
					// fresh CurrentUserDBHelper is built for each prize to read that name.
					if (userPrize.size() > 0) {
						for (int i = 0; i < userPrize.size(); i++) {
							UserPrize userprize = userPrize.get(i);
							userPrizeDBHelper.save(
									userprize,
									new CurrentUserDBHelper(context,
											"currentUserDBHelper", null,
											DWConstants.SQLLite_VERSION)
											.getCurrentUserName(), "0");
						}
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else if ("9".equals(type)) {
					// Identical to the type "2" branch: each UserVip is inserted or updated for
					// the current user, then the first entry's image is reported with what 0.
					MyVipDBHelper myVipDBHelper = new MyVipDBHelper(context,
							"uservipDBHelper", null, DWConstants.SQLLite_VERSION);
					CurrentUserDBHelper currentUserDB = new CurrentUserDBHelper(
							context, "currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
					boolean hasNoVip;
					Message msg1 = new Message();
					MyVipListPacket myVipListPacket = (MyVipListPacket) bundle
							.getSerializable("data");
					List<UserVip> vipList = myVipListPacket.getUserVipList();
					if (vipList.size() > 0) {
						for (int i = 0; i < vipList.size(); i++) {
							hasNoVip = myVipDBHelper.hasNoVip(Integer
									.toString(vipList.get(i).getUvid()),
									currentUserDB.getCurrentUserName());
							if (hasNoVip) {
								myVipDBHelper.save(vipList.get(i),
										currentUserDB.getCurrentUserName());
							} else {
								myVipDBHelper.updateVip(vipList.get(i),
										currentUserDB.getCurrentUserName());
							}
						}
						Bundle data = new Bundle();
						data.putSerializable("data",
								"http://app-host.example/image" + vipList.get(0).getImageSrc());
						msg1.setData(data);
						handler.sendMessage(msg1);
					} else {
						handler.sendMessage(msg1);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}

		}

		@Override
		public void xmppCallback(Packet packet) {
			// Wraps the packet in a Bundle under "data" and posts it to this Handler. As a result,
			// handleMessage and its database writes run on the thread that owns this Handler's
			// looper rather than on the client's thread.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("data", (Serializable) packet);
			msg.setData(data);
			sendMessage(msg);
		}
	}

	/**
	 * Removes later entries whose mcdid equals an earlier one, working in place and keeping the
	 * first occurrence. The inner loop runs from the end so that removals don't shift indices it
	 * has yet to visit. For mcdids [3,5,3,5]: i=0 removes index 2, giving [3,5,5]; i=1 removes
	 * index 2, giving [3,5]. The same list object is returned.
	 */
	private static List<MerchantDiscount> removeDuplicate(
			List<MerchantDiscount> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).getMcdid().intValue() == list.get(i).getMcdid().intValue()) {
					list.remove(j);
				}
			}
		}
		return list;
	}

}
