/*
 * Handles uncaught exceptions for the whole process once init has run, keeping the previous
 * default handler. In publish mode it only clears the app's notifications. Otherwise it builds a
 * text report of app, device and stack details, writes it under external storage and starts
 * BugReportActivity with the report and its file path. In both cases it then finishes each tracked
 * activity except HomeActivity and ends the process.
 */
package com.sollavo.crazyad.bugreport;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.sollavo.crazyad.Config;
import com.sl.project.midas.application.ProjectApp;
import com.sl.project.midas.pages.home.HomeActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public final static String DIR_CRAZYAD = "sollavo";
	public final static String DIR_BUG_REPORT = "bugreport";
	public static final String CRASH_DATA_FORMAT = "yyyy-MM-dd-HH-mm-ss";

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Created eagerly, so getInstance never returns null; the report directory is resolved once,
	 * in the constructor.
	 */
	private static CrashHandler sInstance = new CrashHandler();
	private Context mContext;
	private String path;

	private CrashHandler() {
		path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + DIR_CRAZYAD
				+ File.separator + DIR_BUG_REPORT;
	}

	public static CrashHandler getInstance() {
		return sInstance;
	}

	/**
	 * Must run before any crash. The Context must be the ProjectApp application because restartApp
	 * casts it.
	 */
	public void init(Context ctx) {
		mContext = ctx;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Publish builds write no report and start no screen; they only clear notifications before
		// the process is ended below.
		if (Config.mode == Config.Mode.publish) {
			NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
		} else {
			if (ex == null && mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			} else {
				// Save the report and show it to the user
				Date now = new Date();
				String report = getCrashReport(mContext, now, ex);
				// save2File returns an empty name when the write fails, so the path extra then
				// names only the directory.
				String name = save2File(report, now);
				Intent intent = new Intent(mContext, BugReportActivity.class);
				intent.putExtra("crash_info", report);
				intent.putExtra("path", path + File.separator + name);
				// NEW_TASK is required because the activity is started from a non-Activity
				// Context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}

			ex.printStackTrace();
		}
		// Runs on both branches, so the process is always terminated after handling.
		restartApp(mContext);
	}

	private void restartApp(Context context) {
		// HomeActivity is left open while every other non-null tracked activity is finished.
		for (Activity activity : ((ProjectApp) context).getPushedActivity()) {
			if (null != activity && activity.getClass() != HomeActivity.class) {
				activity.finish();// 退出处主界面外的其他界面
			}

		}

		// Ends the process, so control never returns to the thread that crashed.
		android.os.Process.killProcess(android.os.Process.myTid());
		System.exit(0);
	}

	/**
	 * Builds a header of date, package, version, device model, Android release, resolution and
	 * build mode, then a blank line, the exception message and the full stack trace. If package
	 * info is missing, those fields are left empty.
	 */
	private String getCrashReport(Context ctx, Date now, Throwable ex) {
		StringBuffer exceptionStr = new StringBuffer();

		// get app info
		PackageInfo pi = null;
		try {
			pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		exceptionStr.append("Date: ").append(Utilities.getTimeString("yyyy/MM/dd HH:mm:ss", now)).append("\n")
				.append("Package Name:").append(pi != null ? pi.packageName : "").append("\n").append("Version Code: ")
				.append(pi != null ? pi.versionCode : "").append("\n").append("Version Name: ")
				.append(pi != null ? pi.versionName : "").append("\n").append("Model Name: ").append(Build.MODEL)
				.append("\n").append("Android Version: ").append(Build.VERSION.RELEASE).append("\n")
				.append("Resolution: ").append(Utilities.getResolution(ctx)).append("\n").append("Mode: ")
				.append(Config.mode.toString()).append("\n\n");

		exceptionStr.append("Exception: " + ex.getMessage() + "\n");
		exceptionStr.append(Log.getStackTraceString(ex));

		return exceptionStr.toString();
	}

	/**
	 * If a plain file sits at the report path, it is deleted first so that mkdirs can create the
	 * directory.
	 */
	private File mkdirIfNeeded() {
		File d = new File(path);
		if (!d.exists()) {
			d.mkdirs();
		} else if (d.isFile()) {
			d.delete();
			d.mkdirs();
		}

		return d;
	}

	/**
	 * Names files crash-<yyyy-MM-dd-HH-mm-ss>.txt. Two crashes within the same second share a
	 * name, and the later write replaces the earlier file.
	 */
	private String save2File(String report, Date now) {
		String dt = Utilities.getTimeString(CRASH_DATA_FORMAT, now);
		File d = mkdirIfNeeded();
		String name = "crash-" + dt + ".txt";
		try {
			File f = new File(d, name);
			try (FileOutputStream out = new FileOutputStream(f)) {
				// getBytes encodes with the platform default charset.
				out.write(report.getBytes());
			}
			return name;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An empty name tells the caller that no file was written.
		return "";
	}

}
