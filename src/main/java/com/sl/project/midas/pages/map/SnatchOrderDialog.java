/*
 * Shows a 60-second modal prompt for an incoming order message and, if the user accepts, claims
 * the order in two server round trips. show() builds the dialog on the outermost parent activity
 * and starts a TimeCount that relabels the cancel button every second and dismisses the dialog
 * when the time runs out. snatch() stops the timer and, for a logged-in user, fetches the order's
 * current details. The claim is posted only if the order's status is still new, and on success the
 * dialog closes and the fetched order is passed to the map pin delegate. The message's type
 * chooses between the snatch wording and the direct-call wording.
 */
package com.sl.project.midas.pages.map;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.business.BusniessHelper;
import com.sl.project.midas.business.models.EmptyResponse;
import com.sl.project.midas.business.models.ResponseFailPackage;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.common.constant.url.UrlConstant;
import com.sl.project.midas.pages.BaseFragmentActivity;
import com.sl.project.midas.pages.login.LoginActivity;
import com.sl.project.midas.pages.map.model.OrderMsg;
import com.sl.project.midas.pages.order.request.ServeFindServeInfoByIdRequest;
import com.sl.project.midas.pages.order.request.ServeSnatchOrderByFirmRequest;
import com.sl.project.midas.pages.order.response.APPfindServeListResponse;
import com.sl.project.midas.pages.order.response.ServeFindServeInfoByIdResponse;
import com.sl.project.midas.utils.DialogFactory;
import com.sl.project.midas.views.CustomDialog;

import java.util.Map;

public class SnatchOrderDialog {

	private CustomDialog dialog;
	private BaseFragmentActivity mActivity;
	private OrderMsg orderMsg;
	private TimeCount timeCount;
	private Button cancelBtn;
	/**
	 * Optional. It is called only after a successful claim, with the order returned by the details
	 * request.
	 */
	private MapFragment.MapToPinDelegate mMapToPinCallback;
	/**
	 * Set by the details response before snatchOrder runs. Both snatchOrder and the success
	 * listener depend on that order.
	 */
	private APPfindServeListResponse.Datum mSelectedDatum;
	
	public void setMapToPinDelegate(MapFragment.MapToPinDelegate callback) {
		mMapToPinCallback = callback;
	}
	
	public SnatchOrderDialog(BaseFragmentActivity activity, OrderMsg orderMsg) {
		mActivity = activity;
		this.orderMsg = orderMsg;
	}

	/**
	 * Cancel only dismisses the dialog and does not stop the timer, which still runs to its
	 * onFinish.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case R.id.snatch:
				snatch();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Must run before any click or tick, because it creates dialog and cancelBtn, which the
	 * listener, updateTimeRemain and TimeCount use.
	 */
	public void show() {
		Activity ctxt = mActivity;
		// Walks up getParent() to the top-level activity, so the dialog attaches to the outermost
		// window when this activity is embedded in another.
		while(ctxt.getParent() != null) {
			ctxt = ctxt.getParent();
		}
		dialog = new CustomDialog(ctxt, R.layout.snatch_order_dialog, R.style.TransferDialog);			
		Button snatch = (Button) dialog.findViewById(R.id.snatch);
		snatch.setOnClickListener(listener);
		cancelBtn = (Button) dialog.findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(listener);
		
		TextView content = (TextView) dialog.findViewById(R.id.content);
		if (isSnatchOrder()) {
			content.setText(orderMsg.content);
			snatch.setText("抢单");
		} else {
			content.setText("用户 " + orderMsg.mdn + " 呼叫你上门取件啦");
			snatch.setText("接受订单");
		}
		
		TextView address = (TextView) dialog.findViewById(R.id.address);
		address.setText("地址： " + orderMsg.address);

		// Sets the label before the first tick, so 60000 ms shows 60 seconds straight away.
		updateTimeRemain(60000);
		// Back and outside touches are ignored, so only the two buttons or the timer can close the
		// dialog.
		dialog.setCancelable(false);
		dialog.show();
		
		timeCount = new TimeCount(60000, 1000);
		timeCount.start();
	}
	
	boolean flag =true;
	/**
	 * Compares the string form of the snatch type constant with the message type, so a null type
	 * or any other type falls to the direct-call wording.
	 */
	private boolean isSnatchOrder() {
		return String.valueOf(BusniessHelper.ORDER_TYPE_SNATCH).equals(orderMsg.type);
	}

	private void updateTimeRemain(long millisUntilFinished) {
		if (isSnatchOrder()) {
			// Integer division floors the count, so 59400 ms shows 59.
			cancelBtn.setText("忽略（ " + millisUntilFinished/1000 + "秒）");
		} else {
			cancelBtn.setText("暂不（ " + millisUntilFinished/1000 + "秒）");
		}
	}
	
	protected void snatch() {
		// Stops the countdown so the timer cannot dismiss the dialog while the requests are
		// pending. The dialog stays open with the timer stopped.
		timeCount.cancel();
		
		if (User.getInstince().isLoginState()) {
			getOrderInfo(orderMsg.orderId);
		} else {
			// Without a login the user is only sent to the login screen, and no order request is
			// made.
			Intent intent = new Intent(mActivity, LoginActivity.class);
			mActivity.startActivity(intent);
		}
	}
	
	
	private void getOrderInfo(String orderId) {
		final ServeFindServeInfoByIdRequest request = new ServeFindServeInfoByIdRequest();
		request.orderId = orderId;
		// Failures go to the activity's shared error listener, and this dialog stays as it is.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstant.URL_SERVER_FINDSERVERINFOBYID, serveFindServeInfoByIdResponseListener(), mActivity.errorListener()) {
			@Override
			public Map<String, String> getParams()
			{
				return request.getMapParams();
			}
		};
		mActivity.executeRequest(stringRequest);
	}
	
	
	private Response.Listener<String> serveFindServeInfoByIdResponseListener() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				ResponseFailPackage fail = new ResponseFailPackage();
				ServeFindServeInfoByIdResponse basic = mActivity.parseResponseString(response, ServeFindServeInfoByIdResponse.class, fail);
				
				if (basic == null || (fail.Fail != null)) {
					return;
				}
				
				mSelectedDatum = basic.data;
				
				// The status is checked again from the server, so an order someone else has
				// already taken is not claimed. In that case the user only gets a toast and the
				// dialog stays open.
				if (mSelectedDatum.status == BusniessHelper.CONST_ORDER_STATUS_NEW) {
					snatchOrder();
				} else {
					DialogFactory.showToast(mActivity, "亲，手速太慢，已经被别人抢走了");
				}
			}
		};
	}
	
	private void snatchOrder() {
		final ServeSnatchOrderByFirmRequest request = new ServeSnatchOrderByFirmRequest();
		// The courier id and the current latitude and longitude come from the User singleton at
		// the moment of the claim.
		request.expressId = User.getInstince().getUserLogin().id;
		// Uses the id from the fetched details rather than the orderId in the message.
		request.orderId = String.valueOf(mSelectedDatum.id);
		request.expressLat = String.valueOf(User.getInstince().getLat());
		request.expressLon = String.valueOf(User.getInstince().getLng());
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstant.URL_SERVER_SNATCHORDERBYFIRM, snatchResponseListener(), mActivity.errorListener()) {
			@Override
			public Map<String, String> getParams()
			{
				return request.getMapParams();
			}
		};
		mActivity.executeRequest(stringRequest);

	}

	/**
	 * Inner class that reads the outer dialog and cancelBtn, so it works only after show() has
	 * created them.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			updateTimeRemain(millisUntilFinished);
		}

	}
	
	private Response.Listener<String> snatchResponseListener() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				ResponseFailPackage fail = new ResponseFailPackage();
				EmptyResponse basic = mActivity.parseResponseString(response, EmptyResponse.class, fail);
				
				// Any parse failure or recorded fail is reported with the same lost-order toast as
				// a failed status check.
				if (basic == null || (fail.Fail != null)) {
					DialogFactory.showToast(mActivity, "亲，手速太慢，已经被别人抢走了");
					return;
				} else {
					if (isSnatchOrder()) {
						DialogFactory.showToast(mActivity, "恭喜抢单成功!");
					} else {
						DialogFactory.showToast(mActivity, "已接受该订单!");
					}
					// Dismisses before pinning, so the map delegate runs after the dialog is
					// closed.
					dialog.dismiss();
					if (mMapToPinCallback != null) {
						mMapToPinCallback.pin(mSelectedDatum);
					}
				}
			}
		};
	}

}
