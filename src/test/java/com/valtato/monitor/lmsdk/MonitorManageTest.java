package com.valtato.monitor.lmsdk;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import cn.lm.sdk.CallbackResultService;

import com.valtato.monitor.lmsdk.baidu.Oaid;

import fusion.lm.communal.primary.PolymerChannelSdkTest;
import fusion.lm.communal.primary.PolymerParams;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionPayParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import support.Singletons;
import support.TestBackend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The attribution monitor as GameSdk drives it through FusionCommonSdk: MonitorManage loads the
 * collects the manifest lists, each hands GameSdk's events to its SDK stand-in (which logs them
 * under its own tag) with the keys Distribute reads, and the collects' records reach the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorManageTest {
    private static final String[] SDK_TAGS = {"AppLog", "TurboAgent", "GDTAction", "BaiduAction", "GismSDK"};

    private BackendServer server;
    private Application app;
    private Activity activity;
    /**
     * Passed into PolymerChannelSdkTest's helpers with each init and login call.
     */
    private PolymerChannelSdkTest.Recorder listener;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new PolymerChannelSdkTest.Recorder();
        // a fresh MonitorManage: no collects and no upload listener left from earlier tests
        Singletons.reset(MonitorManage.class, "instance");
        ShadowLog.clear();
        // Cleared in place, so the backend's list must already exist when setUp runs.
        logs().clear();
    }

    @After
    public void tearDown() throws Exception {
        // parameters loaded from this test's meta-data, and the OAID, are not kept for later tests
        Singletons.reset(PolymerParams.class, "instance");
        Singletons.reset(Oaid.class, "instance");
    }

    @Test
    public void gameSdkEventsReachEveryListedCollectsSdk() throws Exception {
        // the device's OAID provider has answered
        Field oaid = Oaid.class.getDeclaredField("oaid");
        oaid.setAccessible(true);
        oaid.set(Oaid.getInstance(), "oaid-1");
        PolymerChannelSdkTest.initFusion(activity, listener);          // application create, launch
        // Waits for the gdt, kuaishou and toutiao init records before the resume, pause and login
        // events.
        expectInitRecords();
        FusionCommonSdk.getInstance().onResume(activity);
        FusionCommonSdk.getInstance().onPause(activity);
        // The returned uid is what GDT's setUserUniqueId and the backend's register and pay
        // records are checked against.
        String uid = PolymerChannelSdkTest.loginNewAccount(server, activity, listener);   // first login: register too

        FusionPayParams params = new FusionPayParams();
        params.setOrderId("cp-monitor");
        params.setTotalPrice(600);
        params.setBuyNum(1);
        params.setProductId("p6");
        params.setProductName("60元宝");
        // Nulled first, so the wait below sees the callback this FusionPay installs and not one
        // left over from an earlier test.
        CallbackResultService.chargeCallBack = null;
        FusionCommonSdk.getInstance().FusionPay(activity, params);
        TestBackend.waitFor(() -> CallbackResultService.chargeCallBack != null);
        // the payment page's answer when the order check says paid
        JSONObject paid = new JSONObject().put("orderId", "cp-monitor").put("amount", 600).put("type", 12)
                .put("equal_date", "").put("money", 6);
        CallbackResultService.chargeCallBack.callback(0, paid.toString());

        FusionCommonSdk.getInstance().FusionExit(activity);
        // Exit asks for confirmation in an alert. The positive button confirms it, and idling the
        // main looper runs the queued work so GismSDK's exit_app is logged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // expect() checks presence, not order, and each text is a substring, so "pay 6.0" also
        // matches a longer line.
        expect("AppLog", "init aid=100001 channel=daldara", "onResume", "onPause", "event log_in",
                "event register", "event purchase");
        expect("TurboAgent", "init appId=100002 appName=daldara channel=longmao", "page_resume", "page_pause",
                "register appId=100002", "pay 6.0");
        expect("GDTAction", "init userActionSetId=100003 secretKey=gdt_secret_key channel=1", "logAction START_APP",
                "setUserUniqueId " + uid, "logAction LOGIN", "logAction REGISTER", "logAction PURCHASE");
        expect("BaiduAction", "setOaid oaid-1", "init appId=100004 appKey=baidu_app_key", "logAction START_APP", "logAction LOGIN",
                "logAction REGISTER", "logAction PURCHASE {\"purchase_money\":600");
        expect("GismSDK", "init appID=100005 appName=daldara channel=daqian", "launch_app", "event register",
                "event pay", "exit_app");

        // register and pay records of the collects reach GameSdk's uploadMonitorLog and the backend
        List<Map<String, String>> logs = logs();
        // Each record-keeping collect must send a register record (type 2) and a pay record (type
        // 3) carrying the new uid and game_id 1001.
        for (String record : new String[]{"gdt 2", "gdt 3", "kuaishou 2", "kuaishou 3", "toutiao 2", "toutiao 3"}) {
            TestBackend.waitFor(() -> logs.stream().anyMatch(log -> uid.equals(log.get("user_id"))
                    && record.equals(log.get("pf_name") + " " + log.get("type")) && "1001".equals(log.get("game_id"))));
        }
    }

    @Test
    public void unlistedAndMissingCollectsAreSkipped() {
        // Only .GDTCollect names a collect that exists. The unknown name, the empty entry and the
        // missing class are skipped, and GDT still starts.
        setMeta("lm_module_collect_name", ".GDTCollect,.NoSuchCollect,,com.example.Missing");
        PolymerChannelSdkTest.initFusion(activity, listener);
        FusionCommonSdk.getInstance().onResume(activity);

        expect("GDTAction", "init userActionSetId=100003", "logAction START_APP");
        for (String tag : new String[]{"AppLog", "TurboAgent", "BaiduAction", "GismSDK"}) {
            assertTrue(tag, ShadowLog.getLogsForTag(tag).isEmpty());
        }
    }

    @Test
    public void delayedActivationWaitsForAVerifiedLogin() {
        // Delayed activation is switched on with platform kuaishou. PolymerParams is initialised
        // again so it reads this new meta-data before initFusion.
        setMeta("fusion_statistics_active", true);
        setMeta("fusion_lm_tf_pfname", "kuaishou");
        PolymerParams.getInstance().init(app);
        PolymerChannelSdkTest.initFusion(activity, listener);
        FusionCommonSdk.getInstance().onResume(activity);
        // Before any login, none of the SDKs has started.
        for (String tag : SDK_TAGS) {
            assertTrue(tag, ShadowLog.getLogsForTag(tag).isEmpty());
        }

        // a failed login does not activate
        PolymerChannelSdkTest.login(activity, listener, "999", "1", BackendServer.loginSign("999", "1"));
        assertTrue(ShadowLog.getLogsForTag("TurboAgent").isEmpty());

        // the first verified login activates, and its registration reaches the activated media and the backend
        String uid = PolymerChannelSdkTest.loginNewAccount(server, activity, listener);
        // After the verified login, each of these SDKs shows its init, its resume-time event and
        // the registration.
        expect("TurboAgent", "init appId=100002", "page_resume", "register appId=100002");
        expect("GDTAction", "init userActionSetId=100003", "logAction START_APP", "logAction REGISTER");
        expect("AppLog", "init aid=100001", "onResume", "event register");
        expectInitRecords();
        // The registration record carries pf_name kuaishou, the platform set in meta-data above.
        TestBackend.waitFor(() -> logs().stream().anyMatch(log -> uid.equals(log.get("user_id")) && "kuaishou".equals(log.get("pf_name"))));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> logs() {
        // The cast is unchecked because the backend keeps fusion.monitor_logs in its untyped state
        // map.
        return (List<Map<String, String>>) server.state.get("fusion.monitor_logs");
    }

    /** The init record of each collect that keeps records reaches the backend. */
    private void expectInitRecords() {
        // Type 1 records are init records. Only gdt, kuaishou and toutiao are expected to send
        // them.
        for (String record : new String[]{"gdt 1", "kuaishou 1", "toutiao 1"}) {
            TestBackend.waitFor(() -> logs().stream().anyMatch(log -> record.equals(log.get("pf_name") + " " + log.get("type"))));
        }
    }

    private static void expect(String tag, String... texts) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        for (String text : texts) {
            // On failure, the message shows the tag, the missing text and the tag's whole log
            // list.
            assertTrue(tag + ": " + text + " in " + logs, logs.stream().anyMatch(item -> item.msg.contains(text)));
        }
    }

    /** Sets application meta-data as the manifest would give it. */
    private void setMeta(String key, Object value) {
        // Writes the value both to the package manager's stored PackageInfo and to the
        // application's own ApplicationInfo, so code reading either source sees it.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (Bundle metaData : new Bundle[]{info.applicationInfo.metaData, app.getApplicationInfo().metaData}) {
            // A source without a meta-data bundle is skipped rather than created.
            if (metaData == null) {
                continue;
            }
            // Booleans are stored with putBoolean. Any other value is cast to String, so only
            // Boolean and String values work here.
            if (value instanceof Boolean) {
                metaData.putBoolean(key, (Boolean) value);
            } else {
                metaData.putString(key, (String) value);
            }
        }
    }
}
