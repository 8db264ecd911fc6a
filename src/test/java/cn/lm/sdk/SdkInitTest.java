/*
 * Checks SDK init end to end against a local BackendServer. setUp resets the SDK singletons,
 * replays the application hooks, loads PolymerParams and binds a FloatBallService for init to
 * find. Each test then builds the game activity, calls GameSDKProxy.initSDK and reads the code the
 * script bridge receives. Refusals come either from the server's closed-games set or from a second
 * server that holds its answer until the script has asked.
 */
package cn.lm.sdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.lm.sdk.ui.floatView.FloatBallService;
import cn.lm.sdk.ui.floatView.FlyingBall;

import com.bririrex.sdk.GameSDKProxy;
import com.gartavia.juhesdk.JuHeSdk;
import com.daldara.DaldaraActivity;

import fusion.lm.communal.primary.PolymerParams;
import fusion.lm.means.proxy.FusionCommonSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import support.Bridge;
import support.Singletons;
import support.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SDK init from the game script: GameSDKProxy.initSDK through DaldaraPlatform, JuHeSdk, the
 * container, FusionCommonSdk, PolymerChannelSdk and GameSdk.initChannel to SdkCenterManger.init,
 * which asks the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        Bridge.clear();
        ShadowLog.clear();
        // initResult is static. Nulling it lets the refusal test prove that a refused init stores
        // nothing.
        CallbackResultService.initResult = null;
        Application app = RuntimeEnvironment.getApplication();
        Singletons.reset(JuHeSdk.class, "instance");
        Singletons.reset(FusionCommonSdk.class, "instance");
        // what the splash screen's sdkinit does before it opens the game activity
        FusionCommonSdk.getInstance().onApplicationAttachBaseContextInApplication(app, app);
        FusionCommonSdk.getInstance().onApplicationCreate(app);
        // Must run before a test reads getFusionPfGameId to close its game.
        PolymerParams.getInstance().init(app);
        // the float ball's service, bound by init: Robolectric binds only what it is given
        Singletons.reset(FlyingBall.class, "flyingBall");
        FloatBallService service = Robolectric.buildService(FloatBallService.class).create().get();
        // The binder comes from onBind of a created service, the same object that init's
        // bindService receives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatBallService.class),
                service.onBind(new Intent(app, FloatBallService.class)));
    }

    @After
    public void tearDown() throws Exception {
        // Empties the server's closed-games set after each test, so a refusal added in one test
        // does not outlast it.
        closedGames().clear();
        Singletons.reset(FlyingBall.class, "flyingBall");
    }

    @Test
    public void initAnswersScriptWithSuccessAndKeepsBackendAnswer() {
        Robolectric.buildActivity(DaldaraActivity.class).setup();
        GameSDKProxy.initSDK("{}");

        TestBackend.waitFor(() -> Bridge.last("onInitResult") != null);
        // Code 0 means success, and the backend answer that was kept carries a non-empty help URL.
        assertEquals("{\"code\":0}", Bridge.last("onInitResult"));
        assertNotNull(CallbackResultService.initResult);
        assertFalse(CallbackResultService.initResult.getHelpUrl().isEmpty());
    }

    @Test
    public void initRefusedByBackendReachesTheScriptAsFailure() {
        closedGames().add(PolymerParams.getInstance().getFusionPfGameId());
        Robolectric.buildActivity(DaldaraActivity.class).setup();
        GameSDKProxy.initSDK("{}");

        TestBackend.waitFor(() -> Bridge.last("onInitResult") != null);
        // A closed game gets code 1, and the platform's "init failed" log carries the backend's
        // message.
        assertEquals("{\"code\":1}", Bridge.last("onInitResult"));
        assertTrue(platformLog("init failed").contains("游戏维护中"));
        assertNull(CallbackResultService.initResult);
        // a later ask gets the failure at once
        Bridge.clear();
        // Only the main looper is run here, with no waitFor, so the answer must come from work
        // already queued on the main thread.
        GameSDKProxy.initSDK("{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"code\":1}", Bridge.last("onInitResult"));
    }

    @Test
    public void aRefusalThatComesAfterTheScriptAskedReachesIt() throws Exception {
        // The latch holds the refusing route until initSDK has returned, so the refusal is sure to
        // arrive after the script asked.
        CountDownLatch asked = new CountDownLatch(1);
        BackendServer refusing = new BackendServer(0);
        refusing.route("/lm/init", request -> {
            // The wait is capped at 10 seconds, so the route answers even if nothing counts down.
            asked.await(10, TimeUnit.SECONDS);
            return BackendServer.Response.json(BackendServer.error(1, "init refused"));
        });
        refusing.start();
        TestBackend.pointBackendAt(refusing.url());
        try {
            Robolectric.buildActivity(DaldaraActivity.class).setup();
            GameSDKProxy.initSDK("{}");
            asked.countDown();
            TestBackend.waitFor(() -> Bridge.last("onInitResult") != null);
            assertEquals("{\"code\":1}", Bridge.last("onInitResult"));
        } finally {
            refusing.stop();
        }
    }

    /** DaldaraPlatform logs the init result under "kxd". */
    private static String platformLog(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("kxd")) {
            if (item.msg.contains(part)) {
                return item.msg;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Set<String> closedGames() {
        // Unchecked cast: the server keeps its state as untyped values, and this entry holds the
        // ids of closed games.
        return (Set<String>) server.state.get("lm.closed_games");
    }
}
