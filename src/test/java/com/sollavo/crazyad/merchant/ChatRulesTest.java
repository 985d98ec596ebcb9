/*
 * Checks chat rules directly against the app's classes under Robolectric. It covers message ids
 * with and without a signed-in courier, numeric time order, time stamp labels and voice label
 * padding. It also covers the message DB's paging, read marking, duplicate ids, status updates and
 * deletes. tearDown logs out and closes the DB, so a test that signs in or writes messages leaves
 * nothing for the next one.
 */
package com.sollavo.crazyad.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sl.project.midas.business.user.User;
import com.sl.project.midas.im.dao.BaseDAO;
import com.sl.project.midas.im.dao.MsgDAO;
import com.sl.project.midas.im.model.Msg;
import com.sl.project.midas.im.util.AudioUtils;
import com.sl.project.midas.im.util.MsgComparator;
import com.sl.project.midas.im.util.MsgUtils;
import com.sl.project.midas.im.util.TimeUtils;
import com.sl.project.midas.pages.login.response.AppFirmLoginResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The rules the chat rests on: message ids and order, time and voice labels, the message DB's pages and unread counts. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		Host.logout();
		BaseDAO.closeDB();
	}

	@Test
	public void idsCarryTheCourierAndMessagesSortByTimeAsNumbers() {
		// With no one signed in, the courier part is empty, hence the double underscore.
		assertTrue(MsgUtils.genMsgId().matches("android__\\d+"));
		signIn();
		assertTrue(MsgUtils.genMsgId().matches("android_10001_\\d+"));

		List<Msg> msgs = Arrays.asList(msg("a", "20000", null), msg("b", "900", null), msg("c", "1000", null));
		Collections.sort(msgs, new MsgComparator()); // as text "1000" < "20000" < "900"
		assertEquals(Arrays.asList("b", "c", "a"), texts(msgs));
		// Equal times compare as 0, so neither message is put first.
		assertEquals(0, new MsgComparator().compare(msg("x", "5", null), msg("y", "5", null)));
	}

	@Test
	public void timeLabelsFollowTheGapToThePreviousMessageAndTheDay() {
		long now = System.currentTimeMillis();
		// A message 30 s after the previous one gets no label. One 30 s old with a 90 s gap gets
		// 刚刚 (just now). One 2 min old with no previous message gets HH:mm.
		assertEquals("", TimeUtils.getTimeStamp(str(now), str(now - 30000)));
		assertEquals("刚刚", TimeUtils.getTimeStamp(str(now - 30000), str(now - 120000)));
		assertEquals(date("HH:mm", now - 120000), TimeUtils.getTimeStamp(str(now - 120000), ""));
		long dayAgo = now - 24 * 3600000;
		Calendar today = Calendar.getInstance();
		// days are told apart by day of the year alone: on 1 January, 31 December is not yesterday
		String yesterday = today.get(Calendar.DAY_OF_YEAR) == 1 ? "yyyy/MM/dd HH:mm" : "昨天 HH:mm";
		assertEquals(date(yesterday, dayAgo), TimeUtils.getTimeStamp(str(dayAgo), null));
		long older = now - 3 * 24 * 3600000;
		// Three days back, the full date is shown even though the gap to the previous message is
		// only 10 minutes.
		assertEquals(date("yyyy/MM/dd HH:mm", older), TimeUtils.getTimeStamp(str(older), str(older - 600000)));
	}

	@Test
	public void voiceLabelsGrowWithTheLength() {
		// Under a second and non-numbers both give five spaces. Longer clips get wider padding on
		// each side: 7 spaces at 7.5 s and 20 at 45 s.
		assertEquals("     ", AudioUtils.durationToString("999"));
		assertEquals("     ", AudioUtils.durationToString("语音"));
		assertEquals("       7.5″       ", AudioUtils.durationToString("7500"));
		String twenty = "                    ";
		assertEquals(twenty + "45.0″" + twenty, AudioUtils.durationToString("45000"));
	}

	@Test
	public void pagesRunNewestFirstAndReadingOneMarksItRead() {
		signIn();
		for (int i = 0; i < 25; i++) {
			// Unread are messages 2, 3 and 22 to 24, five in all, spaced 1000 ms apart so their
			// order is fixed.
			boolean unread = i == 2 || i == 3 || i >= 22;
			MsgDAO.insertMsg(ctx, msg("消息" + i, String.valueOf(1000000 + i * 1000), unread ? "unread" : "read"));
		}
		// An unread message of order 3006 checks that counts and reads stay within their own
		// order.
		MsgDAO.insertMsg(ctx, new Msg("other", "3006", "IN", "别的订单", "9000000", "unread", "text", "", "false"));
		assertEquals(-1, MsgDAO.insertMsg(ctx, msg("消息0", "1000000", "read"))); // the same id again
		assertEquals(5, MsgDAO.getUnreadMsgNum(ctx, "3005"));

		List<String> newest = new ArrayList<>();
		for (int i = 15; i < 25; i++) {
			newest.add("消息" + i);
		}
		// Offset 0 is the newest end: the 10 newest come back oldest first, and reading them marks
		// 22 to 24 read, leaving 2 unread.
		assertEquals(newest, texts(MsgDAO.getMsgListWithfilterNum(ctx, "3005", 0, 10)));
		assertEquals(2, MsgDAO.getUnreadMsgNum(ctx, "3005"));
		assertEquals(1, MsgDAO.getUnreadMsgNum(ctx, "3006"));
		// Offset 20 with count 10 returns only the 5 that remain, and marks 2 and 3 read.
		assertEquals(Arrays.asList("消息0", "消息1", "消息2", "消息3", "消息4"),
				texts(MsgDAO.getMsgListWithfilterNum(ctx, "3005", 20, 10)));
		assertEquals(0, MsgDAO.getUnreadMsgNum(ctx, "3005"));
		assertTrue(MsgDAO.getMsgListWithfilterNum(ctx, "3005", 25, 10).isEmpty());

		// Ids equal the texts, so the update and the delete address messages 24 and 23.
		MsgDAO.updateMsgStatus(ctx, "消息24", "error");
		MsgDAO.deleteMsg(ctx, "消息23");
		List<Msg> last = MsgDAO.getMsgListWithfilterNum(ctx, "3005", 0, 2);
		assertEquals(Arrays.asList("消息22", "消息24"), texts(last));
		assertEquals("error", last.get(1).getStatus());
	}

	private static void signIn() {
		AppFirmLoginResponse.UserLogin courier = new AppFirmLoginResponse.UserLogin();
		courier.id = "10001";
		// Only the id is set; it becomes the courier part of message ids, as the second id check
		// shows.
		User.getInstince().setUserLogin(courier);
	}

	/** A message of order 3005 whose id is its text. */
	private static Msg msg(String text, String date, String status) {
		return new Msg(text, "3005", "IN", text, date, status, "text", "", "false");
	}

	private static List<String> texts(List<Msg> msgs) {
		List<String> texts = new ArrayList<>();
		for (Msg m : msgs) {
			texts.add(m.getMsg());
		}
		return texts;
	}

	private static String str(long millis) {
		return String.valueOf(millis);
	}

	private static String date(String pattern, long millis) {
		// Expected labels are built in the default time zone and locale.
		return new SimpleDateFormat(pattern).format(millis);
	}
}
