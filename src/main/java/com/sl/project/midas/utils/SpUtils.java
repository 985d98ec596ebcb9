/*
 * Keeps the logged-in user, the push channel and user ids, and a remember-password flag in one
 * named preferences file. Each method fetches the SharePreferenceHelper for the application
 * context and CONS_NAME, and the static block makes that fetch once when the class loads. Each put
 * returns the helper's boolean result.
 */
package com.sl.project.midas.utils;

import com.sl.project.midas.application.ProjectApp;
import com.sl.project.midas.dataAccess.local.SharePreferenceHelper;
import com.sl.project.midas.pages.login.response.AppFirmLoginResponse;

/**
 * Sp的工具类
 */
public class SpUtils {

	private final static String CONS_NAME = "Midas_SharedPreferences";

	static {
		SharePreferenceHelper.getInstince(ProjectApp.getInstince(), CONS_NAME);
	}
	
	/** 是否需要记住密码 */
	public static void setIsRemeberPwd(boolean isLogin) {
		// Always writes under "key_is_login", but getIsRemeberPwd reads whatever key it is given.
		// To read this flag back, callers must pass "key_is_login".
		SharePreferenceHelper.getInstince(ProjectApp.getInstince(), CONS_NAME).putBoolean("key_is_login", isLogin);
	}

	public static boolean getIsRemeberPwd(String key) {
		return SharePreferenceHelper.getInstince(ProjectApp.getInstince(), CONS_NAME).getBoolean(key);
	}

	/** 将用户信息缓存到Sharepreference */
	public static boolean putUserLogin(AppFirmLoginResponse.UserLogin user) {
		return SharePreferenceHelper.getInstince(ProjectApp.getInstince(), CONS_NAME)
				.putValue("key_user", user);
	}

	/** 获取用户登录信息 */
	public static AppFirmLoginResponse.UserLogin getUserLogin() {
		// getValue must return an instance of the class passed in.
		return SharePreferenceHelper.getInstince(ProjectApp.getInstince(), CONS_NAME)
				.getValue("key_user", AppFirmLoginResponse.UserLogin.class);
	}

	/** 删除用户登录信息 */
	public static boolean deleteUserLogin() {
		// Removes only the user entry; the push ids and the remember-password flag stay.
		return SharePreferenceHelper.getInstince(ProjectApp.getInstince(), CONS_NAME)
				.remove("key_user");
	}

	/** 保存PUSH的channel_id*/
	public static boolean putPushChannelID(String channelID) {
		return SharePreferenceHelper.getInstince(ProjectApp.getInstince(), CONS_NAME)
				.putValue("channel_id", channelID);
	}
	
	/** 获取PUSH的channel_id */
	public static String getPushChannelID() {
		return SharePreferenceHelper.getInstince(ProjectApp.getInstince(), CONS_NAME)
				.getValue("channel_id", String.class);
	}

	/** 保存PUSH的user_id*/
	public static boolean putPushUserID(String userID) {
		return SharePreferenceHelper.getInstince(ProjectApp.getInstince(), CONS_NAME)
				.putValue("user_id", userID);
	}

	/** 获取PUSH的user_id */
	public static String getPushUserID() {
		return SharePreferenceHelper.getInstince(ProjectApp.getInstince(), CONS_NAME)
				.getValue("user_id", String.class);
	}


}
