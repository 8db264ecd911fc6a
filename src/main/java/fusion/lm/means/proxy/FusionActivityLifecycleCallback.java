package fusion.lm.means.proxy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import fusion.lm.communal.utils.various.FLogger;

/**
 * Registered on the application by FusionPlatformLifecycle: logs each activity's lifecycle, so the
 * fusion log shows which screen is running. The channel module gets the events through the
 * explicit forwards of FusionCommonSdk, not from here.
 */
public class FusionActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "fusion_sdk";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        FLogger.d(TAG, "onActivityCreated:" + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        FLogger.d(TAG, "onActivityStarted:" + activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        FLogger.d(TAG, "onActivityResumed:" + activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        FLogger.d(TAG, "onActivityPaused:" + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        FLogger.d(TAG, "onActivityStopped:" + activity.getClass().getName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        FLogger.d(TAG, "onActivitySaveInstanceState:" + activity.getClass().getName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        FLogger.d(TAG, "onActivityDestroyed:" + activity.getClass().getName());
    }
}
