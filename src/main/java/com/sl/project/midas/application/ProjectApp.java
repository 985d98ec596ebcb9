/*
 * Application object that stores itself in a static field for getInstince, then sets up the crash
 * handler, the shared Volley queue through RequestManager.init, and the Baidu map SDK. It also
 * keeps a list of open activities in opening order, which BaseActivity adds to in onCreate and
 * removes from in onDestroy; getPushedActivity hands out a copy of it.
 */
package com.sl.project.midas.application;

import android.app.Activity;
import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.sl.project.midas.dataAccess.RequestManager;
import com.sollavo.crazyad.bugreport.CrashHandler;

import java.util.ArrayList;
import java.util.List;

public class ProjectApp extends Application {

	/**
	 * Set in onCreate; getInstince returns null until the application object has been created.
	 */
	private static ProjectApp sInstince;

	/** 定位得到的当前城市（不带“市”） */
	public static String sMyLocationCity;

	/** 已打开的界面，按打开顺序 */
	private List<Activity> mActivityStack = new ArrayList<Activity>();

	public static ProjectApp getInstince() {
		return sInstince;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the initialisations below, so anything they run already finds getInstince
		// non-null.
		sInstince = this;

		CrashHandler.getInstance().init(this);
		// Must run before any RequestManager.addRequest, which enqueues on the queue created here.
		RequestManager.init(this);
		// 百度地图SDK需在使用地图控件前初始化
		SDKInitializer.initialize(this);
	}

	public void pushActivity(Activity activity) {
		mActivityStack.add(activity);
	}

	public void popActivity(Activity activity) {
		// remove(Object) takes out the first entry equal to the activity; an activity that was
		// never pushed leaves the list unchanged.
		mActivityStack.remove(activity);
	}

	/**
	 * Returns a copy, so callers may finish activities while walking it.
	 */
	public List<Activity> getPushedActivity() {
		return new ArrayList<Activity>(mActivityStack);
	}
}
