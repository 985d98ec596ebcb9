/*
 * Receives Baidu push callbacks: onBind stores the push user and channel ids through SpUtils and,
 * when someone is logged in, sends them to the server; onMessage rebroadcasts the message text
 * under OrderReceiver's action.
 */
package com.sl.project.midas.pages.map;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.utils.SDKUtils;
import com.sl.project.midas.utils.SpUtils;

/**
 * 百度推送接收器：保存绑定得到的推送id；推送来的订单（OrderMsg的JSON）广播给OrderReceiver
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// Stored before the login check, so the ids are kept whether or not they are sent now.
		SpUtils.putPushUserID(userId);
		SpUtils.putPushChannelID(channelId);
		// 已登录时把推送id上传到服务器
		if (User.getInstince().isLoginState()) {
			SDKUtils.updateBaiduPushInfoToServer(userId, channelId);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		Intent intent = new Intent(OrderReceiver.CONST_HAS_ORDER);
		intent.putExtra(OrderReceiver.KEY_MSG_STRING, message);
		context.sendBroadcast(intent);
	}
}
