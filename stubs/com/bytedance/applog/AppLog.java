/*
 * Stand-in for the ByteDance AppLog attribution SDK, which can't be had here: not the real SDK and
 * no networking. It keeps the configuration it was initialised with, keeps a device id for the
 * app (made once and stored in the app's preferences) and an install id per start, and logs each
 * event under the tag "AppLog". The configured logger gets "Inited End" when init is done.
 */
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class AppLog {

    private static final String TAG = "AppLog";

    private static InitConfig config;
    private static String did = "";
    private static String iid = "";
    private static String userUniqueId;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        SharedPreferences sp = context.getSharedPreferences("applog_stand_in", Context.MODE_PRIVATE);
        did = sp.getString("did", "");
        if (did.isEmpty()) {
            did = UUID.randomUUID().toString();
            sp.edit().putString("did", did).apply();
        }
        iid = UUID.randomUUID().toString();
        Log.d(TAG, "init " + initConfig);
        if (initConfig.logger != null) {
            initConfig.logger.log("Inited End", null);
        }
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    /** The server assigns the session id; there is no server here, so there is none. */
    public static String getSsid() {
        return "";
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        Log.d(TAG, "setUserUniqueID " + id);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context);
    }

    static void onEventV3(String event, JSONObject params) {
        Log.d(TAG, "event " + event + " " + params + " aid=" + (config != null ? config.aid : null)
                + " user=" + userUniqueId);
    }
}
