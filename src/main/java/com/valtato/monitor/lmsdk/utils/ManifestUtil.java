package com.valtato.monitor.lmsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Reads the application's meta-data from the manifest.
 */
public class ManifestUtil {
    private final static String TAG = "motitor_sdk";

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "meta-data not readable", e);
            return null;
        }
    }

    /**
     * The value as text, or null when absent. A value that the manifest holds as a number (aapt
     * stores "123" as an int) comes back as its decimal text.
     */
    public static String getMetaString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return null;
        }
        Object value = metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static int getMetaInt(Context context, String key) {
        return getMetaInt(context, key, 0);
    }

    /**
     * The value when the manifest holds it as an integer, else defValue.
     */
    public static int getMetaInt(Context context, String key, int defValue) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return defValue;
        }
        return metaData.getInt(key, defValue);
    }
}
