package com.sl.project.midas.im.util;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * 聊天服务器连接：整个应用共用一个XMPPConnection，用到时连接，断开后再次连接
 * 
 * 服务器地址、端口和域名取自系统属性 merchant.xmpp.host / merchant.xmpp.port / merchant.xmpp.domain
 * */
public class XmppTool {

	private static XMPPConnection con = null;

	public static synchronized XMPPConnection getConnection() {
		if (con == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(
					System.getProperty("merchant.xmpp.host", "203.0.113.10"),
					Integer.getInteger("merchant.xmpp.port", 5222), getDomain());
			config.setSecurityMode(SecurityMode.disabled);
			// IMManager sends the presence itself, after its chat listener is added
			config.setSendPresence(false);
			// no background reconnection: getConnection connects again when needed
			config.setReconnectionAllowed(false);
			con = new XMPPConnection(config);
		}
		if (!con.isConnected()) {
			try {
				con.connect();
				// After a dropped connection Smack logs in again by itself, without presence
				if (con.isAuthenticated()) {
					con.sendPacket(new Presence(Presence.Type.available));
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
		return con;
	}

	public static String getOpenFireUserId(String id) {
		return id + "@" + getDomain();
	}

	private static String getDomain() {
		return System.getProperty("merchant.xmpp.domain", "203.0.113.10");
	}
}
