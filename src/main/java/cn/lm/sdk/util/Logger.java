/*
 * Wraps android.util.Log with the fixed "lm_sdk" tag or a caller's tag. Debug output depends on a
 * static switch that starts off. Errors, and exceptions with their stack trace, are written
 * unconditionally.
 */
package cn.lm.sdk.util;

import android.util.Log;

/**
 * 日志工具. Debug lines are written only when SdkCenterManger.setDebuggable(true) switched them
 * on; errors are always written.
 */
public class Logger {
    private static final String TAG = "lm_sdk";
    /**
     * Process-wide flag. Until setDebuggable(true) runs, every d call is dropped.
     */
    private static boolean debuggable = false;

    public static void setDebuggable(boolean debug) {
        debuggable = debug;
    }

    public static void d(String msg) {
        if (debuggable) {
            // String.valueOf turns a null message into "null" before it reaches Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debuggable) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void Ex(String tag, Exception e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
