package com.bririrex.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;

import com.gartavia.utils.JuHeUtils;

/**
 * Device facts for the script's loadPhoneInfo. init must run before the getters.
 */
public class CommonUtil {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The device id, the one the JuHe layer reports (JuHeUtils.getImei). */
    public static String getDeviceID(Activity activity) {
        return JuHeUtils.getImei(activity);
    }

    /** The Wi-Fi MAC address as the system gives it, or "" when it gives none. */
    public static String getMacID(Activity activity) {
        return JuHeUtils.getMacAddr(activity);
    }

    /** width*height in pixels, e.g. "1080*1920". */
    public static String getResolution(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /** The SIM operator's name, or "" without a SIM. */
    public static String getSimOperator(Activity activity) {
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    /** "wifi", "mobile", another connection's type name in lower case, or "none". */
    public static String getNetwork(Activity activity) {
        return JuHeUtils.getNetworkStatus(activity);
    }

    /** The display's logical density (1.0 at 160 dpi). */
    public static float getDensity(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    /** Whether the screen has a cutout (notch); known from Android 9 on, once the window shows. */
    public static boolean getIsNotch(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
