/*
 * Converts dp sizes to pixels with the screen density.
 */
package cn.lm.sdk.util;

import android.content.Context;

/**
 * 尺寸换算工具类
 */
public class DimensionUtil {

    /**
     * dp 转为 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds; e.g. 3dp at density 1.5 is 4.5, giving 5.
        return (int) (dpValue * density + 0.5f);
    }
}
