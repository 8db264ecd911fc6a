package fusion.lm.communal.utils.various;

import android.util.Log;

/**
 * The fusion layer's log. d, v and w are written only while logging is on (init, from
 * ReleaseSwitch.SHOW_LOG); errors are always written. A null message is written as "null".
 */
public class FLogger {
    private static boolean showLog = true;

    public static void init(boolean show) {
        showLog = show;
    }

    public static void d(String tag, String msg) {
        if (showLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (showLog) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (showLog) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void Ex(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
