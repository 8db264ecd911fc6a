/*
 * Thin static wrapper over Bugly's CrashReport that starts crash reporting and posts handled
 * exceptions.
 */
package com.DorsaZo;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class DorsaZo {

    public static void initSDK(Context context,String appid){
        // Passes the application context, and false as the debug flag.
        CrashReport.initCrashReport(context.getApplicationContext(), appid, false);
    }

    public static void postException(int category, String msg, String reason, String callstack)
    {
        postException(category, msg, reason, callstack, null);
    }

    public static void postException(int category, String msg, String reason, String callstack, Map<String, String> extraMessage)
    {
        CrashReport.postException(category, msg, reason, callstack, extraMessage);
        // reason and callstack are dereferenced after the report is posted, so a null for either
        // throws NullPointerException.
        Map extras = new HashMap();
        extras.put("reason",reason.toString());
        extras.put("callstack",callstack.toString());
    }
}
