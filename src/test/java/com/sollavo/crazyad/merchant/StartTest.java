/*
 * Starts the home activity and checks three things: the Application is the ProjectApp singleton,
 * home is the first entry in its pushed-activity list, and the sliding menu fills with seven
 * entries.
 */
package com.sollavo.crazyad.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.ListView;
import android.widget.TextView;

import com.sl.project.midas.application.ProjectApp;
import com.sl.project.midas.pages.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as the manifest says, on the map screen with its sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheMapWithTheMenu() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The menu list is filled after setup, so a child count above zero means its rows are laid
		// out.
		Host.waitFor("menu entries", () -> ((ListView) home.findViewById(R.id.lv_sliding_menu)).getChildCount() > 0);

		assertSame(ProjectApp.getInstince(), RuntimeEnvironment.getApplication());
		assertEquals(home, ProjectApp.getInstince().getPushedActivity().get(0));
		assertEquals("抢单中...", ((TextView) home.findViewById(R.id.header_title)).getText().toString());
		assertEquals(7, ((ListView) home.findViewById(R.id.lv_sliding_menu)).getAdapter().getCount());
	}
}
