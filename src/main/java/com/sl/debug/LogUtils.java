/*
 * Wraps Android debug logging behind the IS_SHOW_LOG switch; the one-argument form logs under a
 * fixed tag and replaces null or empty content with a placeholder message.
 */
package com.sl.debug;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    public static final boolean IS_SHOW_LOG = true;
    private static final String TAG = "stephenlee";

    public static void Log(String tag, String content) {
        if (IS_SHOW_LOG) {
            Log.d(tag, content);
        }
    }

    public static void Log(String content) {
        if (IS_SHOW_LOG) {
            if (!TextUtils.isEmpty(content)) {
                Log.d(TAG, content);
            } else {
                Log.d(TAG, "content is null");
            }
        }
    }

}
