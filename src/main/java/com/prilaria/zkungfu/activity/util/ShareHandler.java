/*
 * Sends a share to the server for the current user. When a reply reports a positive score, the
 * score is added to the user's level points, DWConstantVariable.isShare is set and a toast shows
 * the score. The ShareHandler constructor builds the request and a shareHandler callback, whose
 * xmppCallback posts the reply, flagged when it carries an XMPP error, to handleMessage. The
 * Bundle variant of getInstance applies a reply that has already been received, using the packet
 * type chosen by its type argument. The static context and currentUserDBHelper are shared across
 * all of these, so shareHandler reads whatever context the last constructor stored.
 */
package com.prilaria.zkungfu.activity.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.activity.db.helper.CurrentUserDBHelper;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.DWConstants;
import com.prilaria.zkungfu.xmpp.ShareXMPPClient;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;
import com.prilaria.zkungfu.xmpp.packet.FriendRecommendPacket;
import com.prilaria.zkungfu.xmpp.packet.ShateListPacket;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class ShareHandler {
	static Context context;

	static CurrentUserDBHelper currentUserDBHelper;
	
	/**
	 * Starts a share only when context is not null. In either case the return value is null, so
	 * callers act only through the side effects.
	 */
	public static ShareHandler getInstance(Context context, int type, String share,
			String content, String source, String latitude, String longitude) {
		if (context != null) {
			new ShareHandler(context, type, share, content, source, latitude,
					longitude);
		}

		return null;
	}
	
	/**
	 * Type 1 reads the bundle as a FriendRecommendPacket, while 0 and every other value read it as
	 * a ShateListPacket.
	 */
	public static ShareHandler getInstance(Context context, Bundle bundle, int type) {
		
		if(0 == type) {
			//shateListPacket
			new shareToastHandler1(context,bundle);
			
		}else if(1 == type) {
			//recommendListPacket
			new shareToastHandler(context,bundle);
		}else {
			new shareToastHandler1(context,bundle);
		}

		return null;
	}

	public ShareHandler(Context context, int type, String share,
			String content, String source, String latitude, String longitude) {
		// Writes the static field, so this context is the one later used by
		// shareHandler.handleMessage to build its toast.
		this.context = context;
		shareHandler sh = new shareHandler();

		currentUserDBHelper = new CurrentUserDBHelper(context,
				"currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
		// The second argument is always 2, and the uid and user name come from the current user
		// table.
		ShareXMPPClient shareXMPPClient = new ShareXMPPClient(
				currentUserDBHelper.getCurrentUid(), 2, share, content, source,
				currentUserDBHelper.getCurrentUserName(), latitude, longitude, sh);
		// When the request cannot be sent, a short internet_error toast is shown and no callback
		// follows.
		if (!shareXMPPClient.handle(context)) {
			Toast toast = Toast.makeText(context,
					context.getString(R.string.internet_error),
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public static class shareHandler extends Handler implements
			XMPPCallbackInterface {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			// Nothing happens for a failed packet or for one that xmppCallback flagged with an
			// error.
			if (!iqPacket.isSucceed() || "error".equals(bundle.getString("error"))) {
				
			} else {
				ShateListPacket recommendListPacket = (ShateListPacket) bundle
						.getSerializable("data");
				// A score of zero or less leaves the level points unchanged and shows no toast.
				if (recommendListPacket.getSorce() > 0) {
					currentUserDBHelper = new CurrentUserDBHelper(context,
							"currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
					currentUserDBHelper.setlevelPoint(recommendListPacket
							.getSorce());

					DWConstantVariable.isShare = true;
					Toast toast = Toast.makeText(context,
							context.getString(R.string.weibo_levelPoint)
									+ recommendListPacket.getSorce()
									+ context.getString(R.string.weibo_levelPoint_1),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}

		@Override
		public void xmppCallback(Packet packet) {
			Message msg = new Message();
			Bundle data = new Bundle();
			XMPPError error = packet.getError();
			data.putSerializable("data", (Serializable) packet);
			if (error != null) {
				data.putString("error", "error");
			}
			msg.setData(data);
			sendMessage(msg);
		}
	}
	
	/**
	 * Does all its work in the constructor, on the calling thread. run is not overridden, and the
	 * thread is not started here.
	 */
	static class shareToastHandler extends Thread{
		Context context;
		Bundle bundle;
		public shareToastHandler(Context context, Bundle bundle) {
			this.bundle = bundle;
			this.context = context;
			FriendRecommendPacket recommendListPacket = (FriendRecommendPacket) bundle
			.getSerializable("data");
			if (recommendListPacket.getSorce() > 0) {
				currentUserDBHelper = new CurrentUserDBHelper(context,
						"currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
				currentUserDBHelper.setlevelPoint(recommendListPacket
						.getSorce());
	
				DWConstantVariable.isShare = true;
				Toast toast = Toast.makeText(context,
						context.getString(R.string.weibo_levelPoint)
								+ recommendListPacket.getSorce()
								+ context.getString(R.string.weibo_levelPoint_1),
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
	
	static class shareToastHandler1 extends Thread{
		Context context;
		Bundle bundle;
		public shareToastHandler1(Context context, Bundle bundle) {
			this.bundle = bundle;
			this.context = context;
			ShateListPacket recommendListPacket = (ShateListPacket) bundle
			.getSerializable("data");
			if (recommendListPacket.getSorce() > 0) {
				currentUserDBHelper = new CurrentUserDBHelper(context,
						"currentUserDBHelper", null, DWConstants.SQLLite_VERSION);
				currentUserDBHelper.setlevelPoint(recommendListPacket
						.getSorce());
	
				DWConstantVariable.isShare = true;
				Toast toast = Toast.makeText(context,
						context.getString(R.string.weibo_levelPoint)
								+ recommendListPacket.getSorce()
								+ context.getString(R.string.weibo_levelPoint_1),
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
}
