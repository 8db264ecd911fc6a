/*
 * Stand-in for the Gism (Alibaba Huichuan / UC) attribution SDK, which can't be had here: not the
 * real SDK and no networking. It keeps the configuration it was initialised with and logs each
 * event, with the app id, under the tag "GismSDK".
 */
package com.gism.sdk;

import android.util.Log;

public class GismSDK {

    private static final String TAG = "GismSDK";

    private static GismConfig config;

    public static void debug() {
        Log.d(TAG, "debug");
    }

    public static void init(GismConfig gismConfig) {
        config = gismConfig;
        Log.d(TAG, "init " + gismConfig);
    }

    public static void onLaunchApp() {
        event("launch_app");
    }

    public static void onEvent(GismEvent event) {
        event("event " + event);
    }

    public static void onExitApp() {
        event("exit_app");
    }

    private static void event(String event) {
        Log.d(TAG, event + " appID=" + (config != null ? config.appID : null));
    }
}
