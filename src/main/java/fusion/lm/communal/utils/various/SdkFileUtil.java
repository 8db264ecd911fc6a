package fusion.lm.communal.utils.various;

import android.content.Context;

import fusion.lm.communal.ReleaseSwitch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the trail of fusion calls the game made (init, login, pay, lifecycle ...) in the app's
 * file fusion_sdk_steps.log, one line per call with its time, while ReleaseSwitch.SHOW_LOG is on,
 * so an integration can be checked afterwards.
 */
public class SdkFileUtil {
    private static final String TAG = "fusion_sdk";
    private static final String FILE_NAME = "fusion_sdk_steps.log";
    private static volatile SdkFileUtil instence;

    public static SdkFileUtil getInstence() {
        if (instence == null) {
            synchronized (SdkFileUtil.class) {
                if (instence == null) {
                    instence = new SdkFileUtil();
                }
            }
        }
        return instence;
    }

    /**
     * Nothing is written without a context or while logging is off.
     */
    public synchronized void write(String step, Context context) {
        if (context == null || !ReleaseSwitch.SHOW_LOG) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        File file = new File(context.getFilesDir(), FILE_NAME);
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((time + "    " + step + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            FLogger.Ex(TAG, e);
        }
    }
}
