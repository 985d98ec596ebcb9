package com.sollavo.crazyad.merchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.baidu.mapapi.model.LatLng;
import com.sollavo.crazyad.lbs.LBSCloudUtil;
import com.sollavo.crazyad.lbs.PoiModel;
import com.sollavo.crazyad.lbs.RealtimeLocationInMapActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The realtime location screen and the LBS cloud calls, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	private ActivityController<RealtimeLocationInMapActivity> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().destroy();
		}
		LocationClient.setMockLocation(null);
	}

	/** The customer's position from the LBS table 90145 is marked, my position gets its label, a tap on the marker names the customer. */
	@Test
	public void realtimeLocationShowsTheCustomerAndMe() {
		LocationClient.setMockLocation(new BDLocation(22.5300, 113.9350, 30f, "深圳市南山区高新南一道"));
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		RealtimeLocationInMapActivity.show(from, "cust01", "王先生");
		Intent started = shadowOf(from).getNextStartedActivity();
		controller = Robolectric.buildActivity(RealtimeLocationInMapActivity.class, started).create();
		RealtimeLocationInMapActivity screen = controller.get();
		BaiduMap map = ((MapView) screen.findViewById(R.id.bmapsView)).getMap();
		// the list answer (it clears the map first) waits until the screen's views are attached, as on a device,
		// where it comes after the first frame: a post to a view in the middle of its attach is lost
		synchronized (map) {
			controller.start().postCreate(null).resume().visible().topActivityResumed(true);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("王先生的实时位置", ((TextView) screen.findViewById(R.id.header_title)).getText().toString());

		// the second fix (one scan span later) places my label; the list answer places the customer
		Host.waitFor("customer marker and my label", () -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return markers(map).size() == 1 && map.getInfoWindow() != null;
		});
		Marker customer = markers(map).get(0);
		assertEquals(22.5410, customer.getPosition().latitude, 1e-9);
		assertEquals(113.9546, customer.getPosition().longitude, 1e-9);
		assertEquals(R.drawable.order_in_map, customer.getIcon().getResourceId());
		assertEquals(22.5410, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(22.5300, map.getMyLocationData().latitude, 1e-9);
		View label = map.getInfoWindow().getBitmapDescriptor().getView();
		assertTrue(((TextView) label.findViewById(R.id.title)).getText().toString().startsWith("我在：市中心"));
		assertTrue(((TextView) label.findViewById(R.id.address)).getText().toString().startsWith("深圳市中心"));

		map.performMarkerClick(customer);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals("王先生", ((TextView) pop.getContentView().findViewById(R.id.title)).getText().toString());
		assertEquals("深圳市南山区科技园科苑路15号", ((TextView) pop.getContentView().findViewById(R.id.distance)).getText().toString());

		// the location button brings the map back to me; a tap on my icon hides the label
		screen.findViewById(R.id.location_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(22.5300, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.location_button).getVisibility());
		map.performMyLocationClick();
		assertNull(map.getInfoWindow());
	}

	/** The list answer that comes after the user has left the screen draws nothing and does not crash the app. */
	@Test
	public void answerAfterTheScreenIsGoneIsDropped() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		RealtimeLocationInMapActivity.show(from, "cust01", "王先生");
		ActivityController<RealtimeLocationInMapActivity> gone = Robolectric.buildActivity(RealtimeLocationInMapActivity.class,
				shadowOf(from).getNextStartedActivity()).create();
		BaiduMap map = ((MapView) gone.get().findViewById(R.id.bmapsView)).getMap();
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // the runtime's part, in place of the crash screen
		try {
			synchronized (map) { // the answer (it clears the map first) waits until the user has left
				gone.start().postCreate(null).resume().visible();
				Host.waitFor("list request", () -> Host.threadsRunning(LBSCloudUtil.class) > 0);
				gone.pause().stop().destroy();
			}
			Host.waitFor("answer handled", () -> Host.threadsRunning(LBSCloudUtil.class) == 0);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(app);
		}
		assertEquals(List.of(), crashes);
		assertEquals(0, markers(map).size());
	}

	/** updatePoi of a courier without a POI makes the app create it (3003), updating again moves it; nearby gives the table's POIs in the radius, nearest first. */
	@Test
	public void lbsCloudCreatesUpdatesAndFindsPois() throws Exception {
		assertEquals(0, pois("tD-1").size());
		LBSCloudUtil.updatePoi(LBSCloudUtil.GEO_TABLE_COURIER, "tD-1", "测试骑士", new BDLocation(29.6500, 91.1000, 20f, "拉萨市城关区北京中路"));
		Host.waitFor("POI created", () -> pois("tD-1").size() == 1);
		PoiModel poi = pois("tD-1").get(0);
		assertEquals("测试骑士", poi.getTitle());
		assertEquals("拉萨市城关区北京中路", poi.getAdderss());
		assertArrayEquals(new double[] { 91.1000, 29.6500 }, poi.getLocation(), 1e-9);

		LBSCloudUtil.updatePoi(LBSCloudUtil.GEO_TABLE_COURIER, "tD-1", "测试骑士", new BDLocation(29.6600, 91.1300, 20f, "拉萨市城关区江苏路"));
		Host.waitFor("POI moved", () -> pois("tD-1").get(0).getLocation()[0] == 91.1300);
		assertEquals(1, pois("tD-1").size());
		assertEquals("拉萨市城关区江苏路", pois("tD-1").get(0).getAdderss());

		JSONObject near = lbs(l -> LBSCloudUtil.queryNearby(LBSCloudUtil.GEO_TABLE_USER, new LatLng(22.5300, 113.9350), 2000, 10, l));
		List<String> titles = new ArrayList<String>();
		for (PoiModel m : PoiModel.getModelListByJson("contents", near)) {
			titles.add(m.getTitle());
		}
		assertEquals(List.of("陈女士", "赵女士", "刘先生"), titles);
	}

	/** PoiModel reads the POI array under its key, the location as [longitude, latitude]; without the key it throws. */
	@Test
	public void poiModelParsesAnLbsAnswer() throws Exception {
		JSONObject answer = new JSONObject("{\"status\":0,\"size\":2,\"pois\":[{\"title\":\"王先生\",\"address\":\"科苑路15号\","
				+ "\"location\":[113.9546,22.541],\"uid\":7},{\"title\":\"陈女士\",\"location\":[113.9301,22.5338]}]}");
		List<PoiModel> models = PoiModel.getModelListByJson("pois", answer);
		assertEquals(2, models.size());
		assertEquals("王先生", models.get(0).getTitle());
		assertEquals("科苑路15号", models.get(0).getAdderss());
		assertArrayEquals(new double[] { 113.9546, 22.541 }, models.get(0).getLocation(), 0);
		assertNull(models.get(1).getAdderss());
		try {
			PoiModel.getModelListByJson("contents", answer);
			fail("no contents key");
		} catch (JSONException expected) {
		}
	}

	private static List<Marker> markers(BaiduMap map) {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		return markers;
	}

	/** The courier table's POIs of the user id, read back through the app's list call. */
	private static List<PoiModel> pois(String userId) {
		try {
			return PoiModel.getModelListByJson("pois", lbs(l -> LBSCloudUtil.getPoi(LBSCloudUtil.GEO_TABLE_COURIER, userId, l)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** One LBS call; its answer arrives on the call's own thread. */
	private static JSONObject lbs(Consumer<LBSCloudUtil.OnHttpResponseListener> call) throws Exception {
		CompletableFuture<String> answer = new CompletableFuture<String>();
		call.accept((ok, response) -> answer.complete(response));
		return new JSONObject(answer.get(10, TimeUnit.SECONDS));
	}
}
