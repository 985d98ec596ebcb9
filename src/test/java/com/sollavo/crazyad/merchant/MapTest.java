package com.sollavo.crazyad.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.sl.project.midas.application.ProjectApp;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.common.constant.url.UrlConstant;
import com.sl.project.midas.pages.home.HomeActivity;
import com.sl.project.midas.pages.login.LoginActivity;
import com.sl.project.midas.pages.order.AllPushedOrderActivity;
import com.sl.project.midas.pages.order.SnatchOrderActivity;
import com.sl.project.midas.pages.order.response.APPfindServeListResponse;
import com.sl.project.midas.pages.order.response.APPfindServeListResponse.Datum;
import com.sl.project.midas.utils.SerializeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The map home of a logged-in courier: its position, its label, its orders pinned; the right button. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@After
	public void tearDown() {
		Host.dropChat();
		Host.logout();
		LocationClient.setMockLocation(null);
		ProjectApp.sMyLocationCity = null;
		User.getInstince().setLat(0);
		User.getInstince().setLng(0);
	}

	@Test
	public void mapShowsMyPositionAndPinsMyOrders() {
		Host.login("courier2", "123456");
		// the device is in Nanshan, Shenzhen (the host's part)
		LocationClient.setMockLocation(new BDLocation(22.5400, 113.9350, 25f, "深圳市南山区"));
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		BaiduMap map = ((MapView) home.findViewById(R.id.baidu_mapView)).getMap();

		// the first fix centres the map, the next one (a scan span later) names the place
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Host.waitFor("my location label", () -> map.getInfoWindow() != null);
		assertEquals(22.5400, map.getMyLocationData().latitude, 1e-9);
		assertEquals(113.9350, map.getMapStatus().target.longitude, 1e-9);
		View label = map.getInfoWindow().getBitmapDescriptor().getView();
		assertEquals("我在：市中心西12.6公里", ((TextView) label.findViewById(R.id.title)).getText().toString());
		assertEquals("深圳市中心西12.6公里", ((TextView) label.findViewById(R.id.address)).getText().toString());
		assertEquals("深圳", ProjectApp.sMyLocationCity);
		assertEquals(22.5400, User.getInstince().getLat(), 1e-9);
		// the position went up to the LBS cloud's courier table
		String poi = System.getProperty("merchant.lbs.uri") + "/geodata/v3/poi/list";
		Host.waitFor("courier's poi", () -> Host.post(poi, "geotable_id", "90158", "user_id", "10002").contains("113.935"));

		// the pins are the courier's new and in-service orders the server lists, new ones with their own icon
		Map<Integer, Integer> expected = new HashMap<>();
		for (String status : new String[] { "0", "1" }) {
			String list = Host.post(UrlConstant.URL_SERVE_FINDSERVELISTBYFIRM, "expressId", "10002", "status", status, "pageNo", "1", "pageSize", "100");
			APPfindServeListResponse page = SerializeUtils.fromJson(list, APPfindServeListResponse.class);
			for (Datum d : page.data) {
				expected.put(d.id, d.status == 0 ? R.drawable.order_in_map_new : R.drawable.order_in_map);
			}
		}
		assertTrue(expected.containsKey(3007));
		Host.waitFor("pins", () -> map.getOverlays().size() == expected.size());
		Map<Integer, Integer> pinned = new HashMap<>();
		Marker pin3007 = null;
		for (Overlay o : map.getOverlays()) {
			Marker m = (Marker) o;
			Datum d = (Datum) m.getExtraInfo().getSerializable("datum");
			pinned.put(d.id, m.getIcon().getResourceId());
			pin3007 = d.id == 3007 ? m : pin3007;
		}
		assertEquals(expected, pinned);

		// a tap on a pin shows the customer's phone; its button opens the order
		map.performMarkerClick(pin3007);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("13923456706", ((TextView) pop.getContentView().findViewById(R.id.title)).getText().toString());
		pop.getContentView().findViewById(R.id.btn).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(SnatchOrderActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3007, ((Datum) detail.getSerializableExtra("order")).id);

		// the header's right button: the pushed orders when logged in, the login screen when not
		home.findViewById(R.id.right_btn).performClick();
		assertEquals(AllPushedOrderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Host.logout();
		home.findViewById(R.id.right_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// once the screen is gone, its location updates stop
		controller.pause().stop().destroy();
		LocationClient.setMockLocation(new BDLocation(22.5600, 113.9500, 25f, "深圳市南山区"));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(22.5400, map.getMyLocationData().latitude, 1e-9);
	}
}
