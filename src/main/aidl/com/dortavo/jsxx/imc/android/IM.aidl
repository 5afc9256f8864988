package com.dortavo.jsxx.imc.android;

/** Binder interface of IMService (the XMPP link), used by IMManager and KeepAliveService. */
interface IM {
	/** Joins a group room, e.g. yxx_q1@conference.yxx.local (also after every later login). */
	void joinQun(String roomJid);
	/** app user id -> display name, for notification texts. */
	void setUserNameMap(in Map names);
	/** qid -> group name, for notification texts. */
	void setQunNameMap(in Map names);
	/** Notification icon, URI scheme of its intent, title, ring and vibrate ("0"/"false" = off). */
	void setNotificationParam(int icon, String action, String title, String ring, String shark);
	/** Closes the XMPP connection (KeepAliveService may reconnect). */
	void disconnect();
	/** Logout: closes the connection and keeps it closed until the next start with credentials. */
	void setIsNormalStop();
	boolean isLogined();
	/** Connects and logs in again with the stored credentials; true when logged in. */
	boolean reConnection();
	/** Bare JID -> 1 for each friend that is online. */
	Map getOnlineFriend();
	/** Sends a chat (user JID) or group (room JID) message; returns its packet id. */
	String sendMessage(String to, String body);
	/** The app took the message with this packet id. */
	void fireReceived(String packetId);
	/** Removes the message notification and restarts its count. */
	void resetNotify();
	/** True after setIsNormalStop. */
	boolean isExit();
	/** XMPP ping of the server; false when it does not answer. */
	boolean pingServer();
}
