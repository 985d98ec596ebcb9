/*
 * Base activity for the sliding-menu screens: it applies the app theme, registers each instance
 * with the application object while it lives, and reports resume and pause to the Umeng analytics
 * agent. Fragments and helpers send Volley requests through executeRequest and use errorListener
 * for failures. Their success listeners call parseResponseString, which turns the server's JSON
 * envelope into a model or null and, through an optional ResponseFailPackage, says why data was
 * missing. A static one-shot hook lets other code customise the next activity that starts.
 */
package com.sl.project.midas.pages;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.application.ProjectApp;
import com.sl.project.midas.business.models.EmptyResponse;
import com.sl.project.midas.business.models.ResponseBase;
import com.sl.project.midas.business.models.ResponseFail;
import com.sl.project.midas.business.models.ResponseFailPackage;
import com.sl.project.midas.dataAccess.RequestManager;
import com.sl.project.midas.dataAccess.constant.ResponseCode;
import com.sl.project.midas.utils.LogUtils;
import com.sl.project.midas.utils.SerializeUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragmentActivity extends SlidingFragmentActivity {

	protected ProjectApp mApp;
	protected Activity thisActivity;
	
	public interface ViewCustomizableDelegate {
		void OnMoviesActiviyOnCreateRaise(BaseFragmentActivity activity);
	}
	
	/**
	 * Static, so it is shared by every instance and subclass; whichever activity starts next
	 * consumes it.
	 */
	private static ViewCustomizableDelegate sViewCustomizableCallback;
	public static void setViewCustomizable(ViewCustomizableDelegate viewCustomizableCallback) {
		sViewCustomizableCallback = viewCustomizableCallback;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the views built during creation already use
		// it.
		setTheme(R.style.Activity_AppTheme);
		super.onCreate(savedInstanceState);

		mApp = (ProjectApp) getApplication();
		// Paired with popActivity in onDestroy, so the application holds each activity only until
		// it is destroyed.
		mApp.pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    if (sViewCustomizableCallback != null) {
	        sViewCustomizableCallback.OnMoviesActiviyOnCreateRaise(this);
	        // Cleared after one call, so the hook runs for a single onStart; another screen gets
	        // it only if setViewCustomizable is called again.
	        sViewCustomizableCallback = null;
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApp.popActivity(this);
	}

	public void executeRequest(Request<?> request) {
		RequestManager.addRequest(request, this);
	}
	
    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.Log(error.getMessage());
                
                // A null networkResponse means no HTTP answer arrived at all, so only then is the
                // network toast shown; errors that carry an HTTP status are only logged.
                if (error.networkResponse == null)
                	Toast.makeText(BaseFragmentActivity.this,
                			getString(R.string.network_disable), Toast.LENGTH_LONG).show();
            }
        };
    }
    
    public <T> T parseResponseString(String responseString, Class <T> classOfT, ResponseFailPackage fail) {
        T parsed = null;
        // Here the envelope itself is the result: an empty resultCode returns the EmptyResponse,
        // and any other code shows the server's message and yields null.
        if (classOfT == EmptyResponse.class) {
        	EmptyResponse response = SerializeUtils.fromJson(responseString, EmptyResponse.class);
        	if (response != null) {
	            if (response.result.resultCode.equals(""))
	            	parsed = (T)response;
	            else {
	        		Toast.makeText(this,response.result.message,
	        				Toast.LENGTH_LONG).show();
	            }
        	} else {
        		Toast.makeText(this,
        				getResources().getString(R.string.parse_fail),
        				Toast.LENGTH_LONG).show();
        	}
        } else {
	        ResponseBase response = SerializeUtils.fromJson(responseString, ResponseBase.class);
	        if (response != null) {
	            if (response.result.resultCode.equals(""))
	            {	            	
	                try {
						JSONObject respObj = new JSONObject(responseString);
						// On a success code the raw JSON is checked for a data member before the
						// typed parse; a missing member fills fail with the no-data code and text
						// and returns null.
						if (respObj.has("data")) {
		                    Object data = respObj.get("data");
		                    // A JSON null gives the text null and passes; only an empty value such
		                    // as "" is reported as CODE_RESP_DATA_IS_EMPTY, with no message set.
		                    if (TextUtils.isEmpty(data.toString())) {
		                    	ResponseFail defFail = new ResponseFail();
		                    	// Callers that pass a package treat a non-null Fail as failure
		                    	// even though the result code was success.
		                    	if (fail != null) {
		                    		fail.Fail = defFail;
		                    		defFail.ClientResponseFailCode = ResponseCode.CODE_RESP_DATA_IS_EMPTY;
		                    	}
		                    	return parsed;
		                    }
	                    } else {
	                    	ResponseFail defFail = new ResponseFail();
	                    	if (fail != null) {
	                    		fail.Fail = defFail;
	                    		defFail.ClientResponseFailCode = ResponseCode.CODE_RESP_SERVER_ERROR_NO_DATA;
	                    		defFail.ClientResponseFailMsg = getResources().getString(R.string.server_no_data_note);
	                    	}
	                    	return parsed;
	                    }
					} catch (JSONException e) {
						// A malformed body is only printed, and the typed parse below is still
						// tried.
						e.printStackTrace();
					}
	            	
	                parsed = SerializeUtils.fromJson(responseString, classOfT);
	            }
	            else {
	        		Toast.makeText(this,response.result.message,
	        				Toast.LENGTH_LONG).show();
	            }
	        } else {
	    		Toast.makeText(this,
	    				getResources().getString(R.string.parse_fail),
	    				Toast.LENGTH_LONG).show();
	        }
        }
        return parsed;
    }
}
