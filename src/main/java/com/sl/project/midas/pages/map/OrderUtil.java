/*
 * Fetches a courier's orders from the server by status and hands each non-empty list to one
 * registered callback. requestUnCompletedOrders stores the listener and then sends two independent
 * POST requests, one for the new status and one for the trading status, through the shared
 * RequestManager queue. Each response goes through parseResponseString and is delivered on its
 * own. The listener may therefore be called zero, one or two times, in whatever order the
 * responses arrive, and network errors are ignored.
 */
package com.sl.project.midas.pages.map;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sl.project.midas.business.BusniessHelper;
import com.sl.project.midas.business.models.EmptyResponse;
import com.sl.project.midas.business.models.ResponseBase;
import com.sl.project.midas.business.models.ResponseFail;
import com.sl.project.midas.business.models.ResponseFailPackage;
import com.sl.project.midas.common.constant.CommonConstant;
import com.sl.project.midas.common.constant.url.UrlConstant;
import com.sl.project.midas.dataAccess.RequestManager;
import com.sl.project.midas.dataAccess.constant.ResponseCode;
import com.sl.project.midas.pages.order.request.APPfindServeListRequest;
import com.sl.project.midas.pages.order.response.APPfindServeListResponse;
import com.sl.project.midas.utils.SerializeUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderUtil {
	
	public interface OnOrdersResponseListener {
		public void onOrdersResponse(List<APPfindServeListResponse.Datum> orders);
	}
	
	/**
	 * Read by every response listener this instance creates at the moment a response arrives, so
	 * replacing it redirects responses that are still in flight to the newest listener.
	 */
	private OnOrdersResponseListener mOnOrdersResponseListener;
	
	public void requestUnCompletedOrders(Context context, String expressId, OnOrdersResponseListener listener) {
		mOnOrdersResponseListener = listener;
		// The two statuses are not merged, so a caller that wants all uncompleted orders must
		// combine the two callbacks itself.
		requestAllOrdersByStatus(context, expressId, String.valueOf(BusniessHelper.CONST_ORDER_STATUS_NEW));
		requestAllOrdersByStatus(context, expressId, String.valueOf(BusniessHelper.CONST_ORDER_STATUS_TRADING));
	}
	
    /**
     * Sets no listener of its own, so results go to whichever listener was stored last, or are
     * dropped if none was stored.
     */
    public void requestAllOrdersByStatus(Context context, String expressId, String status) {		
		APPfindServeListRequest request = new APPfindServeListRequest();
		request.pageNo = CommonConstant.CONS_DEFAULT_PAGE_NO;
		// Only the default page is requested with the all-rows page size, and no later pages are
		// fetched.
		request.pageSize = CommonConstant.CONS_PAGE_SIZE_ALL;
		request.expressId = expressId;
		request.status = status;
		
		getOrder(context, request, responseListener());
	}
    
    private Response.Listener<String> responseListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ResponseFailPackage fail = new ResponseFailPackage();
				APPfindServeListResponse basic = parseResponseString(response, APPfindServeListResponse.class, fail);
				
				// A null parse result or a recorded fail (missing or empty data) ends the callback
				// silently.
				if (basic == null || (fail.Fail != null)) {
					return;
				}

				// Empty lists are filtered out, so the callback never receives an empty list.
				if ((basic.data != null) && basic.data.size() > 0) {
					if (mOnOrdersResponseListener != null) {
						mOnOrdersResponseListener.onOrdersResponse(basic.data);
					}
				} 
			}
		};
	}
    
    private void getOrder(Context context, APPfindServeListRequest request, Response.Listener<String> responseListener) {
		// getParams is overridden so Volley sends the request object's map as the POST form body.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstant.URL_SERVE_FINDSERVELISTBYFIRM,
				responseListener, errorListener()) {
			@Override
			public Map<String, String> getParams() {
				return request.getMapParams();
			}
		};
		
		RequestManager.addRequest(stringRequest, context);
    }
    
    /**
     * Network failures reach this empty handler, so the orders listener is never told that a
     * request failed.
     */
    private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};
	}
    
	@SuppressWarnings("unchecked")
	public <T> T parseResponseString(String output, Class<T> cls, ResponseFailPackage fail) {
		T t = null;
		if (cls == EmptyResponse.class) {
			EmptyResponse ok = SerializeUtils
					.fromJson(output, EmptyResponse.class);
			if (ok != null) {
				if (ok.result.resultCode.equals("")) {
					t = (T) ok;
				}
			}
		} else {
			ResponseBase baseResponse = SerializeUtils.fromJson(output,
					ResponseBase.class);
			if (baseResponse != null) {
				if (baseResponse.result.resultCode.equals("")) {
					try {
						JSONObject json = new JSONObject(output);
						if (json.has("data")) {
							Object object = json.get("data");
							// For example, {"data":""} becomes an empty string here and is
							// reported as empty data, while {"data":[]} prints as "[]" and passes.
							if (TextUtils.isEmpty(object.toString())) {
								ResponseFail responseFail = new ResponseFail();
								if (fail != null) {
									fail.Fail = responseFail;
									responseFail.ClientResponseFailCode = ResponseCode.CODE_RESP_DATA_IS_EMPTY;
								}
								return t;
							}
						} else {
							ResponseFail responseFail = new ResponseFail();
							if (fail != null) {
								fail.Fail = responseFail;
								responseFail.ClientResponseFailCode = ResponseCode.CODE_RESP_SERVER_ERROR_NO_DATA;
								responseFail.ClientResponseFailMsg = "没有更多了";
							}
							return t;
						}
					} catch (JSONException e) {
						// Malformed JSON is only logged, and control falls through to the full
						// deserialization below.
						e.printStackTrace();
					}
					t = SerializeUtils.fromJson(output, cls);
				}
			}
		}
		return t;
	}

}
