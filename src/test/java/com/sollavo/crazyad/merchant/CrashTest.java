/*
 * Drives a crash end to end: an exception thrown on the main looper while a login screen is open
 * goes to the default uncaught-exception handler. That handler must end the process, start the bug
 * report screen with the crash text and a file path, and finish only the crashing screen. The
 * report intent is then used to open the bug report screen, whose views must show that same text
 * and path.
 */
package com.sollavo.crazyad.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sl.project.midas.pages.home.HomeActivity;
import com.sl.project.midas.pages.login.LoginActivity;
import com.sollavo.crazyad.bugreport.BugReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A crash in a screen goes through the CrashHandler that ProjectApp installs. */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {

	@Test
	public void crashIsSavedAndShownInBugReport() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn).post(() -> {
			throw new IllegalStateException("登录页崩溃");
		});
		RuntimeException crash = null;
		try {
			// Robolectric rethrows the posted runnable's exception out of idling, so the catch
			// keeps it to replay through the handler.
			ShadowLooper.idleMainLooper();
		} catch (IllegalStateException e) {
			crash = e;
		}
		// the runtime's part: what the main thread does not catch goes to the default handler, then exit
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread main = Looper.getMainLooper().getThread();
		// A copy the lambda can capture, since crash is reassigned and so is not effectively
		// final.
		RuntimeException uncaught = crash;
		// trapExit throws AssertionError if the handler returns without calling System.exit, so
		// this line also asserts that the app exits.
		Host.trapExit(() -> handler.uncaughtException(main, uncaught));

		Intent report = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(BugReportActivity.class.getName(), report.getComponent().getClassName());
		String info = report.getStringExtra("crash_info");
		String path = report.getStringExtra("path");
		assertTrue(info.contains("登录页崩溃"));
		assertEquals(info, new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		assertTrue(login.isFinishing());
		assertFalse(home.isFinishing());

		Activity screen = Robolectric.buildActivity(BugReportActivity.class, report).setup().get();
		assertEquals(info, ((TextView) screen.findViewById(R.id.info)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.tips)).getText().toString().endsWith(path));
	}
}
