/*
 * Stand-in for the event builder of the Gism (Alibaba Huichuan / UC) attribution SDK, which can't
 * be had here: not the real SDK. Each factory starts an event of one kind; the setters add its
 * parameters and build() gives the event that GismSDK.onEvent takes.
 */
package com.gism.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GismEventBuilder {

    private final String name;
    private final JSONObject params = new JSONObject();

    private GismEventBuilder(String name) {
        this.name = name;
    }

    public static GismEventBuilder onPayEvent() {
        return new GismEventBuilder("pay");
    }

    public static GismEventBuilder onRegisterEvent() {
        return new GismEventBuilder("register");
    }

    public static GismEventBuilder onRoleEVent() {
        return new GismEventBuilder("role");
    }

    public static GismEventBuilder onUpgradeEvent() {
        return new GismEventBuilder("upgrade");
    }

    private GismEventBuilder put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            Log.e("GismSDK", key, e);
        }
        return this;
    }

    public GismEventBuilder contentType(String contentType) {
        return put("content_type", contentType);
    }

    public GismEventBuilder contentNum(int contentNum) {
        return put("content_num", contentNum);
    }

    public GismEventBuilder payAmount(float payAmount) {
        return put("pay_amount", payAmount);
    }

    public GismEventBuilder isPaySuccess(boolean isPaySuccess) {
        return put("is_pay_success", isPaySuccess);
    }

    public GismEventBuilder payChannelName(String payChannelName) {
        return put("pay_channel", payChannelName);
    }

    public GismEventBuilder isRegisterSuccess(boolean isRegisterSuccess) {
        return put("is_register_success", isRegisterSuccess);
    }

    public GismEventBuilder registerType(String registerType) {
        return put("register_type", registerType);
    }

    public GismEventBuilder level(int level) {
        return put("level", level);
    }

    public GismEvent build() {
        return new GismEvent(name, params.toString());
    }
}
