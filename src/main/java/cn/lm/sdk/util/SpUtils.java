/*
 * Reads and writes booleans and ints in one private preferences file. Each call fetches that file
 * from the context again. A missing key reads as false or 0, so an unset value can't be told from
 * a stored false or 0.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的 SharedPreferences 存取
 */
public class SpUtils {
    private static final String SP_NAME = "lm_sdk_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanValue(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        // apply updates memory at once; the disk write happens later.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntValue(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void setIntValue(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
