package fusion.lm.communal.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the download manager while it runs, so downloads go on behind the update dialog.
 */
public class DownLoadService extends Service {
    private static DownLoadManager downLoadManager;

    /** null until the service has been created. */
    public static DownLoadManager getDownLoadManager() {
        return downLoadManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downLoadManager = new DownLoadManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (downLoadManager != null) {
            downLoadManager.stopAllTask();
            downLoadManager = null;
        }
        super.onDestroy();
    }
}
