/*
 * Drives the home screen's sliding menu as a user would, logging in through the menu header and
 * checking what each menu entry shows or starts. Each test builds its own HomeActivity and stores
 * it in home. The helpers menu() and content() look up the fragments in the menu and content
 * frames on every call, so they follow whatever fragment an entry has switched in. Waits on server
 * answers go through Host.waitFor. tearDown uses loggedIn to undo a login and clears the update
 * listener the menu installs.
 */
package com.sollavo.crazyad.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sl.project.midas.business.user.User;
import com.sl.project.midas.pages.account.AccountFragment;
import com.sl.project.midas.pages.home.HomeActivity;
import com.sl.project.midas.pages.login.LoginActivity;
import com.sl.project.midas.pages.login.response.AppFirmLoginResponse;
import com.sl.project.midas.views.ScoreStar;
import com.umeng.fb.FeedbackActivity;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sliding menu of HomeActivity and what its entries open. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Set by each test before menu(), content() or tap() read it.
	 */
	private HomeActivity home;
	/**
	 * Set only by openAsCourier1, and only after the login screen has finished, so tearDown drops
	 * chat only when a login took place.
	 */
	private boolean loggedIn;

	@After
	public void tearDown() {
		// Tests that never log in skip dropChat and still log out.
		if (loggedIn) {
			Host.dropChat();
		}
		Host.logout();
		UmengUpdateAgent.setUpdateListener(null); // static: later screens must not get this menu's answer
	}

	@Test
	public void headerShowsCourierAndEntriesSwitchContent() {
		openAsCourier1();
		// The header star's score of 4 comes from courier1's record as loaded at login.
		ScoreStar star = (ScoreStar) menu().findViewById(R.id.star);
		assertEquals(View.VISIBLE, star.getVisibility());
		assertEquals(4, star.getScore());

		// Opens the menu without animation, so the check below shows that tapping an entry closes
		// it.
		home.getSlidingMenu().showMenu(false);
		tap(R.string.sliding_menu_all_order);
		Host.waitFor("all orders", () -> home.getString(R.string.sliding_menu_all_order).equals(text(content(), R.id.header_title)));
		assertFalse(home.getSlidingMenu().isMenuShowing());
		tap(R.string.sliding_menu_order);
		Host.waitFor("my orders", () -> home.getString(R.string.sliding_menu_order).equals(text(content(), R.id.header_title)));
		tap(R.string.sliding_menu_account);
		// The fragment type is waited on before the title is read, because the title is only
		// checked once AccountFragment holds content_frame.
		Host.waitFor("account", () -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AccountFragment);
		assertEquals(home.getString(R.string.sliding_menu_account), text(content(), R.id.header_title));
	}

	@Test
	public void accountShowsCourierAndWithdrawalLowersBalance() {
		openAsCourier1();
		// Keeps a reference to the login record loaded at login; the wait below compares identity,
		// so it passes once the account page has stored a new record.
		AppFirmLoginResponse.UserLogin cached = User.getInstince().getUserLogin();
		tap(R.string.sliding_menu_account);
		Host.waitFor("courier's detail", () -> User.getInstince().getUserLogin() != cached);
		// Read after the reload, so the later withdrawal checks use the balance the server holds
		// now.
		double balance = User.getInstince().getUserLogin().balance;
		assertEquals("张伟", text(content(), R.id.name));
		assertEquals("账号：courier1", text(content(), R.id.account));
		assertEquals("快递公司：顺丰速运", text(content(), R.id.company));
		assertEquals(home.getString(R.string.courier_balance, balance), text(content(), R.id.balance));

		// The click shows a dialog, which getLatestDialog returns and which every withdraw call
		// below reuses.
		content().findViewById(R.id.btn_snatch).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		withdraw(dialog, "."); // the amount filter lets a lone point through
		assertEquals("请输入转账金额", ShadowToast.getTextOfLatestToast());
		// The invalid amounts come first and each leaves the dialog open. Each check reads the
		// latest toast, so the order matters.
		withdraw(dialog, "3");
		assertEquals("单次提现金额需大于5元", ShadowToast.getTextOfLatestToast());
		// The cast truncates, and +1 puts the amount above the balance. For example, a balance of
		// 57.5 gives "58".
		withdraw(dialog, String.valueOf((int) balance + 1));
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		withdraw(dialog, "10");
		Host.waitFor("withdrawal", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful submit closes the dialog.
		assertFalse(dialog.isShowing());

		// read back through the account page's next request
		tap(R.string.sliding_menu_account);
		// The expected text uses the same format as the page. For example, a balance of 57.5 is
		// expected to show as the format applied to 47.5.
		Host.waitFor("lowered balance",
				() -> home.getString(R.string.courier_balance, balance - 10).equals(text(content(), R.id.balance)));
	}

	@Test
	public void checkUpdateSaysLatest() {
		// Built without a login, because the update check and feedback entries need none.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		tap(R.string.sliding_menu_check_update);
		Host.waitFor("update answer", () -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackOpensFeedbackScreen() {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		tap(R.string.sliding_menu_feedback);
		// Feedback is started with a plain startActivity, so getNextStartedActivity finds it.
		assertEquals(FeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutReturnsHeaderToLoggedOutLook() {
		openAsCourier1();
		tap(R.string.sliding_menu_logout);
		// Logout asks for confirmation, and only the confirm button completes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

		assertFalse(User.getInstince().isLoginState());
		assertEquals(home.getString(R.string.login_plz), text(menu(), R.id.name));
		assertEquals(View.GONE, menu().findViewById(R.id.star).getVisibility());
	}

	/** Opens the home screen and logs in as courier1 from the menu header, as a user does. */
	private void openAsCourier1() {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// While logged out, tapping the header starts LoginActivity for a result. That request is
		// then played through by hand.
		menu().findViewById(R.id.lly_header).performClick();
		IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		// The login screen is built from the very intent home sent, so it sees the same extras.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
		((EditText) login.findViewById(R.id.et_login_email)).setText("courier1");
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// The login screen finishing is taken as the sign that its result code and intent are set.
		Host.waitFor("login", login::isFinishing);
		// Set before the result is handed back, so tearDown still drops chat if a later assertion
		// fails.
		loggedIn = true;
		// Hands the login screen's result to home, which is what refreshes the header name checked
		// next.
		shadowOf(home).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("张伟", text(menu(), R.id.name));
	}

	private void tap(int entry) {
		ListView list = (ListView) menu().findViewById(R.id.lv_sliding_menu);
		// The list adapter fills in rows after setup, so the search waits until at least one row
		// is laid out.
		Host.waitFor("menu rows", () -> list.getChildCount() > 0);
		String name = home.getString(entry);
		// Entries are matched by their label rather than by position. Only laid-out child rows are
		// searched, and a missing label fails the test.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(text(row, R.id.tv_item_name))) {
				list.performItemClick(row, i, 0);
				return;
			}
		}
		throw new AssertionError("no menu entry " + name);
	}

	/**
	 * Sets the amount and the account field and submits. Each call overwrites both fields of the
	 * same dialog.
	 */
	private static void withdraw(Dialog dialog, String amount) {
		((EditText) dialog.findViewById(R.id.et_transfer_amount)).setText(amount);
		((EditText) dialog.findViewById(R.id.alipay)).setText("courier1@alipay.example");
		dialog.findViewById(R.id.bt_transfer_submit).performClick();
	}

	private View menu() {
		// Looks up the menu fragment on each call, so it is never stale.
		return home.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
	}

	private View content() {
		// Returns the view of whichever fragment currently holds content_frame, which changes
		// after each entry tap.
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
