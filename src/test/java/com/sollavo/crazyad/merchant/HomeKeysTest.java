/*
 * Checks the home screen's back-key sequence and two loading dialogs under Robolectric. The back
 * test drives HomeActivity through back, a full down-and-up press followed by a looper run, and
 * reads the menu state and toasts; the final press is wrapped in Host.trapExit to catch
 * System.exit. The dialog test shows and dismisses each dialog, finds it through ShadowDialog and
 * reads its text.
 */
package com.sollavo.crazyad.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.sl.project.midas.pages.home.HomeActivity;
import com.sl.project.midas.views.LoadingDialog;
import com.sl.project.midas.views.OriginLoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** The home screen's back keys; the loading dialogs on a screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeKeysTest {

	@Test
	public void backOpensTheMenuThenTwoBacksWithinTwoSecondsCloseTheApp() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View menu = home.getSlidingMenu().getMenu();
		assertFalse(home.getSlidingMenu().isMenuShowing());

		back(home);
		assertTrue(home.getSlidingMenu().isMenuShowing());
		assertEquals(View.VISIBLE, menu.getVisibility());
		// The first back only opens the menu: no toast has been shown yet.
		assertNull(ShadowToast.getTextOfLatestToast());

		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// more than two seconds later (the app reads the wall clock), a back only warns again
		Thread.sleep(2100);
		back(home);
		// Two toasts, one for each warning; a press older than two seconds does not count toward
		// exiting.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());

		// a second back within two seconds ends the app: System.exit(0), trapped here
		assertEquals("exit 0", Host.trapExit(() -> back(home)));
		assertTrue(home.isFinishing());
	}

	@Test
	public void loadingDialogsShowOnAScreen() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		LoadingDialog.getInstince(home).show();
		// getLatestDialog returns the dialog shown last, here the one LoadingDialog just showed.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertTrue(loading.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals("加载中…", textIn(loading.getWindow().getDecorView()));
		LoadingDialog.getInstince(home).dismiss();
		assertFalse(loading.isShowing());

		OriginLoadingDialog.getInstince().show(home);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("加载中…", shadowOf(progress).getMessage().toString());
		OriginLoadingDialog.getInstince().dismiss();
		assertFalse(progress.isShowing());
	}

	/** The text of the first TextView in the view tree. */
	private static String textIn(View view) {
		// Depth-first, preorder search: a view is checked before its children, and children in
		// index order, so the first TextView met wins; returns null when the tree holds none.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		// The instanceof test in the condition ends the loop at once for a non-group view.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = textIn(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	private static void back(HomeActivity home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs the work the key events posted, such as toasts, before the caller asserts.
		ShadowLooper.idleMainLooper();
	}
}
