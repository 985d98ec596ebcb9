/*
 * Logs in through LoginActivity's form. Each case builds a fresh screen via submit and uses
 * Host.waitFor where the server's answer comes back on another thread.
 */
package com.sollavo.crazyad.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.sl.project.midas.business.user.User;
import com.sl.project.midas.pages.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in through LoginActivity's form against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void tearDown() {
		// The chat connection is dropped only when the test left a user logged in; logout runs in
		// every case so the next test starts logged out.
		if (User.getInstince().isLoginState()) {
			Host.dropChat();
		}
		Host.logout();
	}

	private static LoginActivity submit(String account, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_email)).setText(account);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void courierLogsIn() {
		LoginActivity login = submit("courier1", "123456");
		// The screen finishes once the server accepts the login, which needs the main looper run
		// repeatedly.
		Host.waitFor("login", login::isFinishing);

		assertEquals("10001", User.getInstince().getUserLogin().id);
		assertEquals("张伟", User.getInstince().getUserLogin().name);
		assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.KEY_LOGIN_SUCCESS, shadowOf(login).getResultCode());
	}

	@Test
	public void badInputShowsItsMessage() {
		LoginActivity login = submit("", "123456");
		// Empty fields are rejected during the click itself, so the toast is read with no wait.
		assertEquals(login.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
		submit("courier1", "");
		assertEquals(login.getString(R.string.pwd_invalid), ShadowToast.getTextOfLatestToast());

		LoginActivity wrong = submit("courier1", "654321");
		// A wrong password reaches the server, so its refusal toast is waited for; afterwards the
		// user stays logged out and the screen stays open.
		Host.waitFor("server's refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(User.getInstince().isLoginState());
		assertFalse(wrong.isFinishing());
	}
}
