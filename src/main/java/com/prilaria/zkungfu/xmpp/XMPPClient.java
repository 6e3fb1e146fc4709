/*
 * Keeps one XMPP connection for the whole process and sends queued IQ packets over it, matching
 * each reply to a callback by packet ID. Subclasses queue packets with addPacket and register a
 * callback with addCallbackHandler. handle or registerHandle then sends every queued packet and
 * records its send time in sendMap. The listener installed with each new connection hands a reply
 * to the callback stored under its packet ID. A timer started by replyTimeout reports packets
 * unanswered after 20 seconds as failed, through xmppHandler. The connection, handlerMap, sendMap,
 * success and the login flags are static, so every instance shares them.
 */
package com.prilaria.zkungfu.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.prilaria.zkungfu.activity.service.MessageService;
import com.prilaria.zkungfu.activity.service.XMPPCallbackInterface;
import com.prilaria.zkungfu.util.DWConstantVariable;
import com.prilaria.zkungfu.util.SystemUtil;
import com.prilaria.zkungfu.util.XMPPConnections;
import com.prilaria.zkungfu.xmpp.packet.AndroidIQPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

public class XMPPClient {

	/**
	 * Shared by every instance. It is set by getConnection, getReConnection and registerHandle,
	 * and disconnect sets it to null.
	 */
	public static XMPPConnection connection;
	
	/**
	 * Holds the outcome of the latest reply that had no registered callback: the listener clears
	 * it and then adds a single TRUE or FALSE.
	 */
	static List<Boolean> success = new ArrayList<Boolean>();

	/**
	 * Maps a packet ID to the callback waiting for its reply. The listener removes an entry when
	 * the reply arrives, and xmppHandler removes it when its timeout is delivered.
	 */
	static Map<String, XMPPCallbackInterface> handlerMap = new HashMap<String, XMPPCallbackInterface>();

	/**
	 * Starts true so that the first successful send starts the timeout timer.
	 */
	public static boolean isReply = true;
	
	public static int isRestar = 0;

	static {
		// Runs once when the class loads, before any instance or connection exists.
		SystemUtil.systemInit();
	}

	XMPPCallbackInterface replyHandler;

	private int startRow = 0;

	private int maxRow = 99;

	/**
	 * Packets queued for this instance. Sending does not clear the list, so calling handle again
	 * sends the same packets again.
	 */
	protected List<Packet> packet = new ArrayList<Packet>();

	/**
	 * The key is the send time in milliseconds and the value is the packet ID. Two sends in the
	 * same millisecond share a key, so the later put replaces the earlier ID.
	 */
	static Map<Long, String> sendMap = Collections.synchronizedMap(new HashMap<Long, String>());

	Context context;

	/**
	 * Sends only when the device has a network and the shared connection is both authenticated and
	 * connected. Otherwise it may start one background re-login and returns false. It returns true
	 * after all queued packets are sent; any exception shows a toast, is logged and gives false.
	 * The stored context is later used by showService and the toast handlers.
	 */
	public boolean handle(Context ct) {
		context = ct;

		boolean isNet = SystemUtil.isHaveNet(context);
		if (isNet) {
			try {
				if ((connection != null) && (connection.isAuthenticated())
						&& (connection.isConnected())) {
					for (Packet p : this.packet) {

						connection.sendPacket(p);
						sendMap.put(Long.valueOf(System.currentTimeMillis()), p
								.getPacketID());
					}

					if (isReply) {
						replyTimeout();
					}

					return true;
				}

				// Not connected: start a single background re-login if allowed
				if (DWConstantVariable.isResLogin && isReLogin) {
					// Cleared before the thread starts, so later calls skip the re-login until the
					// thread's finally block sets it back to true.
					isReLogin = false;
					new RestarLoginThread().start();
					Toast.makeText(context, "服务器连接已断开，正在重新连接，请重新刷新", Toast.LENGTH_SHORT).show();
				}
				return false;
			} catch (Exception e) {
				Toast.makeText(context , "请重新刷新", Toast.LENGTH_SHORT).show();
				SystemUtil.Log(e);
			}
		} else {
			Toast.makeText(context, "没有可用的网络,请开启GPRS或WIFI网络连接", Toast.LENGTH_SHORT).show();
		}

		return false;
	}
	
	/**
	 * Takes the same sending path as handle(Context) but without the network check, toasts or
	 * re-login. It does not set context, and a failure is only logged and gives false.
	 */
	public boolean handle() {
		
		try {
			if ((connection != null) && (connection.isAuthenticated())
					&& (connection.isConnected())) {
				for (Packet p : this.packet) {

					connection.sendPacket(p);
					sendMap.put(Long.valueOf(System.currentTimeMillis()), p
							.getPacketID());
				}

				if (isReply) {
					replyTimeout();
				}

				return true;
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
		
		return false;
	}
	
	/**
	 * Uses context, so it needs handle(Context) to have run on this instance first.
	 */
	protected void showService() {
		Intent intent = new Intent(context, MessageService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(intent);
	}

	// Every 10 s, reports packets still unanswered after 20 s to their handlers as failed
	public void replyTimeout() {
		// Cleared first, so the timer is created only once for the whole process. Its task scans
		// the sendMap shared by every instance.
		isReply = false;

		Timer mTimer = new Timer();

		mTimer.schedule(new TimerTask()
		{
			public void run() {
				try {
					Long endTime = System.currentTimeMillis();
					if ((XMPPClient.handlerMap != null)
							&&XMPPClient.handlerMap.size() > 0
							&& (sendMap != null) && (sendMap.size() > 0)) {
						synchronized (sendMap) {
						Iterator<Long> iterator = sendMap.keySet().iterator();
						while (iterator.hasNext()) {
							Long startTime = iterator.next();
							// Example: a packet sent at t=0 is checked at the 10 s tick (10000,
							// not over 20000) and at 20 s (exactly 20000, still not over). It is
							// reported at 30 s, so a timeout fires between 20 and 30 seconds after
							// the send.
							if (endTime.longValue() - startTime.longValue() > 20000)
							{
								String timeout = sendMap
										.get(startTime);

								XMPPCallbackInterface replyHandler = XMPPClient.handlerMap
										.get(timeout);
								if (replyHandler != null) {
									AndroidIQPacket iq = new AndroidIQPacket();

									iq.setSucceed(false);

									XMPPError error = new XMPPError(88);
									iq.setError(error);

									// The failure packet goes to xmppHandler, with the packet ID
									// under "timeout", so the callback runs on that handler's
									// looper and not on the timer thread.
									Message msg = new Message();
									Bundle data = new Bundle();
									data.putSerializable("data", iq);
									data.putString("timeout", timeout);
									msg.setData(data);
									xmppHandler.sendMessage(msg);
								}
								// The entry is removed whether or not a callback was found, so
								// each timed-out send is handled by the timer only once.
								iterator.remove();
							}
						}
						}
					}
				} catch (Exception e) {
					SystemUtil.Log(e);
				}

			}
		}, 10000L, 10000L);
	}

	/**
	 * Bound to the looper of the thread that created this instance. It runs the timed-out
	 * callback, then removes its handlerMap entry even when no callback was found.
	 */
	Handler xmppHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			AndroidIQPacket iqPacket = (AndroidIQPacket) bundle
					.getSerializable("data");
			String timeout = bundle.getString("timeout");
			XMPPCallbackInterface replyHandler = XMPPClient.handlerMap.get(timeout);
			if ((iqPacket != null) && (replyHandler != null)
					&& (!"".equals(iqPacket))) {
				replyHandler.xmppCallback(iqPacket);
			}
			XMPPClient.handlerMap.remove(timeout);
		}
	};

	/**
	 * Reuses the shared connection while it is connected. Otherwise it fetches one from
	 * XMPPConnections and adds a new reply listener to it. Being synchronized on the class stops
	 * concurrent callers from each replacing the connection.
	 */
	public static synchronized XMPPConnection getConnection() throws Exception {
		if ((connection == null) || (!connection.isConnected())) {
			connection = XMPPConnections.getInstance().getConnection();
			connection.addPacketListener(getPacketListener(), null);
		}
		return connection;
	}

	/**
	 * Unlike getConnection, it always drops the current connection first, then fetches a fresh one
	 * and attaches a new listener. RestarLoginThread uses it.
	 */
	public static synchronized XMPPConnection getReConnection() throws Exception {
		disconnect();
		connection = XMPPConnections.getInstance().getConnection();
		connection.addPacketListener(getPacketListener(), null);
		return connection;
	}

	/**
	 * Unlike handle, it gets the connection through getConnection and does not check
	 * authentication. On any failure it logs the error and disconnects both connection references.
	 */
	public boolean registerHandle() {
		try {
			connection = getConnection();
			for (Packet p : this.packet) {

				connection.sendPacket(p);
				sendMap.put(Long.valueOf(System.currentTimeMillis()), p.getPacketID());
			}
			if (isReply) {
				replyTimeout();
			}
			return true;
		} catch (Exception e) {
			SystemUtil.Log(e);
			disconnect();
		}
		return false;
	}

	/**
	 * Clears this class's reference without disconnecting it, then disconnects and clears the
	 * connection held by XMPPConnections.
	 */
	public static void disconnect() {
		if (connection != null) {
			connection = null;
		}
		if (XMPPConnections.connection != null) {
			XMPPConnections.connection.disconnect();
			XMPPConnections.connection = null;
		}
	}

	public void addPacket(Packet packet) {
		if (packet != null) {
			this.packet.add(packet);
		}
	}

	public List<Boolean> getSuccess() {
		return success;
	}
	
	/**
	 * A reply whose packet ID has a registered callback goes to that callback, with the entry
	 * removed before the call. Any other packet only rewrites success.
	 */
	protected static PacketListener getPacketListener() {
		PacketListener myListener = new PacketListener()
		{
			public void processPacket(Packet packet) {
				String packetID = packet.getPacketID();
				XMPPCallbackInterface callbackHandler = 
					XMPPClient.handlerMap.get(packetID);
				if (callbackHandler != null) {
					XMPPClient.handlerMap.remove(packetID);
					callbackHandler.xmppCallback(packet);
				} else {
					XMPPError error = packet.getError();
					XMPPClient.success.clear();
					if (error == null)
						XMPPClient.success.add(Boolean.TRUE);
					else {
						XMPPClient.success.add(Boolean.FALSE);
					}
				}
			}
		};
		return myListener;
	}

	/**
	 * Builds an available presence whose sender is the current user name at a fixed domain.
	 */
	public static Packet getPresent() {
		Presence pp = new Presence(Presence.Type.available);
		pp.setFrom(currentUserName + "@" + "xmpp-service.example");
		return pp;
	}

	public int getStartRow() {
		return this.startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getMaxRow() {
		return this.maxRow;
	}

	public void setMaxRow(int maxRow) {
		this.maxRow = maxRow;
	}

	/**
	 * A random long made non-negative with Math.abs and turned into a decimal string.
	 * Math.abs(Long.MIN_VALUE) stays negative, so a leading minus sign can still appear.
	 */
	public String getpacketID() {
		return String.valueOf(Math.abs(SystemUtil.random.nextLong()));
	}

	public void addCallbackHandler(String packetID,
			XMPPCallbackInterface callBackHandler) {
		if ((packetID != null) && (callBackHandler != null)) {
			XMPPClient.handlerMap.put(packetID, callBackHandler);
		}
	}

	/**
	 * Removes the callbacks of every instance, because the map is static.
	 */
	public void removeCallbackHandler() {
		handlerMap.clear();
	}

	/**
	 * Neither the label nor the value is escaped here; callers escape text themselves. Example:
	 * ("startRow", "0") appends <startRow>0</startRow>.
	 */
	public void appendXML(StringBuilder xml, String label, String value) {
		xml.append("<" + label + ">");
		xml.append(value);
		xml.append("</" + label + ">");
	}

	/**
	 * The login credentials used by RestarLoginThread, and the user name used by getPresent; both
	 * start empty.
	 */
	public static String currentUserName = "";

	public static String currentPassword = "";

	public static boolean isReLogin = true;

	/**
	 * Replaces the connection, starts MessageService and logs in with the stored credentials. It
	 * then posts 0 on success or 1 on failure to toastHandler. The finally block re-enables
	 * re-login in both cases.
	 */
	class RestarLoginThread extends Thread {
		RestarLoginThread() {
		}

		public void run() {
			try {
				XMPPClient.connection = XMPPClient.getReConnection();
				showService();
				XMPPClient.connection.login(XMPPClient.currentUserName,
						XMPPClient.currentPassword, "a_zkungfu_1.0");
				toastHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				SystemUtil.Log(e);
				toastHandler.sendEmptyMessage(1);
				return;
			} finally{
				isReLogin = true;
			}
		}
	}

	/**
	 * Shows the re-login result as a toast on the looper of the thread that created the instance,
	 * not on the background login thread.
	 */
	Handler toastHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Toast.makeText(context, "服务器已连接", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				Toast.makeText(context, "服务器连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
