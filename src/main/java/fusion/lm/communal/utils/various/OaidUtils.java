/*
 * Fetches the device's OAID through the Oaid library when init is called. A non-empty result is
 * saved in the fusion_user_shell preferences under "oaid". The single instance is made from the
 * first caller's context and holds only its application context.
 */
package fusion.lm.communal.utils.various;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valtato.monitor.lmsdk.baidu.DeviceInterface;
import com.valtato.monitor.lmsdk.baidu.Oaid;

/**
 * Reads the device's OAID (advertising id) once at start and keeps it in the preferences
 * fusion_user_shell under "oaid", where BaiduCollect and JuHeUtils.getOaid look for it.
 */
public class OaidUtils {
    private static final String TAG = "fusion_sdk";
    public static final String SP_NAME = "fusion_user_shell";
    public static final String KEY_OAID = "oaid";
    private static volatile OaidUtils instance;
    private final Context context;

    private OaidUtils(Context context) {
        // The application context is kept, so an Activity passed in is not held by the singleton.
        this.context = context.getApplicationContext();
    }

    public static OaidUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (OaidUtils.class) {
                if (instance == null) {
                    instance = new OaidUtils(context);
                }
            }
        }
        return instance;
    }

    public void init() {
        // The id is handled in this callback and is not returned by init.
        Oaid.getInstance().getOaid(context, new DeviceInterface() {
            @Override
            public void onGet(String id) {
                FLogger.d(TAG, "oaid:" + id);
                // A null or empty id leaves any earlier stored value unchanged.
                if (!TextUtils.isEmpty(id)) {
                    SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                    // apply updates the preferences in memory at once and writes them to disk in
                    // the background.
                    preferences.edit().putString(KEY_OAID, id).apply();
                }
            }
        });
    }
}
