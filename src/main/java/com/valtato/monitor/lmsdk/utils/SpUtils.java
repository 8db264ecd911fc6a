package com.valtato.monitor.lmsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The monitor's stored preferences. A value stored here under a key wins over the manifest's.
 */
public class SpUtils {
    private final static String SP_NAME = "lm_monitor_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key) {
        return getSp(context).getString(key, "");
    }
}
