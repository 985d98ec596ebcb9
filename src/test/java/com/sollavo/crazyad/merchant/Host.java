package com.sollavo.crazyad.merchant;

import android.app.Activity;
import android.widget.EditText;

import com.sl.project.midas.business.user.User;
import com.sl.project.midas.im.IMManager;
import com.sl.project.midas.im.util.XmppTool;
import com.sl.project.midas.pages.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.Arrays;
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
		// the chat login it starts ends before the courier opens the next screen
		waitForChatLogin();
	}

	/** Undoes what a test left in the app's static state. */
	public static void logout() {
		User.getInstince().clear();
	}

	/** Posts a form (key, value, key, value...) to the server replacement and returns its answer: reads back what it holds. */
	public static String post(String url, String... keyValues) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Each logged-in screen (LoginActivity, HomeActivity, SnatchOrderActivity...) asks IMManager for the chat login, which runs
	 * on a thread of its own on one shared connection. Waits until those threads have ended.
	 */
	public static void waitForChatLogin() {
		waitFor("chat login threads", () -> threadsRunning(IMManager.class) == 0);
	}

	/** How many threads have code of this class (or its inner classes) on their stack. */
	public static long threadsRunning(Class<?> c) {
		return Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(c.getName()))).count();
	}

	/** After a logged-in test: waits for the chat login, then drops the connection and IMManager, so that the next test starts without them. */
	public static void dropChat() {
		waitForChatLogin();
		XmppTool.getConnection().disconnect();
		IMManager.reset();
	}

	/** Runs a call that ends the app with System.exit, trapped only around it so that the test JVM goes on; returns "exit <status>". */
	public static String trapExit(Runnable call) {
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			call.run();
		} catch (SecurityException exit) {
			return exit.getMessage();
		} finally {
			System.setSecurityManager(previous);
		}
		throw new AssertionError("the app did not exit");
	}
}
