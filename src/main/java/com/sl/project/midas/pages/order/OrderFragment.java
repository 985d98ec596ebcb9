/*
 * Shows a paged list of courier orders loaded from the server, either all orders or only those in
 * the trading status. onCreate builds the views and asks for the first page; pull-down asks for
 * the first page again and pull-up for mPageNo + 1, and responseListener replaces or extends
 * mOrders and moves mPageNo only when rows arrive. Tapping a row opens SnatchOrderActivity with
 * the order and its list index, and a success result writes the new status into that row. The type
 * has to be set before onCreate, since the title and every request read it.
 */
package com.sl.project.midas.pages.order;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.business.BusniessHelper;
import com.sl.project.midas.business.models.ResponseFailPackage;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.common.constant.CommonConstant;
import com.sl.project.midas.common.constant.url.UrlConstant;
import com.sl.project.midas.pages.FragmentBase;
import com.sl.project.midas.pages.order.request.APPfindServeListRequest;
import com.sl.project.midas.pages.order.response.APPfindServeListResponse;
import com.sl.project.midas.pages.order.response.APPfindServeListResponse.Datum;
import com.sl.project.midas.utils.Utils;
import com.sl.project.midas.views.HeaderBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单列表：全部订单（status为空）或我的订单（正在服务，status为"1"），下拉刷新第一页，上拉加载下一页
 */
public class OrderFragment extends FragmentBase {

	/**
	 * Chooses both the header title and the status sent with each request.
	 */
	public enum OrderFragmentType {
		ALL_ORDER, MY_ORDER
	}

	/**
	 * Stays ALL_ORDER when setOrderFragmentType is never called.
	 */
	private OrderFragmentType mOrderFragmentType = OrderFragmentType.ALL_ORDER;
	private View mRootView;
	private HeaderBar mHeaderBar;
	private PullToRefreshListView mListView;
	private OrderAdapter mAdapter;
	private Resources mRes;
	/**
	 * Backing list for OrderAdapter; adapter positions are indexes into it.
	 */
	private List<Datum> mOrders = new ArrayList<Datum>();
	/**
	 * Last page that returned rows; it starts at the default page and moves only on a non-empty
	 * response.
	 */
	private int mPageNo = CommonConstant.CONS_DEFAULT_PAGE_NO;

	/**
	 * Has to be called before onCreate to affect the title and the first request; later calls
	 * still change the status sent with later requests.
	 */
	public void setOrderFragmentType(OrderFragmentType type) {
		mOrderFragmentType = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRes = getResources();
		// The views are built here rather than in onCreateView, so the list exists before the
		// first response arrives.
		initViews();
		requestOrders(CommonConstant.CONS_DEFAULT_PAGE_NO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the root built in onCreate; the inflater and container are not used.
		return mRootView;
	}

	private void initViews() {
		// Inflated without a parent; the fragment manager attaches the returned view to its
		// container.
		mRootView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragm_order, null);
		mHeaderBar = (HeaderBar) mRootView.findViewById(R.id.header_bar);
		mHeaderBar.setTitle(mOrderFragmentType == OrderFragmentType.MY_ORDER ? R.string.sliding_menu_order : R.string.sliding_menu_all_order);
		// -1 makes HeaderBar use its default back icon.
		mHeaderBar.setLeftButtonOnClickedListener(leftBtnListener, -1);

		mListView = (PullToRefreshListView) mRootView.findViewById(R.id.lv_order);
		// BOTH enables pull-down and pull-up, which reach the two callbacks below.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new OrderAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestOrders(CommonConstant.CONS_DEFAULT_PAGE_NO);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// mPageNo moves only if the requested page brings rows, so after a failed or empty
				// load the next pull-up asks for the same page number.
				requestOrders(mPageNo + 1);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头部有下拉刷新的视图，位置要减去头部数量
				int index = position - mListView.getRefreshableView().getHeaderViewsCount();
				Intent intent = new Intent(getBaseActivity(), SnatchOrderActivity.class);
				// Example: with one header view, position 3 gives index 2, the third order in
				// mOrders.
				intent.putExtra("order", mOrders.get(index));
				// The index travels with the result, so onActivityResult can find the same row
				// again.
				intent.putExtra("index", index);
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(intent, SnatchOrderActivity.CONS_SNATCH_REQUESET_CODE);
				parentActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 抢单成功后更新该行的状态
		if (requestCode == SnatchOrderActivity.CONS_SNATCH_REQUESET_CODE
				&& resultCode == SnatchOrderActivity.RES_CODE_SNATCH_ORDER_SUCCESS) {
			// The status falls back to the trading status when the result carries none, and the
			// index to row 0.
			mOrders.get(data.getIntExtra("index", 0)).status = data.getIntExtra("status", BusniessHelper.CONST_ORDER_STATUS_TRADING);
			// The row is redrawn from the changed Datum without reloading the list.
			mAdapter.notifyDataSetChanged();
		}
	}

	private void requestOrders(final int pageNo) {
		final APPfindServeListRequest request = new APPfindServeListRequest();
		// Every request is tied to the logged-in user's id.
		request.expressId = User.getInstince().getUserLogin().id;
		// Example: MY_ORDER sends the trading status as text; ALL_ORDER sends an empty string,
		// which getMapParams still includes, because only null fields are left out.
		request.status = mOrderFragmentType == OrderFragmentType.MY_ORDER ? String.valueOf(BusniessHelper.CONST_ORDER_STATUS_TRADING) : "";
		request.pageNo = pageNo;
		request.pageSize = CommonConstant.CONS_PAGE_SIZE;
		executeRequest(new StringRequest(Request.Method.POST, UrlConstant.URL_SERVE_FINDSERVELISTBYFIRM,
				responseListener(pageNo), errorListener()) {
			@Override
			public Map<String, String> getParams() {
				// Volley asks for the form fields when it sends the request; they are read from
				// the request object's public fields.
				return request.getMapParams();
			}
		});
	}

	/**
	 * pageNo is captured per request, so each response knows which page it answers even when
	 * several are in flight.
	 */
	private Response.Listener<String> responseListener(final int pageNo) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				// Ends the refresh indicator before any early return below.
				mListView.onRefreshComplete();
				ResponseFailPackage fail = new ResponseFailPackage();
				APPfindServeListResponse response = getBaseActivity().parseResponseString(responseString,
						APPfindServeListResponse.class, fail);
				// 解析失败时已经提示过了；没有data算作没有订单
				if (response == null && fail.Fail == null) {
					return;
				}
				// A missing data list, or a failure package without a response, counts as an empty
				// page.
				List<Datum> data = (response == null || response.data == null) ? new ArrayList<Datum>() : response.data;
				// First page: the list is replaced, so a pull-down drops every page loaded before.
				if (pageNo == CommonConstant.CONS_DEFAULT_PAGE_NO) {
					mOrders.clear();
					if (data.isEmpty()) {
						// The empty view is attached only when the first page has no rows.
						mListView.setEmptyView(mRootView.findViewById(R.id.tv_empty));
						Toast.makeText(getBaseActivity(), R.string.no_data_order, Toast.LENGTH_SHORT).show();
					}
				} else if (data.isEmpty()) {
					// A later page with no rows adds nothing and leaves mPageNo where it was.
					Toast.makeText(getBaseActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
					return;
				}
				// Example: with mPageNo 1, pull-up asks for page 2; rows arrive, so mPageNo
				// becomes 2 and they are appended after page 1.
				mPageNo = pageNo;
				mOrders.addAll(data);
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Stops the refresh indicator, then hands the error to the activity's own error
				// listener.
				mListView.onRefreshComplete();
				getBaseActivity().errorListener().onErrorResponse(error);
			}
		};
	}

	private View.OnClickListener leftBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 单独打开的推送订单页没有侧拉菜单，返回即关闭
			if (parentActivity instanceof AllPushedOrderActivity) {
				parentActivity.finish();
			} else {
				// Any other host has a sliding menu, which the left button opens or closes.
				parentActivity.getSlidingMenu().toggle();
			}
		}
	};

	/**
	 * Reads mOrders directly, so notifyDataSetChanged has to follow every change to that list.
	 */
	private class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused when the list passes one; every text field is set again
			// below, so no old values remain.
			if (view == null) {
				view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.order_list_item, parent, false);
			}
			Datum datum = mOrders.get(position);
			((TextView) view.findViewById(R.id.content)).setText(datum.content);
			((TextView) view.findViewById(R.id.address)).setText(mRes.getString(R.string.private_service_user_address, datum.receiveAddr));
			((TextView) view.findViewById(R.id.phone)).setText(mRes.getString(R.string.private_service_user_phone, datum.receivePhone));
			((TextView) view.findViewById(R.id.date)).setText(mRes.getString(R.string.private_service_user_date, Utils.getDateString(datum.createTime, CommonConstant.TEMPLATE_TIME)));
			((TextView) view.findViewById(R.id.status)).setText(BusniessHelper.setOrderState(getBaseActivity(), datum.status, datum.type));
			return view;
		}
	}
}
