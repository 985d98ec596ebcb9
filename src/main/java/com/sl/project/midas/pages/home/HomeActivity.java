/*
 * Hosts the main screen: a map as the content, with a sliding menu behind it. onCreate calls init,
 * which styles the sliding menu, puts a MapFragment in the content frame and a SlidingMenuFragment
 * in the menu frame. It then starts a silent Umeng update check, registers Baidu push with the
 * api_key meta value, and starts IM when a user is logged in. switchContent later swaps the
 * content fragment and closes the menu. onActivityResult and onKeyUp react to the menu's results
 * and to key presses.
 */
package com.sl.project.midas.pages.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.example.sl_ad_vendors.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sl.project.midas.business.user.User;
import com.sl.project.midas.im.IMManager;
import com.sl.project.midas.pages.BaseFragmentActivity;
import com.sl.project.midas.pages.map.MapFragment;
import com.sl.project.midas.pages.slidingMenu.SlidingMenuFragment;
import com.sl.project.midas.utils.SDKUtils;
import com.umeng.update.UmengUpdateAgent;

public class HomeActivity extends BaseFragmentActivity {

	/**
	 * Time in ms of the last Back press that showed the exit prompt; starting at 0 means the first
	 * press always just prompts, since now minus 0 exceeds 2000.
	 */
	private long exitTime = 0;
	/**
	 * Fragment currently in the content frame; switchContent keeps this field in step with each
	 * replace transaction.
	 */
	private Fragment mContent;
	private SlidingMenuFragment mSlidingMenuFragment;
	private String mCurrentFragmentName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);

		// 友盟静默检查程序更新
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.silentUpdate(this);

		//注册百度push信息
		PushManager.startWork(getApplicationContext(),
				0,
				SDKUtils.getMetaValue(this, "api_key"));

		//初始化im
		if(User.getInstince().isLoginState()){
			// The login id is passed as both IM arguments; with no logged-in user IM setup is
			// skipped here, and LoginActivity performs it after a later login.
			String imid = User.getInstince().getUserLogin().id;
			IMManager.Initialization(this, imid, imid);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void init(Bundle savedInstanceState){
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow_slidingmenu);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(2);
		//show content
		setContentView(com.sollavo.crazyad.merchant.R.layout.content_frame);
		// On a new instance mContent is still null, so MapFragment becomes the initial content.
		if (mContent == null) {
			mContent = new MapFragment();
		}
		getSupportFragmentManager()
				.beginTransaction()
				.replace(com.sollavo.crazyad.merchant.R.id.content_frame, mContent)
				.commit();

		// set the Behind View
		setBehindContentView(com.sollavo.crazyad.merchant.R.layout.menu_frame);
		if (mSlidingMenuFragment == null) {
			mSlidingMenuFragment = new SlidingMenuFragment();
		}
		getSupportFragmentManager()
				.beginTransaction()
				.replace(com.sollavo.crazyad.merchant.R.id.menu_frame, mSlidingMenuFragment)
				.commit();
	}

	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(com.sollavo.crazyad.merchant.R.id.content_frame, fragment).commit();
		// Closing the menu after the swap brings the newly chosen content into view.
		getSlidingMenu().showContent();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A menu request answered with result code 1 means the avatar or name changed, so the
		// menu is refreshed.
		if (requestCode == SlidingMenuFragment.KEY_SLIDING_MENUE) {
			if (resultCode == 1) { // 头像或名字被改变更新UI
				mSlidingMenuFragment.updateNameAvatar();
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key release while the menu is hidden, Back included, opens the menu and consumes the
		// event, so the exit check below only runs with the menu open.
		if (!getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showMenu(true);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 两次返回键之间不超过2秒则退出程序
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(com.sollavo.crazyad.merchant.R.string.exit_confirm),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// finish only closes this activity; System.exit then ends the whole process.
				System.exit(0);
			}
			return true;
		}
		// With the menu open, keys other than Back get the default key-up handling.
		return super.onKeyUp(keyCode, event);
	}
}
