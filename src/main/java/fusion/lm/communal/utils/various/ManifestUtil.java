package fusion.lm.communal.utils.various;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class ManifestUtil {
    private static final String TAG = "fusion_sdk";

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            FLogger.Ex(TAG, e);
            return null;
        }
    }

    /**
     * The value as text, "" when absent. A value that looks like a number or a boolean is stored
     * as one by the build, so it is turned back into text here.
     */
    public static String getMetaString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return "";
        }
        Object value = metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static boolean getMetaBoolean(Context context, String key, boolean defaultValue) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return defaultValue;
        }
        Object value = metaData.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }
}
