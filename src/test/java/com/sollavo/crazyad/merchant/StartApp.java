package com.sollavo.crazyad.merchant;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: Robolectric, the host here, plays Android's part and no more. It creates the
 * manifest's Application, starts the manifest's launcher activity, and prints the activity shown
 * and the texts on its screen ("[hidden]" marks texts of views not shown, such as the closed menu).
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(launcher, launch).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Application: " + app.getClass().getName());
		System.out.println("Activity shown: " + shown.getClass().getName());
		print(shown.getWindow().getDecorView(), false);
	}

	private static void print(View view, boolean hidden) {
		hidden |= view.getVisibility() != View.VISIBLE;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText() + (hidden ? "  [hidden]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), hidden);
			}
		}
	}
}
