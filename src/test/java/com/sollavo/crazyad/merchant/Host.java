package com.sollavo.crazyad.merchant;

import android.app.Activity;
import android.widget.EditText;

import com.sl.project.midas.business.user.User;
import com.sl.project.midas.pages.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The host's part shared by the tests: waiting on the main looper, and logging in as a user would. */
public final class Host {

	private Host() {
	}

	/** Runs the main looper until the condition holds (answers of the stubs come from other threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in through LoginActivity's form against the server replacement. */
	public static void login(String account, String pwd) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_email)).setText(account);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		waitFor("login", () -> User.getInstince().isLoginState());
	}

	/** Undoes what a test left in the app's static state. */
	public static void logout() {
		User.getInstince().clear();
	}
}
