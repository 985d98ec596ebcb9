package com.sollavo.crazyad.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sl.project.midas.business.BusniessHelper;
import com.sl.project.midas.pages.home.HomeActivity;
import com.sl.project.midas.pages.map.OrderUtil;
import com.sl.project.midas.pages.order.AllPushedOrderActivity;
import com.sl.project.midas.pages.order.SnatchOrderActivity;
import com.sl.project.midas.pages.order.response.APPfindServeListResponse.Datum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The order lists (all orders, my orders, the pushed-order screen) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

	private boolean loggedIn;

	@After
	public void tearDown() {
		if (loggedIn) {
			Host.dropChat();
		}
		Host.logout();
	}

	/** All orders from the menu: newest first, 30 then 4 on pull up, then no_more_data; a tap opens the detail whose snatch result updates the row; my orders lists the order in service. */
	@Test
	public void menuListsTheCouriersOrdersPageByPage() {
		loggedIn = true;
		Host.login("courier1", "123456");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PullToRefreshListView list = openFromMenu(home, 1);
		Host.waitFor("first page", () -> rows(list) == 30);

		assertEquals("全部订单", ((TextView) home.findViewById(R.id.header_title)).getText().toString());
		assertEquals(3003, order(list, 0).id);
		assertEquals("手机一部，约0.3公斤，寄往上海", rowText(list, 0, R.id.content));
		assertEquals("地址：深圳市南山区海岸城购物中心东座", rowText(list, 0, R.id.address));
		assertEquals("电话：13923456703", rowText(list, 0, R.id.phone));
		assertEquals("待确认", rowText(list, 0, R.id.status));
		assertEquals("服务中", rowText(list, 2, R.id.status));
		assertEquals("已完成", rowText(list, 3, R.id.status));

		pull(list, true);
		Host.waitFor("second page", () -> rows(list) == 34);
		assertEquals(3130, order(list, 33).id);
		pull(list, true);
		Host.waitFor("no more data", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(34, rows(list));

		// a tap opens the detail; its snatch result (fed back here) updates the row
		ListView lv = list.getRefreshableView();
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(SnatchOrderActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3003, ((Datum) detail.getSerializableExtra("order")).id);
		assertEquals(0, detail.getIntExtra("index", -1));
		shadowOf(home).receiveResult(detail, SnatchOrderActivity.RES_CODE_SNATCH_ORDER_SUCCESS,
				new Intent().putExtra("index", 0).putExtra("status", BusniessHelper.CONST_ORDER_STATUS_TRADING));
		ShadowLooper.idleMainLooper();
		assertEquals("服务中", rowText(list, 0, R.id.status));

		PullToRefreshListView mine = openFromMenu(home, 2);
		Host.waitFor("my orders", () -> rows(mine) == 1);
		assertEquals("我的订单", ((TextView) home.findViewById(R.id.header_title)).getText().toString());
		assertEquals(3005, order(mine, 0).id);
		assertEquals("服务中", rowText(mine, 0, R.id.status));
	}

	/** The map's right button opens the pushed-order screen, which lists the courier's orders and closes on back. */
	@Test
	public void mapRightButtonOpensThePushedOrders() {
		loggedIn = true;
		Host.login("courier1", "123456");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.right_btn).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(AllPushedOrderActivity.class.getName(), started.getComponent().getClassName());

		AllPushedOrderActivity pushed = Robolectric.buildActivity(AllPushedOrderActivity.class, started).setup().get();
		PullToRefreshListView list = pushed.findViewById(R.id.lv_order);
		Host.waitFor("pushed orders", () -> rows(list) == 30);
		assertEquals("全部订单", ((TextView) pushed.findViewById(R.id.header_title)).getText().toString());
		assertEquals("手机一部，约0.3公斤，寄往上海", rowText(list, 0, R.id.content));
		pushed.findViewById(R.id.left_btn).performClick();
		assertTrue(pushed.isFinishing());
	}

	/** A courier with no order in service: my orders shows no_data_order and the empty view, again after pull down. */
	@Test
	public void myOrdersOfACourierWithoutOrdersInService() {
		loggedIn = true;
		Host.login("courier3", "123456");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		PullToRefreshListView list = openFromMenu(home, 2);
		Host.waitFor("no data", () -> "暂无订单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_empty).getVisibility());

		ShadowToast.reset();
		pull(list, false);
		Host.waitFor("no data again", () -> "暂无订单".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The state text of each status and type; OrderUtil (the map's pins) gets the courier's new and in-service orders, one reply per status. */
	@Test
	public void orderStatesAndUncompletedOrders() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("待确认", BusniessHelper.setOrderState(ctx, 0, BusniessHelper.ORDER_TYPE_RESERVE));
		assertEquals("待抢单", BusniessHelper.setOrderState(ctx, 0, BusniessHelper.ORDER_TYPE_SNATCH));
		assertEquals("服务中", BusniessHelper.setOrderState(ctx, 1, BusniessHelper.ORDER_TYPE_SNATCH));
		assertEquals("已完成", BusniessHelper.setOrderState(ctx, 2, BusniessHelper.ORDER_TYPE_RESERVE));
		assertEquals("已完成", BusniessHelper.setOrderState(ctx, 9, BusniessHelper.ORDER_TYPE_RESERVE));

		List<List<Integer>> replies = new ArrayList<List<Integer>>();
		new OrderUtil().requestUnCompletedOrders(ctx, "10001", orders -> {
			List<Integer> ids = new ArrayList<Integer>();
			for (Datum d : orders) {
				ids.add(d.id);
			}
			replies.add(ids);
		});
		Host.waitFor("both replies", () -> replies.size() == 2);
		assertTrue(replies.contains(List.of(3003, 3004)));
		assertTrue(replies.contains(List.of(3005)));
	}

	/** Taps the menu entry at position (1 all orders, 2 my orders) and gives the order list shown. */
	private static PullToRefreshListView openFromMenu(HomeActivity home, int position) {
		ListView menu = home.findViewById(R.id.lv_sliding_menu);
		Host.waitFor("menu entries", () -> menu.getChildCount() > position);
		menu.performItemClick(menu.getChildAt(position), position, position);
		ShadowLooper.idleMainLooper();
		return home.findViewById(R.id.lv_order);
	}

	private static int rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static Datum order(PullToRefreshListView list, int index) {
		ListView lv = list.getRefreshableView();
		return (Datum) lv.getItemAtPosition(lv.getHeaderViewsCount() + index);
	}

	/** The text a row shows (the row as the list draws it). */
	private static String rowText(PullToRefreshListView list, int index, int id) {
		ListView lv = list.getRefreshableView();
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + index, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The user's drag: from the end of the list upwards (pull up) or from its start downwards (pull down). */
	private static void pull(PullToRefreshListView list, boolean up) {
		ListView lv = list.getRefreshableView();
		// first scroll to the end, as the user does before pulling up
		for (int i = 0; i < 50 && up && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			lv.scrollListBy(lv.getHeight() / 2);
			ShadowLooper.idleMainLooper();
		}
		float x = list.getWidth() / 2f, h = list.getHeight();
		float from = up ? h * 0.9f : h * 0.1f, step = (up ? -h : h) * 0.08f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x, from + 10 * step, 0));
		ShadowLooper.idleMainLooper();
	}
}
