package com.sl.project.midas.pages;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.sl.project.midas.pages.home.HomeActivity;

/**
 * Base of the app's fragments. They live in a BaseFragmentActivity, which is kept in
 * parentActivity from onAttach on.
 */
public class FragmentBase extends Fragment {

	protected BaseFragmentActivity parentActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = (BaseFragmentActivity) activity;
	}

	public BaseFragmentActivity getBaseActivity() {
		return parentActivity;
	}

	public void executeRequest(Request<?> request) {
		parentActivity.executeRequest(request);
	}

	/** 切换主界面内容，只在HomeActivity中使用 */
	public void switchFragment(Fragment fragment) {
		((HomeActivity) parentActivity).switchContent(fragment);
	}
}
