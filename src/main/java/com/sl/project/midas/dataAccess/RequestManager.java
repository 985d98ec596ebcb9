/*
 * Holds the app's single Volley queue in a static field; init must run, as ProjectApp.onCreate
 * does, before addRequest tags a request and enqueues it.
 */
package com.sl.project.midas.dataAccess;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 应用唯一的Volley请求队列，由ProjectApp初始化
 */
public class RequestManager {

	private static RequestQueue sRequestQueue;

	public static void init(Context context) {
		sRequestQueue = Volley.newRequestQueue(context);
	}

	public static void addRequest(Request<?> request, Object tag) {
		request.setTag(tag);
		sRequestQueue.add(request);
	}
}
