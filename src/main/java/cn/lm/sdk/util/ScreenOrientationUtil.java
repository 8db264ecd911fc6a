/*
 * Reports whether the current configuration is portrait. Landscape and undefined both give false.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 屏幕方向工具类
 */
public class ScreenOrientationUtil {

    /**
     * 当前是否竖屏
     */
    public static boolean isVertialScreen(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
