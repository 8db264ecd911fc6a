package com.daldara;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.bririrex.sdk.GameSDKProxy;
import com.gartavia.juhesdk.JuHeSdk;

import fusion.lm.communal.dialog.PrivateDialog;

import java.time.Duration;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;
import support.Bridge;
import support.Singletons;
import support.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as README's start command runs it: from the manifest's launcher through the JuHe
 * splash and the consent dialog (agreed to) to the game activity, whose script then asks for
 * initSDK and gets the answer through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherReachesGameActivityAndInitAnswers() throws Exception {
        BackendServer server = TestBackend.start();
        // this device came through an ad: the backend lets GDT and JinRiTouTiao report
        server.state.put("juhe_ad_report", true);
        Bridge.clear();
        // a fresh consent dialog and aggregator, as in a new process (an earlier test may have used them)
        Singletons.reset(PrivateDialog.class, "instace");
        Singletons.reset(JuHeSdk.class, "instance");
        Application app = RuntimeEnvironment.getApplication();

        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The splash shows for two seconds; the device's clock runs on with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity consent = open(nextStarted(app));
        assertEquals("fusion.lm.communal.element.SplashScreenActivity", consent.getClass().getName());

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(id(app, "pb_login_acceptAgreement"))).setChecked(true);
        dialog.findViewById(id(app, "tv_sava_dialog_confirg")).performClick();

        Activity game = open(nextStarted(app));
        assertTrue(game instanceof DaldaraActivity);
        assertTrue(splash.isFinishing() && consent.isFinishing());

        GameSDKProxy.initSDK("{}");
        TestBackend.waitFor(() -> Bridge.last("onInitResult") != null);
        assertEquals("{\"code\":0}", Bridge.last("onInitResult"));

        // each ad medium has started its SDK with the id of juhe_config.xml; GDT and JinRiTouTiao once
        // the backend said so
        TestBackend.waitFor(() -> Stream.of("BaiduAction appId=18000001", "GDTAction userActionSetId=1200001", "AppLog aid=230001",
                "TurboAgent appId=560001", "GismSDK appID=39001").allMatch(init -> ShadowLog.getLogsForTag(init.split(" ")[0]).stream()
                .anyMatch(item -> item.msg.startsWith("init " + init.split(" ")[1]))));
        server.state.remove("juhe_ad_report");
    }

    private static Intent nextStarted(Application app) {
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int id(Application app, String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
