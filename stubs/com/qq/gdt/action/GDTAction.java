/*
 * Stand-in for the Tencent GDT attribution SDK (GDTAction), which can't be had here: not the real
 * SDK and no networking. It keeps the action set it was initialised with and the user id, and
 * logs each action under the tag "GDTAction".
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {

    private static final String TAG = "GDTAction";

    private static String userActionSetId;
    private static String userUniqueId;

    public static void init(Context context, String actionSetId, String secretKey) {
        init(context, actionSetId, secretKey, null);
    }

    public static void init(Context context, String actionSetId, String secretKey, String channelId) {
        userActionSetId = actionSetId;
        Log.d(TAG, "init userActionSetId=" + actionSetId + " secretKey=" + secretKey + " channel=" + channelId);
    }

    public static void setUserUniqueId(String id) {
        userUniqueId = id;
        Log.d(TAG, "setUserUniqueId " + id);
    }

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        Log.d(TAG, "logAction " + actionType + (actionParam != null ? " " + actionParam : "")
                + " userActionSetId=" + userActionSetId + " user=" + userUniqueId);
    }
}
