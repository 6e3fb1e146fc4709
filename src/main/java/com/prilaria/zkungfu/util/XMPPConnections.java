/*
 * Keeps one shared XMPP connection behind a lazily created singleton. getInstance builds the
 * connection settings once, and getConnection reuses the static connection while it is connected
 * and otherwise opens a new one, which the caller still has to log in. The public static
 * connection field is state that other classes can clear to force a new connection.
 */
package com.prilaria.zkungfu.util;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 类名称：XMPPConnections
 * 类描述：与服务器的XMPP连接（不加密，SASL登录）。XMPPClient.disconnect()断开并清空connection，
 * 之后的getConnection()重新建立连接；登录由调用者完成。
 */
public class XMPPConnections {

	private static XMPPConnections instance;

	public static XMPPConnection connection;

	private ConnectionConfiguration config;

	private XMPPConnections() {
		config = new ConnectionConfiguration(DWConstants.DRAGONWALKER_HOST,
				DWConstants.DRAGONWALKER_PORT, DWConstants.DRAGONWALKER_DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		// 断线后由应用自己重新连接并登录（XMPPClient.getReConnection）
		config.setReconnectionAllowed(false);
	}

	/**
	 * synchronized so two threads cannot each create an instance.
	 */
	public static synchronized XMPPConnections getInstance() {
		if (instance == null) {
			instance = new XMPPConnections();
		}
		return instance;
	}

	/**
	 * The open connection, or a new one connected now when there is none or it was closed.
	 */
	public synchronized XMPPConnection getConnection() throws XMPPException {
		// A dropped connection is replaced rather than reconnected, since reconnection is turned
		// off in the settings.
		if (connection == null || !connection.isConnected()) {
			XMPPConnection conn = new XMPPConnection(config);
			conn.connect();
			// Assigned only after connect succeeds, so a failed connect leaves the field as it was
			// and the XMPPException goes to the caller.
			connection = conn;
		}
		return connection;
	}
}
