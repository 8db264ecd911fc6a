/*
 * Forwards application and activity lifecycle events from the host app to the channel module that
 * ModuleFactory resolves. onApplicationAttachBaseContext must run first. It installs MultiDex and
 * looks up the module. It keeps the module as the application callback when it implements
 * Appication, and adds it to an ActivityCallBacks list when it implements ActivityCallback. It
 * then registers FusionActivityLifecycleCallback. Each later method writes a progress line through
 * SdkFileUtil and then forwards to the stored callback, doing nothing more when that callback is
 * still null.
 */
package fusion.lm.means.proxy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import fusion.lm.communal.ReleaseSwitch;
import fusion.lm.communal.utils.various.FLogger;
import fusion.lm.communal.utils.various.ManifestUtil;
import fusion.lm.communal.utils.various.ResUtils;
import fusion.lm.communal.utils.various.SdkFileUtil;
import fusion.lm.means.callback.ActivityCallBacks;
import fusion.lm.means.callback.ActivityCallback;
import fusion.lm.means.callback.Appication;
import fusion.lm.means.module.CommonInterface;
import fusion.lm.means.module.ModuleFactory;

/**
 * 融合框架的生命周期代理类,用于管理渠道sdk的生命周期
 */

public class FusionPlatformLifecycle {
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully constructed object
     * from any thread.
     */
    private volatile static FusionPlatformLifecycle instance;
    /**
     * Null until setActivityLife runs; every activity forwarding method checks it, so activity
     * events that arrive before a module is found are only logged.
     */
    private ActivityCallBacks activityCallBacks;
    /**
     * Holds the first module that implements Appication; it stays null if no module does, and then
     * all application forwarding only writes log lines.
     */
    private Appication iAppication;

    private FusionPlatformLifecycle() {
    }

    /**
     * Checks once without the lock and once inside it, so two threads racing here cannot both
     * create an instance.
     */
    public static FusionPlatformLifecycle getInstance() {
        if (instance == null) {
            synchronized (FusionPlatformLifecycle.class) {
                if (instance == null) {
                    instance = new FusionPlatformLifecycle();
                }
            }
        }
        return instance;
    }


    /**
     * Meant for the host Application's attachBaseContext, which Android calls before onCreate;
     * onApplicationCreate relies on that order because iAppication is only set here.
     */
    public void onApplicationAttachBaseContext(Application application, Context context) {
        SdkFileUtil.getInstence().write("18.onApplicationAttachBaseContext    onApplicationAttachBaseContext接口", application);
        Log.v("fusion_sdk", "nafApplication attachBaseContext");
        // MultiDex is installed before the module lookup so that classes packed into secondary dex
        // files can be loaded on devices without native multidex support.
        MultiDex.install(application);
        CommonInterface module = ModuleFactory.getInstance().getChannelModule(context);

        // Without a module neither callback is stored and no activity lifecycle callback is
        // registered, so every later call only logs.
        if (module == null) {
            FLogger.e("fusion_sdk","渠道sdk对接实例化失败,channelModule is null");
            return;
        }
        FLogger.e("fusion_sdk","渠道sdk对接实例化成功,类名:"+module.getModuleName());

        // The application callback receives onAttachBaseContext here, before the activity callback
        // list is filled.
        setAppliactionLife(application, context, module);

        setActivityLife(module);

        application.registerActivityLifecycleCallbacks(new FusionActivityLifecycleCallback());
    }

    /**
     * Creates the list lazily and adds the module only if it implements ActivityCallback; a module
     * that does not still leaves activityCallBacks non-null, with nothing added by this call.
     */
    private void setActivityLife(CommonInterface module) {
        if (activityCallBacks == null) {
            activityCallBacks = new ActivityCallBacks();
        }
        if (module instanceof ActivityCallback) {
            ActivityCallback cb = (ActivityCallback) module;
            activityCallBacks.addActivityCallBack(cb);
        }
    }

    private void setAppliactionLife(Application application, Context context, CommonInterface module) {
        // A stored callback is never replaced: a later call keeps the first module and forwards
        // onAttachBaseContext to it again.
        if (iAppication == null && module instanceof Appication) {
            iAppication = (Appication) module;
        }
        if (iAppication != null) {
            iAppication.onAttachBaseContext(application, context);
        }
    }


    public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        SdkFileUtil.getInstence().write("20.onApplicationConfigurationChanged    onApplicationConfigurationChanged接口", application);
        Log.v("fusion_sdk", "nafApplication onConfigurationChanged");
        if (iAppication != null) {
            iAppication.onConfigurationChanged(application, newConfig);
        }
    }

    public void onApplicationCreate(Application application) {
        SdkFileUtil.getInstence().write("19.onApplicationCreate    onApplicationCreate接口", application);
        Log.v("fusion_sdk", "nafApplication onCreate");
        ResUtils.init(application);

        // Reads the boolean manifest meta-data entry fusion_lm_online, passing true as the
        // fallback argument, and writes it into the shared static ReleaseSwitch.ON_LINE before
        // FLogger is initialised.
        ReleaseSwitch.ON_LINE = ManifestUtil.getMetaBoolean(application, "fusion_lm_online", true);
        FLogger.e("ReleaseSwitch.ON_LINE :",String.valueOf(ReleaseSwitch.ON_LINE));
        FLogger.init(ReleaseSwitch.SHOW_LOG);


        // Forwarded last, so the module runs after resources and the release switch have been set
        // up.
        if (iAppication != null) {
            iAppication.onCreate(application);
        }
    }

    public void onTerminate(Application application) {
        SdkFileUtil.getInstence().write("21.onApplicationTerminate    onApplicationTerminate接口", application);
        Log.v("fusion_sdk", "nafApplication onTerminate");
        if (iAppication != null) {
            iAppication.onTerminate(application);
        }
    }


    private String getCurrentProcessName(Context mContext) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * The activity methods from here on share one shape: write a labelled progress line tied to
     * the activity, then pass the unchanged arguments on if activityCallBacks exists.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SdkFileUtil.getInstence().write("6.onActivityResult    生命周期onActivityResult", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onBackPressed(Activity activity) {
        SdkFileUtil.getInstence().write("17.onBackPressed    onBackPressed接口", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onBackPressed(activity);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        SdkFileUtil.getInstence().write("7.onConfigurationChanged    生命周期onConfigurationChanged", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onStart(Activity activity) {
        SdkFileUtil.getInstence().write("10.onStart    生命周期onStart", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onStart(activity);
        }
    }

    public void onPause(Activity activity) {
        SdkFileUtil.getInstence().write("9.onPause    生命周期onPause", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        SdkFileUtil.getInstence().write("8.onResume    生命周期onResume", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onResume(activity);
        }
    }


    public void onNewIntent(Activity activity, Intent data) {
        SdkFileUtil.getInstence().write("14.onNewIntent    onNewIntent接口", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onNewIntent(activity, data);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        SdkFileUtil.getInstence().write("15.onRequestPermissionsResult    onRequestPermissionsResult接口", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void onStop(Activity activity) {
        SdkFileUtil.getInstence().write("12.onStop    生命周期onStop", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        SdkFileUtil.getInstence().write("13.onDestroy    生命周期onDestroy", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onDestroy(activity);
        }
    }

    public void onRestart(Activity activity) {
        SdkFileUtil.getInstence().write("11.onRestart    生命周期onRestart", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onRestart(activity);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        SdkFileUtil.getInstence().write("16.onWindowFocusChanged    onWindowFocusChanged接口", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onWindowFocusChanged(activity, hasFocus);
        }
    }


}
