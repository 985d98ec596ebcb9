/*
 * Shows a Baidu map in a fragment, with the device's own position and pins for orders. The root
 * view and the map are built in onCreate, and onCreateView only hands back that view; the order
 * receiver is made and registered in onAttach, which runs before onCreate. Location fixes arrive
 * about once a second. The first fix centres the map, and later fixes that move more than 200 m
 * store the position, reverse geocode it to refresh the my-location info window, and upload it
 * when logged in. Order pins come from a startup request for uncompleted orders and from
 * broadcasts that open a snatch dialog, whose callback adds a pin.
 */
package com.sl.project.midas.pages.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.sollavo.crazyad.lbs.LBSCloudUtil;
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.application.ProjectApp;
import com.sl.project.midas.business.BusniessHelper;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.pages.FragmentBase;
import com.sl.project.midas.pages.login.LoginActivity;
import com.sl.project.midas.pages.login.response.AppFirmLoginResponse;
import com.sl.project.midas.pages.map.model.OrderMsg;
import com.sl.project.midas.pages.order.AllPushedOrderActivity;
import com.sl.project.midas.pages.order.SnatchOrderActivity;
import com.sl.project.midas.pages.order.response.APPfindServeListResponse;
import com.sl.project.midas.utils.Utils;
import com.sl.project.midas.views.HeaderBar;
import com.sl.project.midas.views.MyLocationLabel;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends FragmentBase {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Icon for ordinary order pins; mBdNew is used only for startup orders whose status equals the
	 * new-order constant.
	 */
	private BitmapDescriptor mBd = BitmapDescriptorFactory.fromResource(R.drawable.order_in_map);
	private BitmapDescriptor mBdNew = BitmapDescriptorFactory.fromResource(R.drawable.order_in_map_new);

	private LocationClient mLocClient;
	/**
	 * Cleared by the first location fix, which only animates the map there; nothing sets it back,
	 * so every later fix goes through the 200 m check.
	 */
	private boolean isFirstLoc = true;
	private GeoCoder mGeo;

	private MyLocationLabel mMyLocationLabel;

	private PopupWindow popWindowMenu;

	/**
	 * Markers added by createPinOfOrder; removeAllOrderMarkers removes each one from the map and
	 * then empties this list.
	 */
	private List<Marker> mMarkers = new ArrayList<Marker>();
	private View mRootView;
	private OrderReceiver mOrderReceiver;
	private RelativeLayout mRlRightBtnContainer;
	private HeaderBar mHeaderBar;
	private Button mMyLocationBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// The old pins are cleared before the request, so the pins that follow come from this
		// response.
		if (User.getInstince().isLoginState()) {
			removeAllOrderMarkers();
			new OrderUtil().requestUnCompletedOrders(parentActivity, User.getInstince().getUserLogin().id, mOrdersResponseListener);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view was already inflated in onCreate by initViews, so the inflater and the
		// container are not used here.
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with registerself in onAttach, where the receiver was created, so it is not null
		// here.
		mOrderReceiver.unregisterself();
	}

	@Override
	public void onDestroy() {
		// 停止定位，释放逆解析模块和地图
		mLocClient.stop();
		mGeo.destroy();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
	}

	private void initData() {
		mOrderReceiver = new OrderReceiver(getBaseActivity());
		mOrderReceiver.setOrderGettingsListener(mOrderGettingsListener);
		mOrderReceiver.registerself();
	}

	private void initViews() {
		// Inflated with a null parent, so no container layout params are applied to the root.
		mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragm_map, null);
		mHeaderBar = (HeaderBar) mRootView.findViewById(R.id.header_bar);
		mHeaderBar.setTitle("抢单中...");
		mRlRightBtnContainer = (RelativeLayout) mHeaderBar.findViewById(R.id.rl_right_btn_container);
		mMyLocationBtn = (Button) mRootView.findViewById(R.id.location_button);
		mHeaderBar.setLeftButtonOnClickedListener(leftBtnlistener, R.drawable.ic_drawer);
		mHeaderBar.setRightButtonOnClickedListener(rightBtnlistener, R.drawable.my_order_btn);
		mMapView = (MapView) mRootView.findViewById(R.id.baidu_mapView);
		mBaiduMap = mMapView.getMap();
		// initMap uses mMapView, mBaiduMap and mMyLocationBtn, so it must run after they are
		// looked up.
		initMap();

	}

	private void initMap() {

		// One label is reused: each geocode result rewrites its title and address and renders it
		// into a new info window bitmap.
		mMyLocationLabel = new MyLocationLabel(parentActivity);

		hideBaiduMapLogoAndZoomControls(mMapView);
		mMyLocationBtn.setOnClickListener(myLocationBtnClickListener);
		// 初始化地址逆解析模块
		mGeo = GeoCoder.newInstance();
		mGeo.setOnGetGeoCodeResultListener(geoCoderResultListener);

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// The popup is built anew on each click from the marker's extra bundle.
				showMarkerPopMenu(marker);
				return false;
			}
		});

		mBaiduMap.setOnMyLocationClickListener(onMyLocationClickListener);
		mBaiduMap.setMyLocationEnabled(true);
		// 设置定位相关属性
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, BitmapDescriptorFactory
				.fromResource(R.drawable.icon_geo)));
		// Sets the starting zoom level to 16 before any fix arrives; the first fix moves only the
		// centre.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		mLocClient = new LocationClient(getBaseActivity());
		mLocClient.registerLocationListener(new LocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 设置打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);// 多久定位一次
		mLocClient.setLocOption(option);
		// After start, fixes reach LocationListener at the 1000 ms span set above.
		mLocClient.start();
	}

	private class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is dropped before the map's location data is touched.
			if (location == null || mMapView == null) {
				return;
			}
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			} else {
				// Every fix after the first updates the blue dot above, but the stored point, the
				// geocode and the upload change only when the 200 m filter passes.
				updateLoactionOverlayIfNeeded(location, ll);
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}

	}

	/**
	 * Called from geocode results and from taps on the location icon; a tap can come before any
	 * geocode result has set mMyLocationInfoWindow. If showInfoWindow throws, the trace is printed
	 * and the flag keeps its old value.
	 */
	private void showMyLocationInfoWindow() {
		try {
			mBaiduMap.showInfoWindow(mMyLocationInfoWindow);
			isMyLocationInfoWindowShown = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void hideMyLocationInfoWindow() {
		mBaiduMap.hideInfoWindow();
		isMyLocationInfoWindowShown = false;
	}

	private InfoWindow mMyLocationInfoWindow;
	/**
	 * Toggles the window based on isMyLocationInfoWindowShown, which only show and hide in this
	 * class update.
	 */
	private BaiduMap.OnMyLocationClickListener onMyLocationClickListener = new BaiduMap.OnMyLocationClickListener() {

		@Override
		public boolean onMyLocationClick() {
			if (isMyLocationInfoWindowShown) {
				hideMyLocationInfoWindow();
			} else {
				showMyLocationInfoWindow();
			}
			return false;
		}
	};

	/**
	 * Last position that passed the 200 m filter; it stays null until the second fix, which always
	 * passes because of that null.
	 */
	private LatLng mLastMyLatLng = null;
	private boolean isMyLocationInfoWindowShown = false;

	private void updateLoactionOverlayIfNeeded(BDLocation location, LatLng ll) {
		// Distances are in metres. Example: if the stored point is 150 m away, nothing happens; at
		// 250 m the overlay, the geocode and the upload all run.
		if (mLastMyLatLng == null || DistanceUtil.getDistance(mLastMyLatLng, ll) > 200) {
			updateMyPositionOverlay(ll);
			updatePoi(location);
		}
	}

	/**
	 * 只有在登录状态下才会上传位置
	 * 
	 * @param location
	 */

	private void updatePoi(BDLocation location) {
		if (User.getInstince().isLoginState()) {
			User.getInstince().setBdLocation(location);
			AppFirmLoginResponse.UserLogin user = User.getInstince().getUserLogin();
			// Sends the user id and, as the name, user.name, or the id again when the name is
			// blank.
			LBSCloudUtil.updatePoi(LBSCloudUtil.GEO_TABLE_COURIER,  user.id, Utils.isBlankString(user.name)?user.id:user.name, location);
		}
	}

	/**
	 * Stores the point as the new 200 m reference and in User, then starts an asynchronous reverse
	 * geocode whose result goes to geoCoderResultListener.
	 */
	private void updateMyPositionOverlay(LatLng ll) {
		mLastMyLatLng = ll;
		User.getInstince().setLat(ll.latitude);
		User.getInstince().setLng(ll.longitude);
		mGeo.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	}

	private OnGetGeoCoderResultListener geoCoderResultListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult geoRet) {
			// Failed or empty lookups leave the label, the city and the info window unchanged.
			if (geoRet == null || geoRet.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			if (geoRet.getPoiList() == null || geoRet.getPoiList().size() <= 0) {
				return;
			}
			ReverseGeoCodeResult.AddressComponent addr = geoRet.getAddressDetail();
			if (addr != null && !TextUtils.isEmpty(addr.city)) {
				// Removes every 市 from city names longer than two characters; names of two
				// characters or fewer are kept as they are.
				ProjectApp.sMyLocationCity = addr.city.length() > 2 ? addr.city.replace("市", "") : addr.city;
			}

			// The title falls back from the first POI's name to the street, then to the full
			// address.
			String title = geoRet.getPoiList().get(0).name;
			if (TextUtils.isEmpty(title)) {
				title = addr == null ? null : addr.street;
				if (TextUtils.isEmpty(title)) {
					title = geoRet.getAddress();
				}
			}

			mMyLocationLabel.setTitle(parentActivity.getResources().getString(R.string.my_location, title));
			mMyLocationLabel.setAddress(geoRet.getAddress());

			// Each result builds a new window at the geocoded point, with a y offset of -47, and
			// shows it at once.
			mMyLocationInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mMyLocationLabel), geoRet.getLocation(), -47, null);
			showMyLocationInfoWindow();
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {

		}
	};

	private View.OnClickListener myLocationBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The first fix only centres the map; the position is kept from the second one on
			if (mLastMyLatLng != null) {
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mLastMyLatLng));
			}

		}
	};

	/**
	 * Hides direct children that are an ImageView or ZoomControls; INVISIBLE keeps their layout
	 * space.
	 */
	private void hideBaiduMapLogoAndZoomControls(MapView mapView) {
		int count = mapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ImageView || child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Both coordinates must be non-zero. If a string fails to parse, it is logged and left at 0,
	 * so the order is skipped, as is an order at exactly latitude 0 or longitude 0.
	 */
	private void createPinOfOrder(APPfindServeListResponse.Datum datum, BitmapDescriptor bd) {
		double lat = 0;
		double lon = 0;
		try {
			lat = Double.parseDouble(datum.userLat);
			lon = Double.parseDouble(datum.userLon);
		} catch (Exception e) {
			Log.e("!!!!!", "error lat=" + datum.userLat + "datum.userLon=" + datum.userLon);
			e.printStackTrace();
		}
		if (lat == 0 || lon == 0) {
			return;
		}
		final OverlayOptions oo = new MarkerOptions().position(new LatLng(lat, lon)).icon(bd).perspective(false).zIndex(0);
		final Bundle bundle = new Bundle();
		// The datum is stored on the marker's bundle so that showMarkerPopMenu can read it back
		// under the key "datum".
		bundle.putSerializable("datum", datum);
		// Posted to the map view's thread, so the marker joins mMarkers only once the runnable has
		// run.
		mMapView.post(new Runnable() {
			@Override
			public void run() {
				Marker marker = (Marker) mBaiduMap.addOverlay(oo);
				marker.setExtraInfo(bundle);
				mMarkers.add(marker);
				
			}
		});

	}

	private void removeAllOrderMarkers() {
		for (Marker m : mMarkers) {
			m.remove();
		}
		mMarkers.clear();
	}

	private void showMarkerPopMenu(Marker marker) {
		// Reads the datum that createPinOfOrder stored under the same key.
		final APPfindServeListResponse.Datum datum = (APPfindServeListResponse.Datum) marker.getExtraInfo().getSerializable("datum");
		View view = LayoutInflater.from(parentActivity).inflate(R.layout.courier_pop_menu, null, false);
		((TextView) view.findViewById(R.id.title)).setText(datum.receivePhone);
		popWindowMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A fully transparent background.
		ColorDrawable dw = new ColorDrawable(0X00000000);
		popWindowMenu.setBackgroundDrawable(dw);
		view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindowMenu.dismiss();
				Intent intent = new Intent();
				intent.setClass(parentActivity, SnatchOrderActivity.class);
				intent.putExtra("order", datum);
				startActivity(intent);
				parentActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		// Measured without limits so the width is known before the popup shows. The popup is
		// centred on the marker and raised 32 px: a 200 px wide view at marker x=500, y=300 opens
		// at x=400, y=268.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = view.getMeasuredWidth();
		Point point = mBaiduMap.getProjection().toScreenLocation(marker.getPosition());
		popWindowMenu.showAtLocation(mMapView, Gravity.NO_GRAVITY, point.x - width / 2, point.y - 32);
	}

	private View.OnClickListener rightBtnlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sends logged-out users to login; otherwise opens the list of pushed orders.
			if (!User.getInstince().isLoginState()) {
				Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
				getBaseActivity().startActivity(intent);
			} else {
				Intent intent = new Intent(getBaseActivity(), AllPushedOrderActivity.class);
				getBaseActivity().startActivity(intent);
			}
		}
	};

	private View.OnClickListener leftBtnlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			parentActivity.getSlidingMenu().toggle();
		}
	};

	/**
	 * Each broadcast order opens a new dialog, and the dialog is given mapToPinCallback to add a
	 * pin.
	 */
	private OrderReceiver.OrderGettingsListener mOrderGettingsListener = new OrderReceiver.OrderGettingsListener() {

		@Override
		public void getOrder(OrderMsg orderMsg) {
			SnatchOrderDialog snatchOrderDialog = new SnatchOrderDialog(getBaseActivity(), orderMsg);
			snatchOrderDialog.setMapToPinDelegate(mapToPinCallback);
			snatchOrderDialog.show();

		}
	};

	/**
	 * Lets SnatchOrderDialog add an order pin through mapToPinCallback.
	 */
	public interface MapToPinDelegate {

		void pin(APPfindServeListResponse.Datum datum);
	}

	/** 在地图上为订单添加标记的回调 */
	private MapToPinDelegate mapToPinCallback = new MapToPinDelegate() {

		@Override
		public void pin(APPfindServeListResponse.Datum datum) {
			// Orders pinned through the dialog always get the ordinary icon, never mBdNew.
			createPinOfOrder(datum, mBd);
		}
	};

	OrderUtil.OnOrdersResponseListener mOrdersResponseListener = new OrderUtil.OnOrdersResponseListener() {

		@Override
		public void onOrdersResponse(List<APPfindServeListResponse.Datum> orders) {
			for (APPfindServeListResponse.Datum datum : orders) {
				// Startup orders with the new-order status get mBdNew; all others get mBd.
				if(datum.status == BusniessHelper.CONST_ORDER_STATUS_NEW){
					createPinOfOrder(datum, mBdNew);
				}else{
					createPinOfOrder(datum, mBd);
				}
			}
			
		}
	};

}
