/*
 * Stand-in for the Kwai attribution SDK (TurboAgent), which can't be had here: not the real SDK
 * and no networking. It keeps the configuration it was initialised with and logs each event,
 * with the app id and the OAID the app gives, under the tag "TurboAgent".
 */
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

public class TurboAgent {

    private static final String TAG = "TurboAgent";

    private static TurboConfig config;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        Log.d(TAG, "init " + turboConfig);
    }

    public static void onRegister() {
        event("register");
    }

    public static void onPay(double amount) {
        event("pay " + amount);
    }

    public static void onPageResume(Activity activity) {
        event("page_resume " + activity);
    }

    public static void onPagePause(Activity activity) {
        event("page_pause " + activity);
    }

    private static void event(String event) {
        String appId = config != null ? config.appId : null;
        String oaid = config != null && config.oaidProxy != null ? config.oaidProxy.getOAID() : null;
        Log.d(TAG, event + " appId=" + appId + " oaid=" + oaid);
    }
}
