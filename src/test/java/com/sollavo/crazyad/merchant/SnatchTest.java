/*
 * Runs a logged-in courier through the order screens via Host. The pushed-order list opens an
 * order's detail screen for a result. The detail's one button either snatches the order or, once
 * the order is taken, starts route planning on the stub map. Each test logs in as courier2 first.
 * tearDown drops chat, logs out and zeroes the User singleton's position, which the route tests
 * set.
 */
package com.sollavo.crazyad.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.common.constant.url.UrlConstant;
import com.sl.project.midas.pages.order.AllPushedOrderActivity;
import com.sl.project.midas.pages.order.SnatchOrderActivity;
import com.sl.project.midas.pages.order.response.APPfindServeListResponse.Datum;
import com.sl.project.midas.pages.order.response.ServeFindServeInfoByIdResponse;
import com.sl.project.midas.utils.SerializeUtils;
import com.sollavo.crazyad.lbs.RoutePlanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** An order's detail screen and its snatch; the route to the customer. Courier2 opens them from its order list. */
@RunWith(RobolectricTestRunner.class)
public class SnatchTest {

	@Before
	public void setUp() {
		Host.login("courier2", "123456");
	}

	@After
	public void tearDown() {
		Host.dropChat();
		Host.logout();
		User.getInstince().setLat(0);
		User.getInstince().setLng(0);
	}

	@Test
	public void detailSnatchesTheReservedOrderAndReturnsItsStatus() {
		AllPushedOrderActivity list = Robolectric.buildActivity(AllPushedOrderActivity.class).setup().get();
		IntentForResult open = openRow(list, 3007);
		// the same order also open on a second screen, loaded before the snatch
		SnatchOrderActivity other = Robolectric.buildActivity(SnatchOrderActivity.class, open.intent).setup().get();
		// Both screens are built from one intent before either snatches, so both show the accept
		// button.
		SnatchOrderActivity detail = Robolectric.buildActivity(SnatchOrderActivity.class, open.intent).setup().get();
		assertEquals("鞋子一双，约1.2公斤，寄往成都", text(detail, R.id.content));
		assertEquals("客户：周女士", text(detail, R.id.name));
		assertEquals("订单号：3007", text(detail, R.id.order_id));
		assertEquals("待确认", text(detail, R.id.status));
		assertEquals("接受订单", text(detail, R.id.btn_snatch));

		detail.findViewById(R.id.btn_snatch).performClick();
		// A successful snatch finishes the screen, and waitFor polls until it does.
		Host.waitFor("snatch", detail::isFinishing);
		assertEquals("已接受该订单！", ShadowToast.getTextOfLatestToast());
		assertEquals(SnatchOrderActivity.RES_CODE_SNATCH_ORDER_SUCCESS, shadowOf(detail).getResultCode());
		// The result carries status 1, which the list turns into the in-service label checked
		// below.
		assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("status", -1));
		// Reading the order back from the server shows that the snatch was stored, not only
		// reported to the screen.
		ServeFindServeInfoByIdResponse order = SerializeUtils.fromJson(
				Host.post(UrlConstant.URL_SERVER_FINDSERVERINFOBYID, "orderId", "3007"), ServeFindServeInfoByIdResponse.class);
		assertEquals(1, order.data.status);
		// back in the list, the row shows the order in service
		shadowOf(list).callOnActivityResult(open.requestCode, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_order)).getRefreshableView();
		int row = rowOf(rows, 3007);
		assertEquals("服务中", ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.status)).getText().toString());

		// the second screen's snatch is refused with the server's message, and it stays open
		other.findViewById(R.id.btn_snatch).performClick();
		// The second screen still offers the accept button, but 3007 is taken, so the server
		// refuses and its message is toasted.
		Host.waitFor("refusal", () -> "该订单已被抢走".equals(ShadowToast.getTextOfLatestToast()));
		// Unlike a successful snatch, a refusal leaves the screen open.
		assertFalse(other.isFinishing());
	}

	@Test
	public void navigateShowsTheRouteFromTheCourierToTheCustomer() {
		// courier2 has taken open order 3002 (as through the snatch dialog); the map screen keeps its position
		Host.post(UrlConstant.URL_SERVER_SNATCHORDERBYFIRM, "orderId", "3002", "expressId", "10002", "expressLat", "22.54", "expressLon", "113.935");
		// The route starts from the User singleton's position, so these values must come back as
		// the first marker and the line's first point.
		User.getInstince().setLat(22.5400);
		User.getInstince().setLng(113.9350);
		AllPushedOrderActivity list = Robolectric.buildActivity(AllPushedOrderActivity.class).setup().get();
		SnatchOrderActivity detail = Robolectric.buildActivity(SnatchOrderActivity.class, openRow(list, 3002).intent).setup().get();
		// For an order this courier already holds, the same button reads navigate and starts the
		// route screen instead.
		assertEquals("导航", text(detail, R.id.btn_snatch));
		detail.findViewById(R.id.btn_snatch).performClick();

		// The route screen is started without a result, so it is built from the next started
		// intent.
		RoutePlanActivity route = Robolectric.buildActivity(RoutePlanActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		BaiduMap map = ((MapView) route.findViewById(R.id.route_mapView)).getMap();
		// Planning finishes later; three overlays means both markers and the line are drawn.
		Host.waitFor("route", () -> map.getOverlays().size() == 3);
		// Overlays keep the order they were added in: the courier's marker, the customer's marker,
		// then the line.
		assertEquals(new LatLng(22.5400, 113.9350).toString(), ((Marker) map.getOverlays().get(0)).getPosition().toString());
		assertEquals(new LatLng(22.5333, 113.9305).toString(), ((Marker) map.getOverlays().get(1)).getPosition().toString());
		Polyline line = (Polyline) map.getOverlays().get(2);
		assertEquals(new LatLng(22.5400, 113.9350).toString(), line.getPoints().get(0).toString());
		assertEquals(new LatLng(22.5333, 113.9305).toString(), line.getPoints().get(line.getPoints().size() - 1).toString());
	}

	@Test
	public void routeWithoutTheCustomersPositionShowsNoRoute() {
		User.getInstince().setLat(22.5400);
		User.getInstince().setLng(113.9350);
		// A bare Datum with only an id carries no customer position, so no route can be planned.
		Datum order = new Datum();
		order.id = 3007;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoutePlanActivity.class).putExtra("order", order);
		RoutePlanActivity route = Robolectric.buildActivity(RoutePlanActivity.class, intent).setup().get();
		Host.waitFor("no route", () -> "未找到合适的路线".equals(ShadowToast.getTextOfLatestToast()));
		// One overlay, not the three that a planned route draws.
		assertEquals(1, ((MapView) route.findViewById(R.id.route_mapView)).getMap().getOverlays().size());
	}

	/** Waits for the order's row in the list and taps it; the list starts the detail screen for a result. */
	private static IntentForResult openRow(AllPushedOrderActivity list, int orderId) {
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_order)).getRefreshableView();
		// The list fills asynchronously, so this polls until the order's row appears.
		Host.waitFor("row of " + orderId, () -> rowOf(rows, orderId) >= 0);
		int row = rowOf(rows, orderId);
		// getAdapter counts any header views too, so the index from rowOf is the list position
		// that performItemClick takes.
		rows.performItemClick(null, row, row);
		// The intent and request code let the test build the detail screen and later feed its
		// result back to the list.
		return shadowOf(list).getNextStartedActivityForResult();
	}

	/**
	 * Scans the adapter for the order's row. Items that are not a Datum, such as headers, are
	 * skipped, and -1 means the order is not listed yet.
	 */
	private static int rowOf(ListView rows, int orderId) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			if (item instanceof Datum && ((Datum) item).id == orderId) {
				return i;
			}
		}
		return -1;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
