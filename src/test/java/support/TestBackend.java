package support;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import cn.lm.sdk.ui.floatView.FloatBallService;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once per test JVM, points the app's setting at it, and binds the
 * float ball's service as the system would.
 */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    /** Call in each test's setup: Robolectric makes a new application for every test. */
    public static synchronized BackendServer start() {
        try {
            if (server == null) {
                server = new BackendServer(0);
                server.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        pointBackendAt(server.url());
        // Robolectric starts no service on bindService: hand out the float ball's binder as the
        // system would.
        FloatBallService ball = Robolectric.buildService(FloatBallService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatBallService.class),
                ball.onBind(new Intent(app, FloatBallService.class)));
        return server;
    }

    /** Points the app's setting lm_backend_url at url, as the manifest would give it. */
    public static void pointBackendAt(String url) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("lm_backend_url", url);
        if (app.getApplicationInfo().metaData != null) {
            app.getApplicationInfo().metaData.putString("lm_backend_url", url);
        }
    }

    /** Runs the main looper and waits for background threads until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
