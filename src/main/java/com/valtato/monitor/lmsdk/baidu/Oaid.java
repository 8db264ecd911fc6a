package com.valtato.monitor.lmsdk.baidu;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads the device's OAID from the system's id provider, on systems that have one (the provider
 * class com.android.id.impl.IdProviderImpl). Elsewhere the answer is null and the caller falls
 * back to the OAID cached by the other SDK layers. A found id is kept for later calls.
 */
public class Oaid {
    private final static String TAG = "motitor_sdk";
    private final static String PROVIDER_CLASS = "com.android.id.impl.IdProviderImpl";

    private static Oaid instance;

    private String oaid;

    private Oaid() {
    }

    public static synchronized Oaid getInstance() {
        if (instance == null) {
            instance = new Oaid();
        }
        return instance;
    }

    public void getOaid(Context context, DeviceInterface callback) {
        if (oaid == null) {
            oaid = readFromProvider(context);
        }
        callback.onGet(oaid);
    }

    private String readFromProvider(Context context) {
        try {
            Class<?> providerClass = Class.forName(PROVIDER_CLASS);
            Object provider = providerClass.newInstance();
            Method getOAID = providerClass.getMethod("getOAID", Context.class);
            String id = (String) getOAID.invoke(provider, context);
            return id == null || id.isEmpty() ? null : id;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            Log.e(TAG, "OAID provider failed", e);
            return null;
        }
    }
}
