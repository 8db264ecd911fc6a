/*
 * Stand-in for the MSA device-identifier (OAID) library's entry class, which can't be had here:
 * not the real library. Its native part would be loaded here; the stand-in only notes the call.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {

    private static final String TAG = "JLibrary";

    public static void InitEntry(Context context) {
        Log.d(TAG, "InitEntry " + context);
    }
}
