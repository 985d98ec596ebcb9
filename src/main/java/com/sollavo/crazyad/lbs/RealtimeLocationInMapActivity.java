/*
 * Shows another user's latest position and the device's own position on one map. Every 30 seconds,
 * while the activity is resumed, a Timer asks the cloud POI table for that user's point. The first
 * answer centres the map there; later answers redraw only after a move of more than 50 m. Device
 * fixes arrive about once a second through MyLocationListenner. Past the first fix, a move of more
 * than 50 m starts a reverse geocode, and its result becomes the label in the own-location info
 * window. onDestroy sets mMapView to null, and the location callback and drawMerchant check for
 * that before touching the map.
 */
package com.sollavo.crazyad.lbs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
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
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.pages.BaseActivity;
import com.sl.project.midas.utils.Utils;
import com.sl.project.midas.views.HeaderBar;
import com.sl.project.midas.views.MyLocationLabel;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在地图上显示指定用户的实时位置以及我的位置
 *
 */
public class RealtimeLocationInMapActivity extends BaseActivity {

	/**
	 * Assigned in both initView and initMap, and set to null in onDestroy so that late callbacks
	 * can tell the map is gone.
	 */
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Button mLocationBtn;
	/**
	 * Set when the location button starts a recentre, so the map-status finish that follows keeps
	 * the button hidden.
	 */
	private boolean locationBtnClicked = false;
	// 定位相关
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private Timer timer;
	/**
	 * Holds the body of the poll. It is never scheduled itself; only the wrapper tasks created in
	 * onResume call its run method.
	 */
	private TimerTask timerTask;
	private GeoCoder mSearch; // 搜索模块，也可去掉地图模块独立使用
	/**
	 * Marker icon shared by every merchant overlay; it is recycled in onDestroy.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.order_in_map);
	private String mUserId;
	/**
	 * First POI from the last successful poll; the marker popup reads its title and address.
	 */
	private PoiModel mModel;
	private HeaderBar mHeaderBar;
	private MyLocationLabel mMyLocationLabel;
	/**
	 * Built by the reverse-geocode callback and null until the first geocode succeeds.
	 */
	private InfoWindow mMyLocationInfoWindow;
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
	private boolean isMyLocationInfoWindowShown = false;
	private PopupWindow popWindowMenu;

	/**
	 * Starts nothing when userId is blank; userName may be empty because initView falls back to a
	 * default title.
	 */
	public static void show(Activity activity, String userId, String userName) {
		if (!Utils.isBlankString(userId)) {
			Intent intent = new Intent();
			intent.setClass(activity, RealtimeLocationInMapActivity.class);
			intent.putExtra("user_id", userId);
			intent.putExtra("user_name", userName);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mUserId = intent.getStringExtra("user_id");
		setContentView(R.layout.ad_postion_map);
		initView(intent.getStringExtra("user_name"));
		initMap();
	}

	/**
	 * Position last sent to reverse geocoding; it stays null until the second location fix, and
	 * the location button does nothing while it is null.
	 */
	private LatLng mLastUpdateMyLatLng = null;
	/**
	 * Null means no merchant position has been drawn yet, which the poll treats as the first fix.
	 */
	private LatLng mLastUpdateMerchantLatLng = null;
	//更新商家位置的覆盖物
	private void updateMerchantPositionOverlay(LatLng ll) {
		if (mBaiduMap != null) {
			mBaiduMap.clear();
		}
		if(mLastUpdateMyLatLng != null){
			updateMyPositionOverlay(mLastUpdateMyLatLng);
		}
		drawMerchant(ll);
		mLastUpdateMerchantLatLng = ll;
	}

	private void drawMerchant(LatLng ll) {
		final OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).perspective(false).zIndex(0);
		// The add is posted to the MapView's UI thread, so it always runs there whichever thread
		// calls drawMerchant. An answer that comes after onDestroy has no map view left to draw on.
		final MapView mapView = mMapView;
		if (mapView == null) {
			return;
		}
		mapView.post(new Runnable() {
			@Override
			public void run() {
				mBaiduMap.addOverlay(oo);
			}
		});
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_btn:
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				break;
			}
		}
	};

	private void initView(String userName) {
		mMyLocationLabel = new MyLocationLabel(this);
		mHeaderBar = (HeaderBar) findViewById(R.id.header_bar);
		mHeaderBar.setLeftButtonOnClickedListener(listener, -1);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		hideBaiduMapLogo(mMapView);
		if (TextUtils.isEmpty(userName)) {
			mHeaderBar.setTitle("快递哥的实时位置");
		} else {
			mHeaderBar.setTitle(userName + "的实时位置");
		}
	}

	// 初始化地图，未传入address
	private void initMap() {
		// Zoom 14 here is replaced by the zoomTo(16) applied after the location layer is set up.
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
		mBaiduMap.setMapStatus(msu);

		mLocationBtn = (Button) findViewById(R.id.location_button);
		mLocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button only recentres once an own position has been recorded.
				if (mBaiduMap != null && mLastUpdateMyLatLng != null) {
					locationBtnClicked = true;
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mLastUpdateMyLatLng));
					mLocationBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Example: a tap sets the flag and hides the button; the animation's finish clears
				// the flag and the button stays hidden; a later user drag finishes with the flag
				// false, so the button shows again.
				if(locationBtnClicked){
					locationBtnClicked = false;
				}else{
					mLocationBtn.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
				
			}
		});
		// 定时查询该用户在位置表中的最新位置
		timerTask = new TimerTask() {
			@Override
			public void run() {
				LBSCloudUtil.getPoi(LBSCloudUtil.GEO_TABLE_USER, mUserId, new LBSCloudUtil.OnHttpResponseListener() {
					@Override
					public void onResponse(boolean ret, String response) {
						List<PoiModel> models = null;
						if (ret) {
							try {
								JSONObject json = new JSONObject(response);
								// Any status other than 0, a failed request or a JSON error leaves
								// models null, and the map keeps its previous state.
								if (json.getInt("status") == 0) {
									models = PoiModel.getModelListByJson("pois", json);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (models != null && models.size() > 0) {
							mModel = models.get(0);
							double[] latlng = mModel.getLocation();
							// The location array holds longitude at index 0 and latitude at index
							// 1, so the order is swapped for LatLng(lat, lng).
							final LatLng ll = new LatLng(latlng[1], latlng[0]);
							// 首次获取到位置时将地图中心移到该位置
							if(mLastUpdateMerchantLatLng == null){
								// Example: the last drawn point is 30 m from the new one, so
								// nothing is redrawn; at 80 m the overlay is redrawn but the map
								// is not recentred.
								updateMerchantPositionOverlay(ll);
								MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
								mBaiduMap.animateMapStatus(u);
							}else if (DistanceUtil.getDistance(mLastUpdateMerchantLatLng, ll) > 50) {
								// 如果商家移动距离大于50米，则更新覆盖物位置
								updateMerchantPositionOverlay(ll);
							}
						}
					}
				});
			}
		};
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult geoRet) {
				// Failed results and results with an empty POI list leave the label and info
				// window unchanged.
				if (geoRet == null || geoRet.error != SearchResult.ERRORNO.NO_ERROR || geoRet.getPoiList() == null || geoRet.getPoiList().size() <= 0) {
					return;
				}
				ReverseGeoCodeResult.AddressComponent addr = geoRet.getAddressDetail();
				// The title falls back from the first POI's name to the street, then to the full
				// address.
				String title = geoRet.getPoiList().get(0).name;
				if (TextUtils.isEmpty(title)) {
					title = addr == null ? null : addr.street;
					if (TextUtils.isEmpty(title)) {
						title = geoRet.getAddress();
					}
				}
				mMyLocationLabel.setTitle(getResources().getString(R.string.my_location, title));
				mMyLocationLabel.setAddress(geoRet.getAddress());
				// Each result replaces the info window object and shows it at once, so the toggle
				// flag becomes true.
				mMyLocationInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mMyLocationLabel), geoRet.getLocation(), -47, null);
				showMyLocationInfoWindow();
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				showMarkerPopMenu(marker);
				return false;
			}
		});
		// 定位监听
		mBaiduMap.setOnMyLocationClickListener(onMyLocationClickListener);
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, BitmapDescriptorFactory.fromResource(R.drawable.icon_geo)));
		MapStatusUpdate msug = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.setMapStatus(msug);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix about every 1000 ms.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void showMyLocationInfoWindow() {
		try {
			// If showing throws, the exception is printed and isMyLocationInfoWindowShown keeps
			// its old value.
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
	
	private void showMarkerPopMenu(Marker marker){
		View view = LayoutInflater.from(this).inflate(R.layout.courier_pop_menu, null, false);
		((TextView) view.findViewById(R.id.title)).setText(mModel.getTitle());
		((TextView) view.findViewById(R.id.distance)).setText(mModel.getAdderss());
		popWindowMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background, with the popup focusable, lets a touch outside dismiss it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popWindowMenu.setBackgroundDrawable(dw);
		View btn = view.findViewById(R.id.btn);
		btn.setVisibility(View.GONE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindowMenu.dismiss();
			}
		});
		// Measuring with UNSPECIFIED gives the natural width before showing, so the popup can be
		// centred on the marker: for a marker at x=500 and width 200, the left edge is 400, drawn
		// 32 px above the marker point.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth(); 
        Point point = mBaiduMap.getProjection().toScreenLocation(marker.getPosition());
        popWindowMenu.showAtLocation(mMapView, Gravity.NO_GRAVITY, point.x - width/2, point.y - 32);
	}

	private void drawMyself(LatLng ll) {
		// Asynchronous; the result arrives at the listener set in initMap, which builds and shows
		// the label.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	}

	private void updateMyPositionOverlay(LatLng ll) {
		drawMyself(ll);
		// Records the position when the request is sent, not when the geocode returns.
		mLastUpdateMyLatLng = ll;
	}

	/**
	 * 当收到新的定位信息的时候，判断是否需要更新我的信位置
	 * 
	 * @param location
	 * @param ll
	 */
	private void updateLoactionOverlayIfNeeded(BDLocation location, LatLng ll) {
		// On the first call the position is recorded here, so the distance check below measures 0
		// and does not geocode twice. Later, a fix 30 m away is ignored and one 60 m away is
		// geocoded and recorded.
		if (mLastUpdateMyLatLng == null) {
			updateMyPositionOverlay(ll);
		}
		if (DistanceUtil.getDistance(mLastUpdateMyLatLng, ll) > 50) {
			// 如果我的位置移动距离大于50米，则更新覆盖物位置
			updateMyPositionOverlay(ll);
		}
	}

	/**
	 * 去掉底图logo
	 * 
	 * @param map
	 */
	private void hideBaiduMapLogo(MapView map) {
		// Hides every direct ImageView child of the map view, not just the first one.
		int count = map.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = map.getChildAt(i);
			if (child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
	}

	boolean isFirstLoc = true; // 是否首次定位

	/**
	 * 实时位置监听
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			// 此处设置开发者获取到的方向信息，顺时针0-360
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			// The first fix only moves the location dot; the address label starts from the second
			// fix.
			if (isFirstLoc) {
				isFirstLoc = false;
				// 第一-次进来不做用户的定位图标标记
			} else {
				updateLoactionOverlayIfNeeded(location, ll);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		// Stops future polls; a poll already running can still finish and draw.
		timer.cancel();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		// 已取消的 Timer 和已调度过的 TimerTask 都不能再次调度，每次恢复时重新创建
		timer = new Timer();
		// The first poll runs at once (delay 0), then every 30 seconds.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Delegates to the shared timerTask so its body can be reused by each new Timer.
				timerTask.run();
			}
		}, 0, 30 * 1000);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the location client and the geocoder before the map view is destroyed and set to
		// null.
		bd.recycle();
		mLocClient.stop();
		mSearch.destroy();
		// 取消监听 SDK
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
}
