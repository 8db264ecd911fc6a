/*
 * Fans each Activity lifecycle event out to the registered ActivityCallback listeners. The class
 * is itself an ActivityCallback, so it can be used wherever a single callback is expected.
 * addActivityCallBack fills a shared list once per distinct listener. Each on* method walks that
 * list in registration order and calls the same method with the same arguments. A listener that
 * throws an Exception is logged under the fusion_sdk tag and skipped, so later listeners still get
 * the event; Errors are not caught and end the walk.
 */
package fusion.lm.means.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import fusion.lm.communal.utils.various.FLogger;

import java.util.ArrayList;
import java.util.List;

public class ActivityCallBacks implements ActivityCallback {
    private static final String TAG = "fusion_sdk";

    /**
     * Listeners are kept in the order they were added, and every dispatch follows that order.
     * Dispatch walks the list with its own iterator. If a listener registers another callback
     * while an event is being dispatched, the loop's next step throws
     * ConcurrentModificationException, which falls outside the try and is not caught.
     */
    private List<ActivityCallback> activityCallbacks = new ArrayList<ActivityCallback>();

    public void addActivityCallBack(ActivityCallback listener) {
        // A null list is replaced here. Each dispatch method treats a null list as having no
        // listeners and does nothing.
        if (activityCallbacks == null) {
            activityCallbacks = new ArrayList<ActivityCallback>();
        }
        // Duplicates are found with contains, which uses equals. Adding the same listener twice
        // leaves one entry, so it hears each event once. Null is rejected, so the dispatch loops
        // never meet a null entry.
        if (!this.activityCallbacks.contains(listener)) {
            if (listener != null) {
                this.activityCallbacks.add(listener);
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
        if (activityCallbacks != null) {

            // Example: with listeners A, B and C, where B throws, A and C still receive the result
            // and only B's exception message is logged. The same Intent object goes to every
            // listener, so changes one listener makes to it are seen by the next.
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onActivityResult(activity, requestCode, resultCode, data);
                }
                catch (Exception e){
                    // Only the exception message is logged; the stack trace is not kept.
                    FLogger.e(TAG,e.getMessage());
                }

            }
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onBackPressed(activity);
                }
                catch (Exception e){
                    FLogger.e(TAG,e.getMessage());
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onConfigurationChanged(activity, newConfig);
                }
                catch (Exception e){
                    FLogger.e(TAG,e.getMessage());
                }
            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onStart(activity);
                }
                catch (Exception e){
                    FLogger.e(TAG,e.getMessage());
                }
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onPause(activity);
                }
                catch (Exception e){
                    FLogger.e(TAG,e.getMessage());
                }
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onResume(activity);
                }
                catch (Exception e){
                    FLogger.e(TAG,e.getMessage());
                }
            }
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onNewIntent(activity, newIntent);
                }
                catch (Exception e){
                    FLogger.e(TAG,e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The permissions and grantResults arrays are passed as the same references to every
        // listener, so a listener that writes into them changes what later listeners see.
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
                catch (Exception e){
                    FLogger.e(TAG,e.getMessage());
                }
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onStop(activity);
                }
                catch (Exception e){
                    FLogger.e(TAG,e.getMessage());
                }
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    // This class never removes a listener, so listeners stay registered after
                    // onDestroy and receive events from later activities.
                    callback.onDestroy(activity);
                }
                catch (Exception e){
                    FLogger.e(TAG,e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onRestart(activity);
                }
                catch (Exception e){
                    FLogger.e(TAG,e.getMessage());
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (activityCallbacks != null) {
            for (ActivityCallback callback : activityCallbacks) {
                try {
                    callback.onWindowFocusChanged(activity, hasFocus);
                }
                catch (Exception e){
                    FLogger.e(TAG,e.getMessage());
                }
            }
        }
    }

}
