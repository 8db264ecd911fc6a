package com.gartavia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.gartavia.juhesdk.JuHeSdk;

import java.net.NetworkInterface;
import java.util.UUID;

/**
 * Device and game values that the media send with their backend checks.
 */
public class JuHeUtils {

    private static final String PREFS = "juhe_sdk";
    private static final String KEY_INSTALLED = "installed";
    private static final String KEY_DEVICE_ID = "device_id";
    /** Where the fusion layer keeps the device's OAID once it has one (OaidUtils). */
    private static final String FUSION_PREFS = "fusion_user_shell";

    /**
     * True once the game has been started and the media initialised on this device before, so
     * the install (activation) check runs only on the first start.
     */
    public static boolean IsInstalled(Activity activity) {
        return prefs(activity).getBoolean(KEY_INSTALLED, false);
    }

    /** Marks the install as seen: JuHeSdk calls it after the media's first init. */
    public static void setInstalled(Context context) {
        prefs(context).edit().putBoolean(KEY_INSTALLED, true).apply();
    }

    /** The JuHe game id (JuHe_AppId in juhe_config.xml). */
    public static String getAdGid(Activity activity) {
        return JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppId");
    }

    /** The ad package id (JuHe_Package_Id in juhe_config.xml). */
    public static String getAdId(Activity activity) {
        return JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
    }

    /** The SIM operator code (MCC+MNC, e.g. 46000), or "" without a SIM. */
    public static String getNetIsp(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    /** "wifi", "mobile", another connection's type name in lower case, or "none". */
    public static String getNetworkStatus(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return info.getTypeName().toLowerCase();
    }

    /**
     * The Wi-Fi MAC address: wlan0's where the system lets it be read, else what WifiManager gives
     * (a fixed placeholder on newer systems), or "" when neither gives one.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddr(Activity activity) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    if (text.length() > 0) {
                        text.append(':');
                    }
                    text.append(String.format("%02x", b & 0xff));
                }
                return text.toString();
            }
        } catch (Exception ignored) {
        }
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    /**
     * The device id: ANDROID_ID, or, where the system gives none, an id made once and kept for this
     * app.
     */
    @SuppressLint("HardwareIds")
    public static String getImei(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = prefs(activity);
        id = prefs.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** The OAID that the fusion layer has cached, or "" while there is none. */
    public static String getOaid() {
        Context context = JuHeSdk.getInstance().getCurrentActivity();
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(FUSION_PREFS, Context.MODE_PRIVATE).getString("oaid", "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
