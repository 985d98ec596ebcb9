package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Baidu push SDK's PushManager. There is no push service here: startWork binds
 * at once, sending this app's push receiver the RECEIVE broadcast with ids made for the app (from
 * its package name and api key, so the same app and key always get the same ids). A pushed
 * message is the host's part: deliverMessage (or any MESSAGE broadcast to the package).
 */
public class PushManager {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	// RECEIVE (绑定结果) 的附加数据
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";
	// MESSAGE (透传消息) 的附加数据
	public static final String EXTRA_MESSAGE_STRING = "message_string";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content_string";

	public static void startWork(Context context, int loginType, String apiKey) {
		UUID id = UUID.nameUUIDFromBytes((context.getPackageName() + "|" + apiKey).getBytes(StandardCharsets.UTF_8));
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_ERROR_CODE, 0);
		intent.putExtra(EXTRA_APP_ID, String.valueOf(String.valueOf(apiKey).hashCode() & 0x7fffffff));
		intent.putExtra(EXTRA_USER_ID, String.valueOf(id.getMostSignificantBits() & Long.MAX_VALUE));
		intent.putExtra(EXTRA_CHANNEL_ID, String.valueOf(id.getLeastSignificantBits() & Long.MAX_VALUE));
		intent.putExtra(EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}

	// ---- the host's part ----

	/** The push service delivers a pass-through message to this app's receiver. */
	public static void deliverMessage(Context context, String message, String customContent) {
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE_STRING, message);
		intent.putExtra(EXTRA_CUSTOM_CONTENT, customContent);
		context.sendBroadcast(intent);
	}
}
