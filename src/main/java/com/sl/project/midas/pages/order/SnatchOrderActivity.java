package com.sl.project.midas.pages.order;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.sollavo.crazyad.lbs.RoutePlanActivity;
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.business.BusniessHelper;
import com.sl.project.midas.business.models.EmptyResponse;
import com.sl.project.midas.business.models.ResponseFailPackage;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.common.constant.url.UrlConstant;
import com.sl.project.midas.im.ChatActivity;
import com.sl.project.midas.im.IMManager;
import com.sl.project.midas.im.dao.MsgDAO;
import com.sl.project.midas.im.model.Msg;
import com.sl.project.midas.pages.BaseFragmentActivity;
import com.sl.project.midas.pages.map.model.OrderMsg;
import com.sl.project.midas.pages.order.request.ServeFindServeInfoByIdRequest;
import com.sl.project.midas.pages.order.request.ServeSnatchOrderByFirmRequest;
import com.sl.project.midas.pages.order.response.APPfindServeListResponse.Datum;
import com.sl.project.midas.pages.order.response.ServeFindServeInfoByIdResponse;
import com.sl.project.midas.utils.Utils;
import com.sl.project.midas.views.HeaderBar;
import com.sl.project.midas.views.NumBubbleTextView;

import java.util.Map;

public class SnatchOrderActivity extends BaseFragmentActivity implements IMManager.OnMessageReceivedListener{

	public static final String KEY_ORDER = "order";
	public static final String KEY_ORDER_MSG = "order_msg";

	private View mRootView;
	private Button mBtnSnatch;
	private Resources mRes;
	private HeaderBar mHeaderBar;
	private Datum mSelectedDatum;
	private TextView mTvContent;
	private TextView mTvName;
	private TextView mTvPhone;
	private TextView mTvAddress;
	private TextView mTvDate;
	private TextView mTvState;
	public LinearLayout mllyOrderCtrlPannel;
	private NumBubbleTextView mNumView;

	private int indexInList;
	private int unReadMessageNum = 0;
	String orderId="";

	
	public static final int CONS_SNATCH_REQUESET_CODE = 1;
	public static final int RES_CODE_SNATCH_ORDER_SUCCESS = 2;
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		indexInList = getIntent().getIntExtra("index", -1);

		setContentView(R.layout.activity_snatch_order);
		setBehindContentView(R.layout.content_frame);
		getSlidingMenu().setSlidingEnabled(false);
		mRes = getResources();

		initViews();
		initData();
		IMManager.getInstance(this).registerMessageListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		unReadMessageNum = MsgDAO.getUnreadMsgNum(this, orderId); // 获取未读消息数量
		updateUnreadNum();
	}

	@Override
	protected void onDestroy() {
		IMManager.getInstance(this).unregisterMessageListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onlineMessageReceived(Msg msg) {
		if (!orderId.equals(msg.getChatroom())) { // 别的订单的消息
			return false;
		}
		unReadMessageNum ++; // 未读消息数量自增
		mNumView.post(new Runnable() {

			@Override
			public void run() {
				updateUnreadNum();
			}
		});

		return false;
	}

	@Override
	public boolean offlineMessageReceived(Msg msg) {
		if (!orderId.equals(msg.getChatroom())) { // 别的订单的消息
			return false;
		}
		unReadMessageNum ++; // 未读消息数量自增
		mNumView.post(new Runnable() {

			@Override
			public void run() {
				updateUnreadNum();
			}
		});

		return false;
	}

	/**
	 * 更新消息未读数量
	 * */
	private void updateUnreadNum() {
		if(unReadMessageNum > 0) {
			mNumView.setNum(unReadMessageNum);
			mNumView.setVisibility(View.VISIBLE);
		}else {
			mNumView.setVisibility(View.GONE);
		}
	}
	
	
	private void initViews() {
		mRootView = findViewById(R.id.root_view);
		mRootView.setVisibility(View.INVISIBLE);
		mBtnSnatch = (Button) findViewById(R.id.btn_snatch);
		mHeaderBar = (HeaderBar) findViewById(R.id.header_bar);
		View view = findViewById(R.id.detail_info_layout);
		mllyOrderCtrlPannel = (LinearLayout) findViewById(R.id.lly_order_ctrl_pannel);

		mTvContent = ((TextView) view.findViewById(R.id.content));
		mTvName = ((TextView) view.findViewById(R.id.name));
		mTvPhone = ((TextView) view.findViewById(R.id.phone));
		mTvAddress = ((TextView) view.findViewById(R.id.address));
		mTvDate = ((TextView) view.findViewById(R.id.date));
		mTvState = ((TextView) view.findViewById(R.id.status));

		mHeaderBar.setTitle(getResources().getString(R.string.snatch_title));
		mHeaderBar.setLeftButtonOnClickedListener(leftBtnListener, -1);
		mBtnSnatch.setOnClickListener(snatchBtnClickListener);
		
		mNumView = new NumBubbleTextView(this, null); // 初始化未读消息展示view
		mNumView.setBackgroundColor(getResources().getColor(R.color.orange_text));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dipToPixel(24), Utils.dipToPixel(24));
		mNumView.setShadowColor(getResources().getColor(R.color.half_transparent));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.setMargins(0, Utils.dipToPixel(2), Utils.dipToPixel(2), 0);
		mHeaderBar.addView(mNumView, params);
	}

	private void addChatBtnIfNeeded(final Datum datum) {
		if(Utils.isNotBlankString(datum.userId) && datum.id > 0) {
			mHeaderBar.setRightButtonOnClickedListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SnatchOrderActivity.this, ChatActivity.class);
					intent.putExtra("model", datum);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			}, R.drawable.chat);
		}
	}
	
	
	private void setData(Datum datum) {
		if (datum != null) {
			int snatchStr = R.string.snatch_order_snatch;
			switch (datum.status) {
			case BusniessHelper.CONST_ORDER_STATUS_NEW:
				if(datum.type == BusniessHelper.ORDER_TYPE_RESERVE){
					snatchStr = R.string.snatch_order_confirm;
					addChatBtnIfNeeded(datum);
				}
				break;
			case BusniessHelper.CONST_ORDER_STATUS_TRADING:
				snatchStr = R.string.snatch_order_nav;
				addChatBtnIfNeeded(datum);
				if(Utils.isBlankString(datum.userLat) || Utils.isBlankString(datum.userLon)){
					mllyOrderCtrlPannel.setVisibility(View.GONE);
				}
				break;
				case BusniessHelper.CONST_ORDER_STATUS_FINISH:
					addChatBtnIfNeeded(datum);
					mllyOrderCtrlPannel.setVisibility(View.GONE);
					break;
			default:
				break;
			}
			
			
			mBtnSnatch.setTag(snatchStr);
			mBtnSnatch.setText(snatchStr);
			mTvContent.setText(datum.content);
			mTvName.setText(mRes.getString(R.string.private_service_user_name, datum.userName));
			mTvPhone.setText(mRes.getString(R.string.private_service_user_phone, datum.receivePhone));
			mTvAddress.setText(mRes.getString(R.string.private_service_user_address, datum.receiveAddr));
			((TextView) findViewById(R.id.order_id)).setText(mRes.getString(R.string.private_service_orer_id, datum.id));
			String data = Utils.getDateString(datum.createTime,"yyyy年M月d日 HH:mm");
			mTvDate.setText(mRes.getString(R.string.private_service_user_date, data));
			mTvState.setText(BusniessHelper.setOrderState(this, datum.status,datum.type));
			mRootView.setVisibility(View.VISIBLE);
		}
	}

	
	private void initData() {

		if (getIntent().hasExtra(KEY_ORDER)) {
			Datum datum = (Datum) getIntent().getSerializableExtra(KEY_ORDER);
			orderId = String.valueOf(datum.id);
			mSelectedDatum = datum;
			setData(mSelectedDatum);
		} else if (getIntent().hasExtra(KEY_ORDER_MSG)) {
			OrderMsg orderMsg = (OrderMsg) getIntent().getSerializableExtra(KEY_ORDER_MSG);
			orderId = orderMsg.orderId;
			getOrderInfo(orderId);
		}

	}

	private void startRoutePlanActivity() {
		Intent intent = new Intent();
		intent.setClass(this, RoutePlanActivity.class);
		intent.putExtra("order", mSelectedDatum);
		startActivity(intent);
	}

	

	public void snatchOrConfirmOrder() {
		final ServeSnatchOrderByFirmRequest request = new ServeSnatchOrderByFirmRequest();
		request.expressId = User.getInstince().getUserLogin().id;

		request.orderId = String.valueOf(mSelectedDatum.id);
		request.expressLat = String.valueOf(User.getInstince().getLat());
		request.expressLon = String.valueOf(User.getInstince().getLng());
		executeRequest(new StringRequest(Request.Method.POST, UrlConstant.URL_SERVER_SNATCHORDERBYFIRM,
				responseListener(), errorListener()) {
			@Override
			public Map<String, String> getParams() {
				return request.getMapParams();
			}
		});
	}

	private OnClickListener snatchBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mSelectedDatum != null) {
				int id = (Integer) v.getTag();
				switch (id) {
				case R.string.snatch_order_snatch:
				case R.string.snatch_order_confirm:
					snatchOrConfirmOrder();
					break;
				case R.string.snatch_order_nav:
					startRoutePlanActivity();
					break;
				}
			}
		}
	};
	
	
	private OnClickListener leftBtnListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

	}
	private Response.Listener<String> responseListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ResponseFailPackage fail = new ResponseFailPackage();
				EmptyResponse result = parseResponseString(response, EmptyResponse.class, fail);
				if (result != null) {
					int toastStr;
					if(mSelectedDatum.type == BusniessHelper.ORDER_TYPE_SNATCH) {
						toastStr = R.string.snatch_order_success;
					} else {
						toastStr = R.string.snatch_reserve_order_success;
					}
					Toast.makeText(SnatchOrderActivity.this, getResources().getString(toastStr), Toast.LENGTH_SHORT).show();
					if (indexInList >= 0) {
						Intent i = new Intent();
						i.putExtra("order", mSelectedDatum);
						i.putExtra("index", indexInList);
						i.putExtra("status", BusniessHelper.CONST_ORDER_STATUS_TRADING);
						setResult(RES_CODE_SNATCH_ORDER_SUCCESS,i);
					}
					finish();
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}
			}
		};
	}

	private void getOrderInfo(String orderId) {
		final ServeFindServeInfoByIdRequest request = new ServeFindServeInfoByIdRequest();
		request.orderId = orderId;
		executeRequest(new StringRequest(Request.Method.POST, UrlConstant.URL_SERVER_FINDSERVERINFOBYID,
				serveFindServeInfoByIdResponseListener(), errorListener()) {
			@Override
			public Map<String, String> getParams() {
				return request.getMapParams();
			}
		});
	}

	private Response.Listener<String> serveFindServeInfoByIdResponseListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ResponseFailPackage fail = new ResponseFailPackage();
				ServeFindServeInfoByIdResponse result = parseResponseString(response,
						ServeFindServeInfoByIdResponse.class, fail);
				if (result != null && fail.Fail == null) {
					mSelectedDatum = result.data;
					setData(result.data);
				}
			}
		};
	}
}
