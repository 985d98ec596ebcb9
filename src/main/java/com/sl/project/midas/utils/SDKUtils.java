/*
 * Reads application meta-data from the manifest and reports the Baidu push ids of the logged-in
 * user to the server. updateBaiduPushInfoToServer posts them on the shared RequestManager queue,
 * so RequestManager.init must have run first; the response and any error are only logged.
 */
package com.sl.project.midas.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.common.constant.url.UrlConstant;
import com.sl.project.midas.dataAccess.RequestManager;
import com.sl.project.midas.pages.login.response.AppFirmLoginResponse;

import java.util.HashMap;
import java.util.Map;

public class SDKUtils {

	/** 百度push的设备类型：3为Android */
	private static final int DEVICE_TYPE_ANDROID = 3;

	/** 读取AndroidManifest中application的meta-data，没有时返回null */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the application element declares no meta-data entries.
			if (ai.metaData != null) {
				// Bundle.getString gives null when the key is missing or its value is not a
				// string.
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将百度push的userId、channelId更新到服务器，和已登录快递员的id一起POST
	 */
	public static void updateBaiduPushInfoToServer(final String userId, final String channelId) {
		// Read once, when the request is built; the params below use this user even if the login
		// changes before Volley sends the request.
		final AppFirmLoginResponse.UserLogin user = User.getInstince().getUserLogin();
		StringRequest request = new StringRequest(Request.Method.POST, UrlConstant.URL_COURIER_UPDATE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.Log("updateBaiduPushInfo: " + response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.Log("updateBaiduPushInfo fail: " + error.getMessage());
					}
				}) {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", user.id);
				params.put("bdUserId", userId);
				params.put("bdChnId", channelId);
				params.put("deviceType", String.valueOf(DEVICE_TYPE_ANDROID));
				return params;
			}
		};
		// The user object is the tag, so Volley's cancelAll with that object cancels this request
		// together with others tagged the same.
		RequestManager.addRequest(request, user);
	}
}
