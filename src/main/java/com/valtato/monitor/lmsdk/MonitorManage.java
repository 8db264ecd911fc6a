/*
 * Fans out game lifecycle and event calls to a list of MonitorListener plug-ins chosen at run time
 * from the manifest. collectInit must run before the other calls. It rebuilds the list from a
 * comma-separated class-name entry, creates each class by reflection and calls initMonitor on each
 * one in order. Until then, or when the entry is empty, every dispatch loops over an empty list
 * and does nothing. Plug-ins send their log maps back through setMapData, which passes them to the
 * single registered upload listener.
 */
package com.valtato.monitor.lmsdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valtato.monitor.lmsdk.utils.ManifestUtil;

import java.util.ArrayList;
import java.util.Map;

public class MonitorManage {
    private final static String TAG = "motitor_sdk";
    private final static String DEFAULT_PKG_NAME = "com.valtato.monitor.lmsdk";


    /**
     * Set by collectLogin and passed to every collectLeval call; null before any login.
     */
    private String account = null;
    private ArrayList<MonitorListener> listenerArrayList = new ArrayList<>();
    /**
     * Holds only one upload listener; addMonitorListener replaces any earlier one.
     */
    private uploadMonitorLogListener monitorLogListener;

    private static MonitorManage instance;

    private MonitorManage() {
    }

    public static MonitorManage getInstance() {
        if (instance == null) {
            synchronized (MonitorManage.class) {
                instance = new MonitorManage();
            }
        }

        return instance;
    }

    /**
     * Implemented by the host. The collectors' tfLog calls setMapData from a worker thread, so
     * uploadData runs on that thread.
     */
    public interface uploadMonitorLogListener {
        void uploadData(Map<String, String> map);
    }

    public void addMonitorListener(uploadMonitorLogListener monitorLogListener) {
        this.monitorLogListener = monitorLogListener;
    }

    public void setMapData(Map<String, String> map) {
        // With no listener registered, the map is dropped silently.
        if (monitorLogListener != null) {
            monitorLogListener.uploadData(map);
        }
    }


    public void onLaunchApp(Context application) {
        for (MonitorListener l : listenerArrayList) {
            l.onLaunchApp(application);
        }
    }

    public void collectInit(Application application, String channelName, String version) {
        // Clearing first makes a repeated call build fresh instances instead of adding duplicates.
        // If the manifest entry is empty, the list stays empty.
        listenerArrayList.clear();
        String classNameConfig = ManifestUtil.getMetaString(application, "lm_module_collect_name");
        if (TextUtils.isEmpty(classNameConfig)) {
            return;
        }
        // ".TTCollect,,.GDTCollect" splits into three tokens. The empty middle token is skipped by
        // the check below.
        String[] classNameList = classNameConfig.split(",");
        for (String lClassName : classNameList) {
            if (!TextUtils.isEmpty(lClassName)) {
                Log.d(TAG, "add a monitor listener:" + lClassName);
                MonitorListener l = newApplicationInstance(lClassName);
                // A class that cannot be found or created comes back null and is skipped, so a bad
                // name drops only that one plug-in.
                if (l != null) {
                    listenerArrayList.add(l);
                }
            }
        }
        // Initialisation starts only after every listed class has loaded, and it follows the order
        // in which the classes are listed.
        for (MonitorListener l : listenerArrayList) {
            Log.d(TAG, "load class:" + l.getClass());
            l.initMonitor(application, channelName, version);
        }


    }

    public void collectLogin(String loginMethod, String account) {
        // Kept so that collectLeval can attach the account to level events.
        this.account = account;
        for (MonitorListener l : listenerArrayList) {
            l.collectLogin(loginMethod, account);
        }
    }

    public void collectRegister(String loginMethod, String acount) {
        for (MonitorListener l : listenerArrayList) {
            l.collectRegister(loginMethod, acount);
        }
    }

    public void onResume(Context activity) {
        for (MonitorListener l : listenerArrayList) {
            l.onResume(activity);
        }
    }

    public void onPause(Context activity) {
        for (MonitorListener l : listenerArrayList) {
            l.onPause(activity);
        }
    }

    public void collectPay(Context activity, String productDesc, String productName, String productId, int buyNum, String orderId, String payChannel, String currency, float currencyAmount, boolean isSuccess) {
        for (MonitorListener l : listenerArrayList) {
            l.collectPay(activity, productDesc, productName, productId, buyNum, orderId, payChannel, currency, currencyAmount, isSuccess);
        }
    }

    public void collectOrderId(Context context, String orderID, String itemID, String itemName, float currencyAmount) {
        for (MonitorListener l : listenerArrayList) {
            l.collectOrderId(context, orderID, itemID, itemName, currencyAmount);
        }
    }

    public void onExit(Context activity) {
        for (MonitorListener l : listenerArrayList) {
            l.onExit(activity);
        }
    }

    public void collectLeval(Context context, int leval, String currencyType, String serverId, String roleId, String rname, int currencyAmount, long timestamp) {
        for (MonitorListener l : listenerArrayList) {
            // The account comes from the last collectLogin call, not from the caller.
            l.collectLeval(context, leval, this.account, currencyType, serverId, roleId, rname, currencyAmount, timestamp);
        }
    }

    private MonitorListener newApplicationInstance(String className) {
        if (className == null || TextUtils.isEmpty(className)) {
            return null;
        }

        String fullClassName = className;
        // A leading dot means relative to this package, so ".TTCollect" loads
        // com.valtato.monitor.lmsdk.TTCollect.
        if (className.startsWith(".")) {
            // A name such as ".TTCollect" becomes com.valtato.monitor.lmsdk.TTCollect.
            fullClassName = DEFAULT_PKG_NAME + className;
        }

        try {
            Class<?> delegateClass = Class.forName(fullClassName);
            // newInstance needs an accessible no-argument constructor. Without one,
            // InstantiationException or IllegalAccessException is caught and null is returned.
            return (MonitorListener) delegateClass.newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
