package fusion.lm.means.callback;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application lifecycle events that FusionPlatformLifecycle forwards to a channel module.
 */
public interface Appication {

    void onAttachBaseContext(Application application, Context base);

    void onCreate(Application application);

    void onTerminate(Application application);

    void onConfigurationChanged(Application application, Configuration newConfig);
}
