package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Baidu push SDK's PushMessageReceiver: turns the push broadcasts into calls,
 * RECEIVE (the bind result) into onBind and MESSAGE into onMessage.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(PushManager.EXTRA_MESSAGE_STRING),
					intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
		} else if (PushManager.ACTION_RECEIVE.equals(action)) {
			onBind(context, intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0),
					intent.getStringExtra(PushManager.EXTRA_APP_ID), intent.getStringExtra(PushManager.EXTRA_USER_ID),
					intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID), intent.getStringExtra(PushManager.EXTRA_REQUEST_ID));
		}
	}
}
