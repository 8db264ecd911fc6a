package fusion.lm.means.proxy;

import android.app.Activity;
import android.os.Bundle;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.entry.Session;

import fusion.lm.communal.bean.CheckRealNameInfo;
import fusion.lm.communal.primary.PolymerChannelSdkTest;
import fusion.lm.communal.primary.PolymerChannelSdkTest.Recorder;
import fusion.lm.means.module.ModuleFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import support.TestBackend;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** FusionCommonSdk's public calls, with the channel module loaded and without one. */
@RunWith(RobolectricTestRunner.class)
public class FusionCommonSdkTest {
    private BackendServer server;
    private Activity activity;
    private Recorder listener;
    private final FusionCommonSdk sdk = FusionCommonSdk.getInstance();

    @Before
    public void setUp() {
        // Must run in every setUp because Robolectric makes a new Application per test, which
        // loses the lm_backend_url setting and the float ball binding.
        server = TestBackend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new Recorder();
    }

    @Test
    public void gettersAndUtmaWithTheModule() throws Exception {
        PolymerChannelSdkTest.initFusion(activity, listener);
        assertEquals(0, sdk.getChannelId());
        assertEquals("daqian", sdk.getChannelName());
        assertEquals("2.1", sdk.getChannelVersion());
        assertEquals("3001", sdk.getPackageId());

        String utma = sdk.getUtma(activity);
        // Expects 32 lower-case hex characters, a dot, then digits; passing utma as the message
        // shows the actual value when the match fails.
        assertTrue(utma, utma.matches("[0-9a-f]{32}\\.\\d+"));
        // A second call must give the same text, so the value is kept rather than made anew.
        assertEquals(utma, sdk.getUtma(activity));
        // An Application is a Context but not an Activity, so this must throw. Any Exception type
        // passes, while the AssertionError from fail is an Error and is not swallowed by the
        // catch.
        try {
            sdk.getUtma(activity.getApplication());
            fail("getUtma takes an Activity only");
        } catch (Exception expected) {
        }
    }

    @Test
    public void optcApiCallsTheModulesStringMethod() throws Exception {
        PolymerChannelSdkTest.initFusion(activity, listener);
        // Reads the SDK's module directly so the effect of optcApi can be seen through
        // getModuleName.
        Field module = FusionCommonSdk.class.getDeclaredField("channelModule");
        module.setAccessible(true);
        fusion.lm.means.module.CommonInterface channel = (fusion.lm.means.module.CommonInterface) module.get(sdk);

        // optcApi is expected to call the module's one-String method of that name with the
        // argument.
        sdk.optcApi("setModuleName", "cn.lm.sdk.GameSdk");
        assertEquals("cn.lm.sdk.GameSdk", channel.getModuleName());
        // An unknown method name must not throw; the test just carries on.
        sdk.optcApi("noSuchMethod", "x");
        // Sets the name to fusion.sdk.channel.lm.Lm so that later tests sharing this module see
        // that name.
        sdk.optcApi("setModuleName", "fusion.sdk.channel.lm.Lm");
        assertEquals("fusion.sdk.channel.lm.Lm", channel.getModuleName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void realNameAndAccountTimeCallsReachTheBackend() throws Exception {
        PolymerChannelSdkTest.initFusion(activity, listener);
        // Returns the new account's user id, which the account_times record below is checked
        // against.
        String uid = PolymerChannelSdkTest.loginNewAccount(server, activity, listener);

        sdk.checkRealNameInfo(activity, new CheckRealNameInfo("张三", "11010519491231002X"));
        TestBackend.waitFor(() -> listener.last("onResult") != null);
        int age = Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).getYears();
        assertEquals("5 {\"realNameStatus\":1,\"age\":" + age + "}", listener.last("onResult"));

        // Without clearing, waitFor would see the previous onResult at once and the check would
        // read the old answer.
        listener.calls.clear();
        // Only the last character differs from the valid number, so the checksum fails and the
        // backend refuses it. The SDK's answer must start with 401.
        sdk.checkRealNameInfo(activity, new CheckRealNameInfo("张三", "110105194912310021"));
        TestBackend.waitFor(() -> listener.last("onResult") != null);
        assertTrue(listener.last("onResult"), listener.last("onResult").startsWith("401 "));

        listener.calls.clear();
        sdk.uploadAccountTimes(activity, 3600);
        TestBackend.waitFor(() -> listener.last("onResult") != null);
        assertEquals("0 ok", listener.last("onResult"));
        assertTrue(((List<String>) server.state.get("lm.account_times")).contains(uid + ":2001:3600"));

        Session session = new Session();
        session.realNameStatus = 1;
        session.age = 20;
        // onGetRealNameInfo is expected to answer from this static session at once, since realName
        // is checked without waiting.
        CallbackResultService.mSession = session;
        List<String> realName = new ArrayList<>();
        sdk.onGetRealNameInfo(activity, (isRealName, userAge) -> realName.add(isRealName + " " + userAge));
        assertEquals("[true 20]", realName.toString());
        // Cleared so that later tests start with no session.
        CallbackResultService.mSession = null;
    }

    @Test
    public void withoutAModuleInitFailsAndTheCallsDoNothing() throws Exception {
        // a fresh factory finds no module; the loaded one comes back afterwards, since the
        // lifecycle forwarding keeps it
        Field factory = ModuleFactory.class.getDeclaredField("instance");
        factory.setAccessible(true);
        Object loaded = factory.get(null);
        // With the factory nulled, the next use builds a new factory, which then finds no module
        // class once fusion_lm_userimp is gone.
        factory.set(null, null);
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.remove("fusion_lm_userimp");
        try {
            sdk.onApplicationCreate(activity.getApplication());
            sdk.FusionInit(activity, listener);
        } finally {
            // Put back in finally so later tests get the loaded module even if init throws.
            factory.set(null, loaded);
        }
        // Init must report exactly one failure, with this message.
        assertEquals("[initFailed:拉起 渠道sdk失败]", listener.calls.toString());

        // These are the fallbacks with no module: 0, empty name, "0" version and "0" package id.
        assertEquals(0, sdk.getChannelId());
        assertEquals("", sdk.getChannelName());
        assertEquals("0", sdk.getChannelVersion());
        assertEquals("0", sdk.getPackageId());
        sdk.FusionLogin(activity);
        sdk.FusionLogout(activity, true);
        sdk.FusionPay(activity, new FusionPayParams());
        sdk.FusionSubmitData(activity, new FusionUserExtraData());
        sdk.FusionExit(activity);
        sdk.checkRealNameInfo(activity, new CheckRealNameInfo("张三", "11010519491231002X"));
        sdk.uploadAccountTimes(activity, 1);
        List<String> realName = new ArrayList<>();
        sdk.onGetRealNameInfo(activity, (isRealName, userAge) -> realName.add("called"));
        sdk.optcApi("setModuleName", "x");
        // The sleep lets background threads finish and idle drains the main looper, so any late
        // callback would show up before the counts below are checked.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, listener.calls.size());
        assertTrue(realName.isEmpty());
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
