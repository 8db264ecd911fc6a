/*
 * Static helpers that collect device details as strings or flags: battery level, light-sensor
 * presence, /proc/cpuinfo text, system properties, su binaries and a JSON list of sensors. Several
 * results are cached in static fields after the first call. The int tags start at -1, meaning not
 * yet checked, and the String caches start null, so later calls skip the probe and return the
 * stored value. These fields are unsynchronized, so concurrent first calls may each run the probe.
 */
package cn.lm.sdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicesUtils {


    /**
     * Reads the system brightness setting through the content resolver; if the setting is absent,
     * the fallback 125 is returned.
     */
    private int getScreenBrightness(Context context) {
        ContentResolver cr = context.getContentResolver();
        return Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    public static String getElectricity(Context context) {
        int value = 0;
        // BatteryManager.getIntProperty exists only from API 21, so older releases keep value 0. A
        // value of 0 is returned as an empty string; any other value is returned as text, e.g. 87
        // becomes "87".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            value = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        return value == 0 ? "" : value + "";
    }


    /**
     * Cache for hasLightSensorManager: -1 means unchecked, and 0 or 1 is the stored answer that
     * later calls return without probing.
     */
    private static int lsTag = -1;

    public static Boolean hasLightSensorManager(Context context) {
        if (lsTag >= 0) {
            return lsTag > 0;
        }
        // Set before probing so that an exception still leaves a cached 0 and the probe is not run
        // again.
        lsTag = 0;
        try {
            // 得到传感器管理器
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // 得到一个光传感器
            Sensor sensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_LIGHT);
            if (sensor == null) {
                lsTag++;
            }
        } catch (Exception e) {

        }

        return lsTag > 0;
    }

    /**
     * Matches against the lowercased cpuinfo text, so "Intel" or "AMD" in any letter case counts;
     * a match returns false.
     */
    private static boolean checkIsRealPhoneCPU() {
        String infos = readCpuInfo();
        if (infos.contains("intel") || infos.contains("amd")) {
            return false;
        }
        return true;
    }

    /**
     * Lowercased full output of /proc/cpuinfo, filled by readCpuInfo; it stays null while reads
     * fail, so a failed read is retried on the next call.
     */
    private static String cpuInfo;

    public static String readCpuInfo() {
        if (cpuInfo != null) {
            return cpuInfo;
        }
        // cat /proc/cpuinfo
        try {
            // Runs cat as a child process instead of opening the file, reads its stdout as UTF-8
            // line by line, and re-adds the newline that readLine strips.
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
                sb.append('\n');
            }
            responseReader.close();
            // Assigned only after the whole stream is read, so an IOException mid-read leaves the
            // cache null and the method returns null.
            cpuInfo = sb.toString().toLowerCase();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return cpuInfo;
    }

    private static String simpleCpuInfo;

    public static String getSimpleCpuInfo() {
        if (simpleCpuInfo == null) {
            // The empty string is stored first, so an IOException leaves "" cached and the command
            // is not run again.
            simpleCpuInfo = "";
            try {
                String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
                ProcessBuilder cmd = new ProcessBuilder(args);

                final Process process = cmd.start();
                String readLine = "";
                final BufferedReader responseReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), "utf-8"));
                // keeps only the last line of /proc/cpuinfo
                while ((readLine = responseReader.readLine()) != null) {
                    simpleCpuInfo = readLine;
                }
                responseReader.close();
            } catch (IOException ex) {
            }
        }
        // Tabs become spaces on each return, e.g. "a\tb" becomes "a b"; the cached value itself
        // keeps its tabs.
        return simpleCpuInfo.replaceAll("\t", " ");
    }

    public static String getProperties(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // android.os.SystemProperties is a hidden class, so its static get(key, default) is
            // reached by reflection; any failure in lookup or invocation leaves defaultValue as
            // the result.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(null, key, value));
        } catch (Exception e) {
        }
        return value;
    }



    private static int suTag = -1;

    public static boolean isSu() {
        if (suTag >= 0) {
            return suTag > 0;
        }
        // Same -1/0/1 caching as lsTag: the file scan runs once, and the first listed path that
        // exists is logged and ends the loop.
        suTag = 0;
        String[] paths = new String[]{
                "/system/app/Superuser.apk",
                "/sbin/su", "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"
        };
        for (String su : paths) {
            if (new File(su).exists()) {
                Log.e("fusion_sdk", su);
                suTag++;
                break;
            }
        }
        return suTag > 0;
    }

    /**
     * Builds one JSON object per sensor with name, version, vendor and type; a null context, a
     * missing service or any throwable during enumeration yields fewer entries or an empty array.
     */
    public static String getSensorInfo(Context context) {
        JSONArray jsonArray = new JSONArray();
        if (context != null) {
            try {
                SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                if (sm != null) {
                    List<Sensor> sl = sm.getSensorList(Sensor.TYPE_ALL);
                    if (sl != null && sl.size() > 0) {
                        for (Sensor sensor : sl) {
                            if (sensor != null) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("name", sensor.getName());
                                jsonObject.put("version", sensor.getVersion());
                                jsonObject.put("vendor", sensor.getVendor());
                                jsonObject.put("type", sensor.getType());
                                jsonArray.put(jsonObject);
                            }
                        }
                    }
                }
            } catch (Throwable th) {
            }
        }
        String sensorInfo = "";
        try {
            // Pretty-prints with 4-space indentation and falls back to the compact form on
            // JSONException; an empty result comes out as "[]", not an empty string.
            sensorInfo = jsonArray.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
            sensorInfo = jsonArray.toString();
        }
        return sensorInfo;
    }
}
