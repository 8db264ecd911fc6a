/*
 * Reads and writes booleans and strings in one private SharedPreferences file, which is opened by
 * name on every call, so callers that pass any Context of the app share the same store.
 */
package fusion.lm.communal.utils.various;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The fusion layer's own preferences (for example GANKAGREE, the consent to the agreements).
 */
public class SharePreferencesUtil {
    private static final String FILE_NAME = "fusion_lm_sdk";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * false when never set.
     */
    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory copy at once and writes the file in the background, so a
        // read right after this one already sees the new value.
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A key that was never set reads as the empty string, not null.
        return getSp(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }
}
