package com.sl.project.midas.pages;

import android.app.Activity;
import android.os.Bundle;

import com.sl.project.midas.application.ProjectApp;
import com.sollavo.crazyad.merchant.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the plain (non-fragment) activities, doing what BaseFragmentActivity does: it is kept
 * on the application's activity stack from onCreate to onDestroy and reports resume and pause to
 * the analytics agent.
 */
public class BaseActivity extends Activity {

	protected ProjectApp mApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Activity_AppTheme);
		super.onCreate(savedInstanceState);

		mApp = (ProjectApp) getApplication();
		mApp.pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApp.popActivity(this);
	}
}
