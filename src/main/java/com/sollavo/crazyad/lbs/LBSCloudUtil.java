/*
 * Wraps a remote geodata HTTP API that stores user locations as points in a geotable and searches
 * them. Writes (create and update) send UTF-8 form posts through requestPost. Reads (nearby search
 * and list by user) build query strings and go through requestGet. Both helpers run each request
 * on a new thread with its own client. They report to an optional listener on that thread, passing
 * the body on HTTP 200, or the status line or exception message otherwise. updatePoi calls
 * createPoi when the service says the point no longer exists.
 */
package com.sollavo.crazyad.lbs;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LBSCloudUtil {
	/**
	 * Sent as the ak parameter with every request; queryNearby masks it in its log line.
	 */
	private static String ak = "YOUR_BAIDU_LBS_AK";
	public static final String GEO_TABLE_COURIER = "90158";// 骑士信息表
	public static final String GEO_TABLE_USER = "90145";// 用户信息表

	/**
	 * The system property merchant.lbs.uri can override the base, read once at class load. The
	 * nearby and list URIs end in '?', so query strings are appended to them directly.
	 */
	private static final String LBS_BASE = System.getProperty("merchant.lbs.uri", "http://api.map.baidu.com");
	private static final String LBS_URI_CREATE_POI = LBS_BASE + "/geodata/v3/poi/create";
	private static final String LBS_URI_UPDATE_POI = LBS_BASE + "/geodata/v3/poi/update";
	private static final String LBS_URI_NEARBY_POI = LBS_BASE + "/geosearch/v3/nearby?";
	private static final String LBS_URI_LIST_POI = LBS_BASE + "/geodata/v3/poi/list?";

	/**
	 * Called only from updatePoi's listener, so it runs on that request's thread. Its null
	 * listener means the create result is only logged.
	 */
	private static void createPoi(final String geoTableId, final String userId, final String userName,
			final BDLocation location) {
		HttpPost httpRequest = new HttpPost(LBS_URI_CREATE_POI);
		// 使用NameValuePair来保存要传递的Post参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// 填入各个表单域的值
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("title", userName));

		params.add(new BasicNameValuePair("address", location.getAddrStr()));
		params.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));
		params.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));

		// 坐标类型使用3（国测局坐标）
		params.add(new BasicNameValuePair("coord_type", "3"));

		params.add(new BasicNameValuePair("geotable_id", geoTableId));
		params.add(new BasicNameValuePair("ak", ak));
		requestPost(null, httpRequest, params);
	}

	/**
	 * Returns true as soon as the request thread starts, not when the update succeeds. The outcome
	 * is seen only by the inner listener.
	 */
	public static boolean updatePoi(final String geoTableId, final String userId, final String userName,
			final BDLocation location) {
		OnHttpResponseListener listener = new OnHttpResponseListener() {
			@Override
			public void onResponse(boolean ret, String response) {
				try {
					// poi不存在时新建
					if (ret) {
						// A body that is not JSON, or one with no status field, throws here and is
						// only printed, so no create follows.
						JSONObject result = new JSONObject(response);
						if (result.getInt("status") == 3003) {// 返回无查询结果那就是这条记录被清掉了
							createPoi(geoTableId, userId, userName, location);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		HttpPost httpRequest = new HttpPost(LBS_URI_UPDATE_POI);
		// 使用NameValuePair来保存要传递的Post参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// 填入各个表单域的值
		Log.e("!!!!!!", "userId=" + userId + ",location.getLatitude()=" + location.getLatitude()
				+ ",location.getLongitude()=" + location.getLongitude());
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("title", userName));

		params.add(new BasicNameValuePair("address", location.getAddrStr()));
		params.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));
		params.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));

		// 坐标类型使用3（国测局坐标）
		params.add(new BasicNameValuePair("coord_type", "3"));

		params.add(new BasicNameValuePair("geotable_id", geoTableId));
		params.add(new BasicNameValuePair("ak", ak));
		requestPost(listener, httpRequest, params);
		return true;
	}

	/**
	 * The location is sent as longitude then latitude: LatLng(39.9, 116.4) gives
	 * location=116.4,39.9. Only sortby is URL-encoded (distance:1 becomes distance%3A1); the other
	 * values are appended raw.
	 */
	public static void queryNearby(String table_id, final LatLng location, int radius, int size,
			OnHttpResponseListener listener) {
		String param = null;
		try {
			param = "ak=" + ak + "&geotable_id=" + table_id + "&location=" + location.longitude + ","
					+ location.latitude + "&coord_type=3&radius=" + radius + "&sortby="
					+ URLEncoder.encode("distance:1", "UTF-8") + "&page_size=" + size;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Java always supports UTF-8, so this branch should not occur; if it did, the listener
			// would never be called.
			return;
		}
		Log.e("!!!!!", "request nearBy usr=" + (LBS_URI_NEARBY_POI + param).replace(ak, "***"));
		HttpGet httpRequest = new HttpGet(LBS_URI_NEARBY_POI + param);
		requestGet(listener, httpRequest);
	}

	public static void getPoi(String table_id, String user_id, OnHttpResponseListener listener) {
		// table_id and user_id are concatenated without encoding, so they must already be
		// URL-safe.
		String url = LBS_URI_LIST_POI + "ak=" + ak + "&geotable_id=" + table_id + "&user_id=" + user_id;
		HttpGet httpRequest = new HttpGet(url);
		requestGet(listener, httpRequest);
	}

	/**
	 * The form entity is attached inside the thread, so the caller must not reuse httpRequest
	 * while the thread runs.
	 */
	private static void requestPost(final OnHttpResponseListener listener, final HttpPost httpRequest,
			final List<BasicNameValuePair> params) {
		new Thread(new Runnable() {
			public void run() {
				String retStr = "";
				boolean ret = false;
				// 发送请求并等待响应
				HttpClient httpClient = new DefaultHttpClient();
				try {
					// 添加请求参数到请求对象
					httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

					// Each client serves one request and is then shut down, so no cookies carry
					// over between calls.
					HttpClientParams.setCookiePolicy(httpClient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);

					HttpResponse httpResponse = httpClient.execute(httpRequest);
					// 若状态码为200 ok
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						ret = true;
						// 取出响应字符串
						retStr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					} else {
						// Any code other than 200 leaves ret false, and retStr holds the status
						// line text.
						retStr = httpResponse.getStatusLine().toString();
					}
				} catch (Exception e) {
					// String.valueOf turns a null message into the text "null", so the listener
					// never receives a null string.
					retStr = String.valueOf(e.getMessage());
					e.printStackTrace();
				} finally {
					// 释放连接，出错时也释放
					httpClient.getConnectionManager().shutdown();
				}

				Log.e("!!!!!!", "POST ret=" + ret + ",retStr=" + retStr);

				// The callback runs on this background thread, so UI updates must be posted to the
				// main thread.
				if (listener != null) {
					listener.onResponse(ret, retStr);
				}
			}
		}).start();
	}

	/**
	 * Follows the same flow as requestPost but sends no body, because the URL already carries
	 * every parameter.
	 */
	private static void requestGet(final OnHttpResponseListener listener, final HttpGet httpRequest) {
		new Thread(new Runnable() {
			public void run() {
				String retStr = "";
				boolean ret = false;
				// 发送请求并等待响应
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpClientParams.setCookiePolicy(httpClient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);

					HttpResponse httpResponse = httpClient.execute(httpRequest);
					// 若状态码为200 ok
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						ret = true;
						// 取出响应字符串
						retStr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					} else {
						retStr = httpResponse.getStatusLine().toString();
					}
				} catch (Exception e) {
					retStr = String.valueOf(e.getMessage());
					e.printStackTrace();
				} finally {
					// 释放连接，出错时也释放
					httpClient.getConnectionManager().shutdown();
				}

				Log.e("!!!!!!", "GET ret=" + ret + ",retStr=" + retStr);

				if (listener != null) {
					listener.onResponse(ret, retStr);
				}
			}
		}).start();
	}

	public interface OnHttpResponseListener {

		public void onResponse(boolean success, String response);
	}
}
