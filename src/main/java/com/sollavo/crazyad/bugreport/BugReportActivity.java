/*
 * Shows the crash report passed in through the "crash_info" intent extra, with a note on where it
 * was saved, and closes itself when the OK button is pressed.
 */
package com.sollavo.crazyad.bugreport;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollavo.crazyad.merchant.R;

public class BugReportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bug_report_activity);
		String info = getIntent().getStringExtra("crash_info");
		((TextView) findViewById(R.id.info)).setText(info);
		// If saving failed, CrashHandler sends a path that ends with the separator and no file
		// name.
		String path = getIntent().getStringExtra("path");
		((TextView) findViewById(R.id.tips)).setText("Crash info already saved to:\n" + path);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
