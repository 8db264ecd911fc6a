package fusion.lm.communal.utils.various;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device identity for the backend.
 */
public class PhoneInfo {
    private static final String KEY_UTMA = "fusion_utma";
    private static volatile PhoneInfo instance;
    private final Context context;

    private PhoneInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PhoneInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneInfo.class) {
                if (instance == null) {
                    instance = new PhoneInfo(context);
                }
            }
        }
        return instance;
    }

    /**
     * The system's ANDROID_ID, or "" when the system gives none.
     */
    public String getDeviceId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * The device's tracking id, made on the first call and kept in the preferences so it stays
     * the same: md5 of the device id, maker, model and package, then "." and the first-use time
     * in seconds.
     */
    public String generateUtma() {
        String utma = SharePreferencesUtil.getString(context, KEY_UTMA);
        if (TextUtils.isEmpty(utma)) {
            String device = getDeviceId() + Build.MANUFACTURER + Build.MODEL + context.getPackageName();
            utma = md5(device) + "." + System.currentTimeMillis() / 1000;
            SharePreferencesUtil.setString(context, KEY_UTMA, utma);
        }
        return utma;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
