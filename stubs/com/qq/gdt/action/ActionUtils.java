/*
 * Stand-in for the helper class of the Tencent GDT attribution SDK, which can't be had here: not
 * the real SDK. Each helper turns its arguments into an action with parameters and hands it to
 * the GDTAction stand-in.
 */
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionUtils {

    public static void onLogin(String method, boolean isSuccess) {
        JSONObject params = new JSONObject();
        try {
            params.put("method", method);
            params.put("is_success", isSuccess);
        } catch (JSONException e) {
            Log.e("GDTAction", "onLogin", e);
        }
        GDTAction.logAction("LOGIN", params);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean isSuccess) {
        JSONObject params = new JSONObject();
        try {
            params.put("content_type", type);
            params.put("content_name", name);
            params.put("content_id", id);
            params.put("content_num", num);
            params.put("payment_channel", channel);
            params.put("currency", currency);
            params.put("value", value);
            params.put("is_success", isSuccess);
        } catch (JSONException e) {
            Log.e("GDTAction", "onPurchase", e);
        }
        GDTAction.logAction("PURCHASE", params);
    }
}
