/*
 * Checks two things against the server replacement. First, a Baidu push message for an order opens
 * the snatch dialog over the map, and snatching the order assigns it to the courier. Second,
 * HomeActivity binds push and reports the push ids to the server. The snatch test reads its
 * results three ways: dialog texts, toasts, map pins, and the server's order record fetched with
 * Host.post. The binding test clears the ids on the device and on the server first, so any ids
 * found afterwards were written by HomeActivity.
 */
package com.sollavo.crazyad.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.sl.project.midas.common.constant.url.UrlConstant;
import com.sl.project.midas.pages.home.HomeActivity;
import com.sl.project.midas.pages.login.response.AppFirmLoginResponse;
import com.sl.project.midas.pages.order.response.APPfindServeListResponse.Datum;
import com.sl.project.midas.pages.order.response.ServeFindServeInfoByIdResponse;
import com.sl.project.midas.utils.SerializeUtils;
import com.sl.project.midas.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** A pushed order opens the snatch dialog on the map; the push binding reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The push payload for order 3001, as delivered to HomeActivity. Its content and address
	 * fields are what the dialog shows, and its orderId is what the snatch sends.
	 */
	private static final String PUSH_3001 = "{\"content\":\"文件一份，约0.5公斤，寄往北京\",\"mdn\":\"13923456701\","
			+ "\"address\":\"深圳市南山区科技园科苑路15号\",\"type\":\"1\",\"orderId\":\"3001\"}";

	@After
	public void tearDown() {
		// Both tests log in, so chat is dropped unconditionally.
		Host.dropChat();
		Host.logout();
	}

	@Test
	public void pushedOrderOpensSnatchDialogWhoseSnatchTakesIt() {
		Host.login("courier2", "123456");
		// the new-order sound (the host's media part)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.msg_received),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		BaiduMap map = ((MapView) home.findViewById(R.id.baidu_mapView)).getMap();
		// Waits until order 3007, one of courier2's own, is pinned, so the map has loaded before
		// the push. A pin for 3001 later can then only come from the snatch.
		Host.waitFor("the courier's own pins", () -> pinned(map, 3007));

		PushManager.deliverMessage(home, PUSH_3001, null);
		// Runs the main looper so the dialog the push posts is actually shown.
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("文件一份，约0.5公斤，寄往北京", text(dialog, R.id.content));
		assertEquals("地址： 深圳市南山区科技园科苑路15号", text(dialog, R.id.address));
		assertEquals("抢单", text(dialog, R.id.snatch));
		// the countdown starts at 60 seconds and ticks down each second
		String start = text(dialog, R.id.cancel);
		// The countdown may already have ticked once, so both 60 and 59 are accepted.
		assertTrue(start, start.matches("忽略（ (60|59)秒）"));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Advancing the clock 3 seconds lowers the count by 3. For example, a start of 60 gives
		// digits "60", and the expected text then shows 57.
		assertEquals("忽略（ " + (Integer.parseInt(start.replaceAll("\\D", "")) - 3) + "秒）", text(dialog, R.id.cancel));

		dialog.findViewById(R.id.snatch).performClick();
		Host.waitFor("snatch", () -> !dialog.isShowing());
		assertEquals("恭喜抢单成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(pinned(map, 3001));
		ServeFindServeInfoByIdResponse order = SerializeUtils.fromJson(
				Host.post(UrlConstant.URL_SERVER_FINDSERVERINFOBYID, "orderId", "3001"), ServeFindServeInfoByIdResponse.class);
		// Status 1 and expressId 10002, courier2's id, show that the snatch was recorded on the
		// server for this courier.
		assertEquals(1, order.data.status);
		assertEquals("10002", order.data.expressId);

		// the same order pushed again: its snatch is refused, the dialog stays until ignored
		PushManager.deliverMessage(home, PUSH_3001, null);
		// Same order again. Because 3001 is now taken, the snatch is refused and the dialog stays
		// open until cancel is pressed.
		ShadowLooper.idleMainLooper();
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.snatch).performClick();
		Host.waitFor("refusal", () -> "亲，手速太慢，已经被别人抢走了".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(again.isShowing());
		again.findViewById(R.id.cancel).performClick();
		assertFalse(again.isShowing());
	}

	@Test
	public void homeBindsPushAndSendsTheIdsToTheServer() {
		Host.login("courier2", "123456");
		// neither the device nor the server holds push ids yet
		SpUtils.putPushUserID("");
		SpUtils.putPushChannelID("");
		// Clears the ids on the server too and sets deviceType to 0, so the value 3 checked later
		// must have come from HomeActivity.
		Host.post(UrlConstant.URL_COURIER_UPDATE, "id", "10002", "bdUserId", "", "bdChnId", "", "deviceType", "0");

		// Setting up the activity triggers the push binding that stores both ids on the device.
		Robolectric.buildActivity(HomeActivity.class).setup();
		String userId = SpUtils.getPushUserID();
		String channelId = SpUtils.getPushChannelID();
		assertFalse(userId.isEmpty());
		assertFalse(channelId.isEmpty());
		// The ids are captured before the wait, so the server must end up with the same values the
		// device stored.
		Host.waitFor("ids on the server", () -> userId.equals(courier2().bdUserId));
		assertEquals(channelId, courier2().bdChnId);
		assertEquals(3, courier2().deviceType);
	}

	/** Courier2 as the server holds it. */
	private static AppFirmLoginResponse.UserLogin courier2() {
		// Fetches courier2's record by its id, 10002, from the server.
		AppFirmLoginResponse r = SerializeUtils.fromJson(Host.post(UrlConstant.URL_COURIER_INFO, "expressId", "10002"), AppFirmLoginResponse.class);
		return r.data;
	}

	private static boolean pinned(BaiduMap map, int orderId) {
		// Reads the "datum" extra of each overlay on the map to find a marker for the given order
		// id.
		for (Overlay o : map.getOverlays()) {
			if (((Datum) ((Marker) o).getExtraInfo().getSerializable("datum")).id == orderId) {
				return true;
			}
		}
		return false;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
