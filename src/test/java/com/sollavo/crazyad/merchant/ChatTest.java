package com.sollavo.crazyad.merchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sl.project.midas.im.ChatActivity;
import com.sl.project.midas.im.Constants;
import com.sl.project.midas.im.IMManager;
import com.sl.project.midas.im.PicDetailActivity;
import com.sl.project.midas.im.dao.BaseDAO;
import com.sl.project.midas.im.dao.MsgDAO;
import com.sl.project.midas.im.model.Msg;
import com.sl.project.midas.im.util.UploadUtil;
import com.sl.project.midas.im.util.XmppTool;
import com.sl.project.midas.im.widget.ChatListView;
import com.sl.project.midas.pages.map.model.OrderMsg;
import com.sl.project.midas.pages.order.SnatchOrderActivity;
import com.sl.project.midas.views.HeaderBar;
import com.sl.project.midas.views.NumBubbleTextView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Chat and picture detail: courier1 (10001) chats about order 3005 (in service) with its customer
 * cust01, another program, played here by a second Smack connection to prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private XMPPConnection customer;
	/**
	 * Collects every Message packet sent to the customer. It is created before login so nothing
	 * delivered at login is missed, and it is read only through customerReceives.
	 */
	private PacketCollector customerInbox;
	/**
	 * The order screen's controller, kept so a test can pause and resume it around the chat.
	 */
	private ActivityController<SnatchOrderActivity> order;

	@Before
	public void setUp() throws Exception {
		Host.waitForChatLogin(); // of earlier tests
		dropChatSession();
		Host.login("courier1", "123456");
		// Ready only when the static connection is authenticated as 10001 and has chat listeners,
		// so the customer's messages have a handler before any test sends.
		Host.waitFor("chat login of 10001", () -> {
			XMPPConnection c = appConnection();
			return c != null && c.isAuthenticated() && c.getUser().startsWith("10001@")
					&& !c.getChatManager().getChatListeners().isEmpty();
		});
		customerOnline();
	}

	@After
	public void tearDown() throws Exception {
		// Null when setUp failed before customerOnline.
		if (customer != null) {
			customer.disconnect();
		}
		Host.logout();
		// Any chat login still running is awaited before the session is dropped and IMManager is
		// reset, so the next test starts from no connection.
		Host.waitForChatLogin();
		dropChatSession();
		IMManager.reset();
	}

	@Test
	public void textReachesTheCustomerAndTheReplyIsShownAndStored() throws Exception {
		ChatActivity chat = openChat();
		// The header reads chat with the order's customer name.
		assertEquals("和 王先生 聊天", ((TextView) chat.findViewById(R.id.header_title)).getText().toString());

		// Sent by the Enter key; the customer gets it with the order id as subject and text as
		// content_type.
		type(chat, "您好，我十分钟后到");
		Message got = customerReceives("您好，我十分钟后到");
		assertEquals("3005", got.getSubject());
		assertEquals("text", got.getProperty("content_type"));

		customerSends("好的，我在楼下等", "text");
		Host.waitFor("reply in the list", () -> row(chat, "好的，我在楼下等") != null);
		assertEquals("好的，我在楼下等", ((TextView) row(chat, "好的，我在楼下等").findViewById(R.id.formclient_row_msg)).getText().toString());
		List<String> stored = new ArrayList<>();
		// Both messages are stored under order 3005, oldest first, marked OUT and IN.
		for (Msg m : MsgDAO.getMsgListWithfilterNum(chat, "3005", 0, 10)) {
			stored.add(m.getType() + " " + m.getMsg());
		}
		assertEquals(Arrays.asList("OUT 您好，我十分钟后到", "IN 好的，我在楼下等"), stored);
	}

	@Test
	public void messageWhileTheChatIsClosedRaisesTheBubbleAndOlderOnesLoadTenAtATime() throws Exception {
		long hourAgo = System.currentTimeMillis() - 3600000;
		// 24 read messages one minute apart, alternating IN and OUT, the last one 37 minutes old,
		// so the new reply is the 25th and newest.
		for (int i = 0; i < 24; i++) { // earlier chat about the order, already read
			MsgDAO.insertMsg(RuntimeEnvironment.getApplication(), new Msg("old" + i, "3005", i % 2 == 0 ? "IN" : "OUT",
					"旧消息" + i, String.valueOf(hourAgo + i * 60000), "read", "text", "", "false"));
		}
		openOrder();
		NumBubbleTextView bubble = bubble(order.get());
		assertEquals(View.GONE, bubble.getVisibility());

		// With the order screen in front, the reply raises its unread bubble with the count 1,
		// read from the view's private text field.
		customerSends("到了吗？", "text");
		Host.waitFor("unread bubble", () -> bubble.getVisibility() == View.VISIBLE);
		assertEquals("1", field(bubble, "text"));

		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, clickChat());
		// The order is paused before the chat is set up, as when the chat screen covers it.
		order.pause();
		chat.setup();
		// The first page holds the 10 newest, with the new reply last. Each pull adds older ones:
		// 20, then the last 5 for 25. A further pull only shows the no-more toast.
		Host.waitFor("first page", () -> rows(chat.get()).size() == 10);
		assertEquals("到了吗？", rows(chat.get()).get(9).getMsg());
		pullDown(chat.get());
		Host.waitFor("second page", () -> rows(chat.get()).size() == 20);
		pullDown(chat.get());
		Host.waitFor("last page", () -> rows(chat.get()).size() == 25);
		assertEquals("旧消息0", rows(chat.get()).get(0).getMsg());
		pullDown(chat.get());
		Host.waitFor("nothing more", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));

		chat.get().onBackPressed();
		// After the chat has read the reply, resuming the order hides the bubble.
		chat.pause().stop().destroy();
		order.resume();
		assertEquals(View.GONE, bubble.getVisibility());
	}

	@Test
	public void textFailedWhileTheServerIsDownIsResentWhenItIsBack() throws Exception {
		ChatActivity chat = openChat();
		// The customer goes offline first, since stopping the server ends its connection;
		// customerOnline reconnects it after the restart.
		customer.disconnect();
		try {
			// The finally restarts the server even if a wait fails, so later tests find it
			// running.
			prosody("stop");
			Host.waitFor("chat connection lost", () -> !appConnection().isConnected());
			type(chat, "路上堵车，晚点到");
			// Sent while disconnected, the message shows its failure mark.
			Host.waitFor("failed mark", () -> row(chat, "路上堵车，晚点到") != null
					&& row(chat, "路上堵车，晚点到").findViewById(R.id.send_result).getVisibility() == View.VISIBLE);
		} finally {
			prosody("start");
		}
		customerOnline();

		// Long-pressing the bubble opens a popup whose resend button sends the message again.
		row(chat, "路上堵车，晚点到").findViewById(R.id.msg_container).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.resend).performClick();
		assertEquals("3005", customerReceives("路上堵车，晚点到").getSubject());
		Host.waitFor("sent mark", () -> row(chat, "路上堵车，晚点到").findViewById(R.id.progress).getVisibility() == View.GONE);
		assertEquals(View.GONE, row(chat, "路上堵车，晚点到").findViewById(R.id.send_result).getVisibility());
		// The resend reuses the row: the failure mark and spinner are gone, and the list still has
		// one message.
		assertEquals(1, rows(chat).size());
	}

	@Test
	public void heldVoiceAndGalleryPictureAreUploadedAndSentAsTheirUrls() throws Exception {
		ChatActivity chat = openChat();
		// Switches the input to voice mode; idling the main looper lets layout run before the
		// button is touched.
		chat.findViewById(R.id.chat_toggle).performClick(); // to voice input
		ShadowLooper.idleMainLooper(); // laid out
		View speak = chat.findViewById(R.id.speak_btn);
		// held near its top edge (the button's own coordinates) and let go there, without sliding up
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 2, 0));
		// These bytes overwrite the recording file, and the upload must carry them unchanged.
		byte[] voice = "#!AMR\n voice of the courier".getBytes("UTF-8");
		File[] recordings = new File(Constants.AUDIO_PATH).listFiles();
		// Sorted by name, the last file is taken as the recording this press just started.
		Arrays.sort(recordings);
		Files.write(recordings[recordings.length - 1].toPath(), voice); // the microphone's part
		Thread.sleep(1100); // held past the one second minimum
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 2, 0));
		// The customer gets the file server address of the uploaded clip, and fetching that
		// address returns the same bytes.
		Message audio = customerReceives(Constants.FILE_SERVER_ADDR + "/files/");
		assertEquals("audio", audio.getProperty("content_type"));
		assertArrayEquals(voice, get(audio.getBody()));
		assertTrue(new File(Constants.NO_MEDIA_FILE).isFile()); // the chat's files stay out of the gallery

		// the camera closed without a picture sends nothing
		chat.findViewById(R.id.more_options_camera).performClick();
		// A cancelled camera result adds no row; only the voice message is listed.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, rows(chat).size());

		File png = png(40, 30);
		chat.findViewById(R.id.chat_more).performClick();
		chat.findViewById(R.id.more_options_photo).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Picking a PNG from the gallery uploads it unchanged and sends its address as pic.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Message picture = customerReceives(Constants.FILE_SERVER_ADDR + "/files/");
		assertEquals("pic", picture.getProperty("content_type"));
		assertArrayEquals(Files.readAllBytes(png.toPath()), get(picture.getBody()));

		// the customer's voice that the file server no longer has: its spinner goes and the courier is told
		String lost = Constants.FILE_SERVER_ADDR + "/files/lost.amr";
		// Makes the shadow player fail with an IOException on this address, so tapping the voice
		// shows the failure toast and hides the spinner.
		ShadowMediaPlayer.addException(DataSource.toDataSource(lost), new IOException("404")); // the player's part
		customerSends(lost, "audio");
		Host.waitFor("voice in the list", () -> row(chat, lost) != null);
		row(chat, lost).findViewById(R.id.msg_container).performClick();
		Host.waitFor("playing failed", () -> "播放失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, row(chat, lost).findViewById(R.id.progress).getVisibility());
	}

	/** The order and its chat opened while the chat still logs in (a second, at least) share that one login. */
	@Test
	public void screensOpenedWhileTheChatLogsInStartOneLogin() throws Exception {
		// Starts from no connection and a fresh IMManager, so opening the order and then the chat
		// both meet a login in progress.
		dropChatSession();
		IMManager.reset();
		ChatActivity chat = openChat();
		// Host.threadsRunning must count only one running thread for IMManager, though two screens
		// were opened.
		assertEquals(1, Host.threadsRunning(IMManager.class));
		Host.waitForChatLogin();
		type(chat, "马上到");
		assertEquals("3005", customerReceives("马上到").getSubject());
	}

	@Test
	public void tappingTheCustomersPictureOpensItLoadedFromTheFileServer() throws Exception {
		ChatActivity chat = openChat();
		// the customer's app uploads its photo to the file server and sends its address
		String url = Constants.FILE_SERVER_ADDR + UploadUtil.postWithFiles(Constants.UPLOAD_FILE_URL,
				Collections.singletonMap("method", "upload"), Collections.singletonMap("file", png(48, 36))).trim();
		customerSends(url, "pic");
		Host.waitFor("picture in the list", () -> row(chat, url) != null);
		row(chat, url).findViewById(R.id.msg_container).performClick();

		// Tapping the picture starts PicDetailActivity with the URL as PIC_URL; building that
		// activity from the intent loads the picture.
		Intent detail = shadowOf(chat).getNextStartedActivity();
		assertEquals(url, detail.getStringExtra(PicDetailActivity.PIC_URL));
		ImageView pic = Robolectric.buildActivity(PicDetailActivity.class, detail).setup().get().findViewById(R.id.pic);
		// Waits for a bitmap with the uploaded 48x36 size, not a placeholder.
		Host.waitFor("picture shown", () -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 48);
		assertEquals(36, ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight());
	}

	/** Opens order 3005 as a pushed order opens it. */
	private void openOrder() {
		// Only the order id is set, as in a pushed order; the wait below covers the screen's
		// loading until its chat button shows.
		OrderMsg pushed = new OrderMsg();
		pushed.orderId = "3005";
		order = Robolectric.buildActivity(SnatchOrderActivity.class,
				new Intent().putExtra(SnatchOrderActivity.KEY_ORDER_MSG, pushed)).setup();
		View chatBtn = order.get().findViewById(R.id.right_btn);
		Host.waitFor("order 3005 with its chat button", () -> chatBtn.getVisibility() == View.VISIBLE);
	}

	/** Taps the order's chat button: the screen it starts. */
	private Intent clickChat() {
		order.get().findViewById(R.id.right_btn).performClick();
		return shadowOf(order.get()).getNextStartedActivity();
	}

	private ChatActivity openChat() {
		openOrder();
		return Robolectric.buildActivity(ChatActivity.class, clickChat()).setup().get();
	}

	private static NumBubbleTextView bubble(SnatchOrderActivity o) {
		HeaderBar header = o.findViewById(R.id.header_bar);
		// Takes the header bar's last child as the bubble.
		return (NumBubbleTextView) header.getChildAt(header.getChildCount() - 1);
	}

	private static void type(ChatActivity chat, String text) {
		EditText input = chat.findViewById(R.id.formclient_text);
		input.setText(text);
		// Both the down and the up of Enter are dispatched, as a real key press gives.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** Scrolls the chat to its top, then pulls it down with a finger. */
	private static void pullDown(ChatActivity chat) {
		list(chat).setSelection(0);
		Host.waitFor("top of the chat", () -> list(chat).getFirstVisiblePosition() <= 1); // 0 is the pull header
		View v = chat.findViewById(R.id.formclient_listview);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// 40 moves of 20 pixels drag the finger from y 10 to 810, 800 pixels down.
		for (int y = 30; y <= 810; y += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 810, 0));
	}

	private static ListView list(ChatActivity chat) {
		return ((ChatListView) chat.findViewById(R.id.formclient_listview)).getRefreshableView();
	}

	/** The messages in the chat list, oldest first. */
	private static List<Msg> rows(ChatActivity chat) {
		List<Msg> rows = new ArrayList<>();
		// Skips adapter items that are not messages.
		for (int i = 0; i < list(chat).getAdapter().getCount(); i++) {
			if (list(chat).getAdapter().getItem(i) instanceof Msg) {
				rows.add((Msg) list(chat).getAdapter().getItem(i));
			}
		}
		return rows;
	}

	/** The row on screen of the message with this text or address, or null. */
	private static View row(ChatActivity chat, String msg) {
		// Looks only at rows currently laid out, so an off-screen message gives null; each
		// bubble's tag holds its Msg.
		for (int i = 0; i < list(chat).getChildCount(); i++) {
			View bubble = list(chat).getChildAt(i).findViewById(R.id.msg_container);
			if (bubble != null && msg.equals(((Msg) bubble.getTag()).getMsg())) {
				return list(chat).getChildAt(i);
			}
		}
		return null;
	}

	private void customerOnline() throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", Integer.getInteger("merchant.xmpp.port"),
				"localhost");
		// A plain connection to the local server, without TLS.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		customer = new XMPPConnection(config);
		customer.connect();
		try {
			// Registers the customer; an XMPPException, as when the account already exists, is
			// ignored.
			customer.getAccountManager().createAccount("cust01", "cust01");
		} catch (XMPPException alreadyThere) {
		}
		customerInbox = customer.createPacketCollector(new PacketTypeFilter(Message.class));
		customer.login("cust01", "cust01");
	}

	private void customerSends(String body, String contentType) throws XMPPException {
		Message m = new Message();
		m.setBody(body);
		m.setSubject("3005");
		m.setProperty("content_type", contentType);
		// Sent to 10001@localhost with the order id as subject and the content type as a property,
		// as the app's own messages carry them.
		customer.getChatManager().createChat("10001@localhost", null).sendMessage(m);
	}

	private Message customerReceives(String bodyStart) {
		Message[] got = new Message[1];
		Host.waitFor("customer gets " + bodyStart, () -> {
			// Polls until a message whose body starts with bodyStart arrives; other messages taken
			// from the inbox are dropped. The one-slot array lets the lambda set the result.
			for (Packet p; got[0] == null && (p = customerInbox.pollResult()) != null; ) {
				String body = ((Message) p).getBody();
				got[0] = body != null && body.startsWith(bodyStart) ? (Message) p : null;
			}
			return got[0] != null;
		});
		return got[0];
	}

	/** Stops or starts prosody alone on the app's port, in the stubs dir this run's stubs.sh got from the environment. */
	private static void prosody(String action) throws Exception {
		ProcessBuilder stubs = new ProcessBuilder("bash", "stubs/stubs.sh", action, "xmpp").inheritIO();
		// inheritIO shows the script's output in the test's output, and the script must exit with
		// 0.
		stubs.environment().put("STUB_XMPP_PORT", System.getProperty("merchant.xmpp.port"));
		assertEquals(0, stubs.start().waitFor());
	}

	private static File png(int width, int height) throws Exception {
		File f = File.createTempFile("pic", ".png");
		f.deleteOnExit();
		// A new BufferedImage is all black; it is written as a PNG to a temp file removed at exit.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static Object field(Object o, String name) throws ReflectiveOperationException {
		// A Class argument reads a static field. Only fields declared on the exact class are
		// found, not inherited ones.
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o instanceof Class ? null : o);
	}

	/** The app's chat connection as it is, without connecting it as XmppTool.getConnection would. */
	private static XMPPConnection appConnection() {
		try {
			return (XMPPConnection) field(XmppTool.class, "con");
		} catch (ReflectiveOperationException e) {
			// Rethrown unchecked so wait conditions can call this.
			throw new AssertionError(e);
		}
	}

	/** As a new process: no chat connection (with the chat listeners of earlier logins) and no open message DB. */
	private static void dropChatSession() throws Exception {
		if (appConnection() != null) {
			appConnection().disconnect();
		}
		Field con = XmppTool.class.getDeclaredField("con");
		con.setAccessible(true);
		// Nulls the static field after disconnecting, then closes the message DB.
		con.set(null, null);
		BaseDAO.closeDB();
	}
}
