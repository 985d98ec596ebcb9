/*
 * Builds ids of the form "android_<userId>_<millis>"; when no user is logged in the id part is
 * empty, for example "android__1700000000000".
 */
package com.sl.project.midas.im.util;

import com.sl.project.midas.business.user.User;

/**
 * 消息工具类
 */
public class MsgUtils {

	public static String genMsgId() {
		String localId = "";
		if (User.getInstince().isLoginState()) {
			localId = User.getInstince().getUserLogin().id;
		}
		return "android_" + localId + "_" + System.currentTimeMillis();
	}

}
