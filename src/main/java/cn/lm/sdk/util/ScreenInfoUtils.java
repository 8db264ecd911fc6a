/*
 * Measures the default display's width in pixels through the activity's window manager.
 */
package cn.lm.sdk.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息工具类
 */
public class ScreenInfoUtils {

    /**
     * 窗口宽度（px）
     */
    public static int getWindowWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
