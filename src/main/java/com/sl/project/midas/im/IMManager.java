/*
 * Keeps one process-wide XMPP chat session for the logged-in user. A background thread logs in
 * over XmppTool's shared connection; if that login fails, it registers the account and tries once
 * more. After a fresh authentication it fetches pending offline messages and installs a chat
 * listener. Each incoming message, online or offline, becomes a Msg that is offered to the
 * registered listeners in order, and it is stored through MsgDAO only when none of them claims it.
 * Sending runs on its own thread and retries once after a new login. initResult, shared between
 * the caller and the worker threads, tracks the login state, and getInstance restarts the login
 * after a failure.
 */
package com.sl.project.midas.im;

import android.content.Context;
import android.util.Log;

import com.sl.project.midas.business.user.User;
import com.sl.project.midas.im.dao.MsgDAO;
import com.sl.project.midas.im.model.Msg;
import com.sl.project.midas.im.util.MsgUtils;
import com.sl.project.midas.im.util.TimeUtils;
import com.sl.project.midas.im.util.XmppTool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.DelayInfo;

public class IMManager {
	
	public static final int INIT_SUCCESS = 0;
	public static final int INIT_FAIL = 1;
	/**
	 * Marks a login thread in flight so that init() does not start a second one while the first is
	 * still deciding the result.
	 */
	private static final int INIT_RUNNING = 2;
	
	
	/**
	 * Results of register(). NOT_RESPONSE covers both no reply within the timeout and no
	 * connection at all, and init() treats ACCOUNT_EXIST like success.
	 */
	public static final int REGISTER_NOT_RESPONSE = 0;
	public static final int REGISTER_SUCCESS = 1;
	public static final int REGISTER_ACCOUNT_EXIST = 2;
	public static final int REGISTER_FAIL = 3;
	
	/**
	 * login() sleeps one second per pass and stops on the third pass at the latest, so it waits
	 * between one and three seconds for a connection.
	 */
	private static final int LOGIN_RETRY_TIMES = 3;

	private String account;
	private String pwd;
	private static IMManager sIMManager;
	private Context mContext;
	/**
	 * Volatile because the login thread writes it while getInstance reads it on the caller's
	 * thread; it starts at INIT_FAIL so the constructor's init() starts a login.
	 */
	private volatile int initResult = INIT_FAIL;
	/**
	 * Copy-on-write so the receive callbacks can iterate on Smack's threads while UI code adds or
	 * removes listeners.
	 */
	private List<OnMessageReceivedListener> mOnMessageReceivedListener;

	/**
	 * Clears the listeners and drops the singleton so that the next getInstance builds a manager
	 * for whichever user is then logged in; sIMManager must be non-null here.
	 */
	public static void reset() {
		sIMManager.mOnMessageReceivedListener.clear();
		sIMManager = null;
	}

	public void registerMessageListener(OnMessageReceivedListener listener) {
		// Null and already-present listeners are ignored, so each listener is offered a message at
		// most once.
		if (listener != null && !mOnMessageReceivedListener.contains(listener)) {
			mOnMessageReceivedListener.add(listener);
		}
	}

	public void unregisterMessageListener(OnMessageReceivedListener listener) {
		mOnMessageReceivedListener.remove(listener);
	}

	/**
	 * Offers msg in registration order and stops at the first listener that returns true; an empty
	 * list yields false, which makes the caller store the message.
	 */
	private boolean processOnlineMessageReceived(Msg msg) {
		boolean processed = false;
		for (OnMessageReceivedListener l : mOnMessageReceivedListener) {
			if (l != null && l.onlineMessageReceived(msg)) {
				processed = true;
				break;
			}
		}
		return processed;
	}

	private boolean processOfflineMessageReceived(Msg msg) {
		boolean processed = false;
		for (OnMessageReceivedListener l : mOnMessageReceivedListener) {
			if (l != null && l.offlineMessageReceived(msg)) {
				processed = true;
				break;
			}
		}
		return processed;
	}

	/**
	 * Builds the manager on first use with the logged-in user's id as both account and password,
	 * and restarts init() whenever the last attempt failed; the returned manager may still be
	 * logging in.
	 */
	public static IMManager getInstance(Context context) {
		if (sIMManager == null) {
			String uid = User.getInstince().getUserLogin().id;
			sIMManager = Initialization(context, uid, uid);
		}
		
		if (sIMManager.initResult == INIT_FAIL) {
			sIMManager.init();
		}
		
		return sIMManager;
	}
	
	
	/**
	 * Replaces any existing singleton outright, and the new instance's constructor already starts
	 * a login.
	 */
	public static IMManager Initialization(Context context, String account, String pwd) {
		sIMManager = new IMManager(context, account, pwd);
		Log.e("!!!!!", "Initialization Expresss IM, account=" + account);
		return sIMManager;
	}

	private IMManager(Context context, String account, String pwd) {
		mContext = context;
		this.account = account;
		this.pwd = pwd;
		mOnMessageReceivedListener = new CopyOnWriteArrayList<OnMessageReceivedListener>();
		
		init();
	}
	
	
	/**
	 * Returns at once; the outcome reaches initResult later from the worker thread.
	 */
	private void init() {
		// A login already running is not started twice: the first call's thread sets the result
		if (initResult == INIT_FAIL) {
			initResult = INIT_RUNNING;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					initDirs();
					
					// Fall back to registering the account when the first login fails
					if (!login(account, pwd)) {
						// Smack cannot log in again on a connection whose login failed: drop it
						XmppTool.getConnection().disconnect();
						// An exception from register() counts as REGISTER_FAIL, so init ends in
						// INIT_FAIL.
						int result = REGISTER_FAIL;
						try {
							result = register(account, pwd);
						} catch (Exception e) {
							
						}
						
						// An existing account also earns a second login, since the first one may
						// have failed for a reason other than a missing account.
						if (result == REGISTER_SUCCESS || result == REGISTER_ACCOUNT_EXIST) {
							if (login(account, pwd)) {
								initResult = INIT_SUCCESS;
							} else {
								initResult = INIT_FAIL;
							}
						} else {
							initResult = INIT_FAIL;
						}
					} else {
						initResult = INIT_SUCCESS;
					}
					
				}
			}).start();
		}
	}
	
	/**
	 * Creates the folders for sent files and audio, plus an empty .nomedia marker so the media
	 * scanner skips that tree; a failure to create the marker is only printed.
	 */
	private void initDirs() {
		File mLocalFileDir = new File("/sdcard/sollavo/crazyad_courier/send_files");
		if (!mLocalFileDir.exists() || mLocalFileDir.isFile()) {
			mLocalFileDir.mkdirs();
		}
		
		File mAudioDir = new File("/sdcard/sollavo/crazyad_courier/audios");
		if (!mAudioDir.exists() || mAudioDir.isFile()) {
			mAudioDir.mkdirs();
		}
		
		String mMediascannerCtrlFiles = "/sdcard/sollavo/crazyad_courier/.nomedia";
		Log.e("!!!!!", "check file:" + mMediascannerCtrlFiles);
		File mMediascannerCtrlFile = new File(mMediascannerCtrlFiles);
		if (!mMediascannerCtrlFile.exists() || !mMediascannerCtrlFile.isFile()) {
			try {
				Log.e("!!!!!", "create new file:" + mMediascannerCtrlFiles);
				mMediascannerCtrlFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static interface OnMessageSentListener {
		public void onMessageSent(boolean result, int msgIndex, Message message);
	}

	/**
	 * Runs on a new thread. On failure it logs in again and sends once more, then reports the
	 * final outcome with msgIndex so the caller can match it to its own entry; the listener runs
	 * on that worker thread.
	 */
	public void sendMessage(final int msgIndex, final Message message, final OnMessageSentListener lisener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean success = sendMsg(message);
				if (!success) {
					login(account, pwd);
					success = sendMsg(message);
				}

				if (lisener != null) {
					lisener.onMessageSent(success, msgIndex, message);
				}
			}
		}).start();
	}

	/**
	 * Opens a new Chat to the recipient for every message; any exception, such as a dropped
	 * connection, yields false.
	 */
	private boolean sendMsg(Message message) {
		boolean result = true;
		try {
			ChatManager cm = XmppTool.getConnection().getChatManager();
			Chat newchat = cm.createChat(message.getTo(), null);
			newchat.sendMessage(message);

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Returning true claims the message, so it is neither offered to later listeners nor stored.
	 */
	public static interface OnMessageReceivedListener {
		public boolean onlineMessageReceived(Msg msg);

		public boolean offlineMessageReceived(Msg msg);
	}

	/**
	 * Attached to every chat, whether it was created locally or remotely, so replies on chats
	 * opened by sendMsg are also received.
	 */
	private ChatManagerListener chartListener = new ChatManagerListener() {

		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			chat.addMessageListener(new MessageListener() {
				@Override
				public void processMessage(Chat chat, Message message) {
					Log.e("!!!!!!", "--type--" + message.getProperty("content_type"));
					Log.e("!!!!!!", "--tags-to--" + message.getTo());
					Log.e("!!!!!!", "--tags-from--" + message.getFrom());
					Log.e("!!!!!!", "--tags-subject--" + message.getSubject());
					Log.e("!!!!!!", "--tags-message--" + message.getBody());
					// Copies the subject, body and the content_type and content_length properties;
					// the receive time is the local clock, not a server stamp.
					Msg msg = new Msg(MsgUtils.genMsgId(), message.getSubject(), "IN", message.getBody(),
							TimeUtils.getCurTimeString(), "unread", (String) message
									.getProperty("content_type"),
							(String) message.getProperty("content_length"), "false");
					
					
					if (!processOnlineMessageReceived(msg)) {
						MsgDAO.insertMsg(mContext, msg);
					}
				}
			});
		}
	};

	/**
	 * Adds the listener only when the chat manager has none, so repeated logins on one connection
	 * do not register it twice.
	 */
	private void initMessageReceiver() {
		ChatManager cm = XmppTool.getConnection().getChatManager();
		if (cm.getChatListeners().size() <= 0) {
			cm.addChatListener(chartListener);
		}
	}

	/**
	 * Drains the server's offline store; it runs only right after a fresh authentication.
	 */
	private void getOfflineMessages() {
		OfflineMessageManager offlineManager = new OfflineMessageManager(XmppTool.getConnection());
		try {
			Iterator<Message> it = offlineManager.getMessages();
			Log.e("!!!!!", "离线消息数量: " + offlineManager.getMessageCount());
			while (it.hasNext()) {

				Message message = it.next();
				Log.e("!!!!!!", "收到离线消息, Received from 【" + message.getFrom() + "】 message: "
						+ message.getBody());
				// Time Stamp
				String timestamp = null;
				// Prefers the urn:xmpp:delay stamp and falls back to jabber:x:delay; with neither,
				// the current time is used. A server stamp is stored as epoch milliseconds in a
				// string.
				DelayInfo delay = (DelayInfo) message.getExtension("delay", "urn:xmpp:delay");
				if (delay == null) {
					delay = (DelayInfo) message.getExtension("x", "jabber:x:delay");
				}

				if (delay != null) {
					timestamp = Long.toString(delay.getStamp().getTime());
					Log.e("!!!!!!", "timestamp=" + timestamp);
				} else {
					timestamp = TimeUtils.getCurTimeString();
				}
			
				Msg msg = new Msg(MsgUtils.genMsgId(), message.getSubject(), "IN", message.getBody(),
						timestamp, "unread", (String) message.getProperty("content_type"),
						(String) message.getProperty("content_length"), "false");
				
				if (!processOfflineMessageReceived(msg)) {
					MsgDAO.insertMsg(mContext, msg);
				}
			}
			// Runs only after every message has been handed over; an exception earlier skips it,
			// so the same messages come back on the next fetch.
			offlineManager.deleteMessages();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits for the shared connection, authenticates only if it is not already authenticated, and
	 * then always sends available presence. Any exception, including a failed login, returns
	 * false.
	 */
	public boolean login(String account, String pwd) {
		boolean result = false;
		try {
			Log.e("!!!!!", "try to login [" + account + "]");
			int retry = 0;
			while (true) {
				XMPPConnection xmpp = XmppTool.getConnection();

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				++retry;
				if (retry >= LOGIN_RETRY_TIMES) {
					break;
				}
				// Once retries run out the loop exits even when disconnected, and the login below
				// then throws, giving false.
				if (xmpp != null && xmpp.isConnected()) {
					break;
				}
			}

			// Offline fetch and listener setup happen only on a fresh authentication, so calling
			// login on a live session just re-announces presence.
			if (!XmppTool.getConnection().isAuthenticated()) {
				XmppTool.getConnection().login(account, pwd);
				Log.e("!!!!!", "Logged in as " + XmppTool.getConnection().getUser());

				getOfflineMessages();
				initMessageReceiver();
			}

			// Set the status to available
			Presence presence = new Presence(Presence.Type.available);
			XmppTool.getConnection().sendPacket(presence);

			result = true;
		} catch (Exception e) {
			Log.e("!!!!!", "login [" + account + "] failed", e);
		}
		return result;
	}

	/**
	 * Sends an in-band registration IQ carrying the account and password, then waits up to Smack's
	 * reply timeout for the IQ with the same packet ID.
	 */
	public int register(String account, String password) {
		Log.e("!!!!!!", "try to register.");

		int result = REGISTER_NOT_RESPONSE;

		if (XmppTool.getConnection() != null) {
			Registration reg = new Registration();
			reg.setType(IQ.Type.SET);
			reg.setTo(XmppTool.getConnection().getServiceName());
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("username", account);
			attributes.put("password", password);
			attributes.put("android", "geolo_createUser_android");
			reg.setAttributes(attributes);
			// Matching on both the packet ID and the IQ type keeps unrelated traffic out of the
			// collector.
			PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()), new PacketTypeFilter(
					IQ.class));
			PacketCollector collector = XmppTool.getConnection().createPacketCollector(filter);
			IQ result_iq;
			try {
				XmppTool.getConnection().sendPacket(reg);
				// nextResult returns null when the timeout passes without a matching reply.
				result_iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} finally {
				// Stop queuing results
				collector.cancel();// 停止请求results（是否成功的结果）
			}
			if (result_iq == null) {

				Log.e("!!!!!!", "No response from server.");
				result = REGISTER_NOT_RESPONSE;
			} else if (result_iq.getType() == IQ.Type.RESULT) {

				result = REGISTER_SUCCESS;
			} else {
				// A conflict(409) error means the username already exists; every other error maps
				// to REGISTER_FAIL.
				if (result_iq.getError().toString().equalsIgnoreCase("conflict(409)")) {
					Log.e("!!!!", "IQ.Type.ERROR: " + result_iq.getError().toString());
					result = REGISTER_ACCOUNT_EXIST;

				} else {
					Log.e("!!!!", "IQ.Type.ERROR: " + result_iq.getError().toString());
					result = REGISTER_FAIL;
				}
			}
		}

		return result;
	}
}
