/*
 * Shows a map at zoom 14 with one marker for the courier's stored coordinates and one for the
 * customer coordinates in the intent's order extra. It then asks for a driving route between the
 * two points and draws the first returned route as a line. The map view follows the activity's
 * resume, pause and destroy. onDestroy frees the route search and both marker icons.
 */
package com.sollavo.crazyad.lbs;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.sollavo.crazyad.merchant.R;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.pages.BaseActivity;
import com.sl.project.midas.pages.order.response.APPfindServeListResponse.Datum;
import com.sl.project.midas.views.HeaderBar;

/**
 * 路线规划：在地图上标出快递员的位置和订单用户的位置，并画出两者之间的路线
 */
public class RoutePlanActivity extends BaseActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private RoutePlanSearch mSearch;
	/**
	 * Marker icons are made once for each activity and recycled in onDestroy.
	 */
	private BitmapDescriptor mBdStart = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
	private BitmapDescriptor mBdEnd = BitmapDescriptorFactory.fromResource(R.drawable.order_in_map);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_plan);
		HeaderBar headerBar = (HeaderBar) findViewById(R.id.header_bar);
		headerBar.setTitle(R.string.route_plan_title);
		headerBar.setLeftButtonOnClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		}, -1);
		mMapView = (MapView) findViewById(R.id.route_mapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));

		// 快递员的位置（未定位时为0）和订单用户的位置
		LatLng start = null;
		// A coordinate of exactly 0 on either axis counts as not located; start then stays null
		// and no start marker is added.
		if (User.getInstince().getLat() != 0 && User.getInstince().getLng() != 0) {
			start = new LatLng(User.getInstince().getLat(), User.getInstince().getLng());
		}
		LatLng end = null;
		Datum datum = (Datum) getIntent().getSerializableExtra("order");
		try {
			// A missing order extra or a non-numeric coordinate lands in the catch, leaving end
			// null, so no customer marker is added.
			end = new LatLng(Double.parseDouble(datum.userLat), Double.parseDouble(datum.userLon));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each marker also centers the map on itself, so with both set the map ends centered on
		// the customer.
		addMarker(start, mBdStart);
		addMarker(end, mBdEnd);

		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(routePlanResultListener);
		// The result comes back asynchronously in routePlanResultListener.
		mSearch.drivingSearch(new DrivingRoutePlanOption().from(PlanNode.withLocation(start)).to(PlanNode.withLocation(end)));
	}

	private void addMarker(LatLng ll, BitmapDescriptor bd) {
		if (ll != null) {
			mBaiduMap.addOverlay(new MarkerOptions().position(ll).icon(bd).perspective(false).zIndex(0));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
		}
	}

	private OnGetRoutePlanResultListener routePlanResultListener = new OnGetRoutePlanResultListener() {

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A null result, an error code or an empty route list each end in a short toast, and
			// nothing is drawn.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getRouteLines().isEmpty()) {
				Toast.makeText(RoutePlanActivity.this, R.string.can_not_found_route_plan, Toast.LENGTH_SHORT).show();
				return;
			}
			// 画出第一条路线
			mBaiduMap.addOverlay(new PolylineOptions().points(result.getRouteLines().get(0).getWayPoints())
					.color(0xAA3A7FEF).width(10));
		}
	};

	@Override
	protected void onResume() {
		// Forwards the activity's resume to the map view before the base class runs.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the route search, the map view and both marker icons made for this screen.
		mSearch.destroy();
		mMapView.onDestroy();
		mBdStart.recycle();
		mBdEnd.recycle();
		super.onDestroy();
	}
}
