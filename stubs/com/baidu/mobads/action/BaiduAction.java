/*
 * Stand-in for the Baidu attribution SDK (BaiduAction), which can't be had here: not the real SDK
 * and no networking. It keeps the configuration it is given and logs each call and each event,
 * with the app id it was initialised with, under the tag "BaiduAction".
 */
package com.baidu.mobads.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Arrays;

public class BaiduAction {

    private static final String TAG = "BaiduAction";

    private static long appId;
    private static String oaid;

    public static void init(Context context, long userActionSetId, String key) {
        appId = userActionSetId;
        Log.d(TAG, "init appId=" + appId + " appKey=" + key);
    }

    public static void setActivateInterval(Context context, int days) {
        Log.d(TAG, "setActivateInterval " + days);
    }

    public static void setPrintLog(boolean print) {
        Log.d(TAG, "setPrintLog " + print);
    }

    public static void setOaid(String id) {
        oaid = id;
        Log.d(TAG, "setOaid " + id);
    }

    public static void setPrivacyStatus(int status) {
        Log.d(TAG, "setPrivacyStatus " + status);
    }

    public static void logAction(String action) {
        logAction(action, null);
    }

    public static void logAction(String action, JSONObject params) {
        Log.d(TAG, "logAction " + action + (params != null ? " " + params : "")
                + " appId=" + appId + " oaid=" + oaid);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
