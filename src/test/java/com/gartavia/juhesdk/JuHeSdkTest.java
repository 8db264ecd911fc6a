/*
 * Exercises JuHeSdk's ad reporting in Robolectric. Each test starts the backend with its
 * juhe_ad_report switch set, builds a fresh JuHeSdk and puts a RecordingContainer into its private
 * container field. It then drives login, game data and pay through the SDK. Results come from two
 * places: the ShadowLog lines the media write under their own tags, and the event strings the
 * backend keeps in its juhe_ad_events list. Checks on GDT and JinRiTouTiao depend on a backend
 * round trip, so they go through TestBackend.waitFor. The media that ask nothing are asserted at
 * once.
 */
package com.gartavia.juhesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.gartavia.callback.JHCommonCb;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.container.IContainer;
import com.gartavia.toufang.JuHeSDKTouFangMedia_GuangDianTong;
import com.gartavia.toufang.JuHeSDKTouFangMedia_JinRiTouTiao;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import support.Singletons;
import support.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JuHeSdk driving the five ad media with the shipped juhe_config.xml and its media keys; the
 * channel's part is a container of the test. GDT and JinRiTouTiao ask the backend stand-in, whose
 * switch "juhe_ad_report" says report or not, and whose payment check answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class JuHeSdkTest {

    /**
     * start() fills controller, sdk and container, so every test must call it before login(),
     * pay() or controller.get() can use them.
     */
    private BackendServer server;
    private ActivityController<Activity> controller;
    private JuHeSdk sdk;
    private RecordingContainer container;

    @Before
    public void setUp() throws Exception {
        // server.state is the map that the switch is written into and the event list is read from.
        server = TestBackend.start();
        // the shipped keys make every test's media ask the backend 3 s after an event: let the
        // checks of earlier tests land before this one counts
        Thread.sleep(3500);
        // Runs whatever main-looper tasks those late answers queued, so their log lines land
        // before ShadowLog.clear() and not in the middle of this test.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        // The list is cleared in place rather than replaced, because count() reads it straight out
        // of server.state.
        events().clear();
        // Without this reset, getInstance() in start() would return the SDK an earlier test wired
        // to its own container and callbacks.
        Singletons.reset(JuHeSdk.class, "instance");
        // JuHeUserInfo is its own singleton, so an earlier test's logged-in user would otherwise
        // carry over.
        JuHeUserInfo.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Removed so tests in other classes never see this class's switch value.
        server.state.remove("juhe_ad_report");
    }

    /**
     * The switch is set before doJuHeInit so the media's first backend question already sees it.
     * The container is injected after onCreate and before doJuHeInit, so init goes through
     * RecordingContainer.doChannelInit, which succeeds at once.
     */
    private void start(boolean backendReports) throws Exception {
        server.state.put("juhe_ad_report", backendReports);
        controller = Robolectric.buildActivity(Activity.class).setup();
        sdk = JuHeSdk.getInstance();
        sdk.onCreate(controller.get());
        container = new RecordingContainer();
        // The field is private, so reflection sets it on this one instance. A rename throws
        // NoSuchFieldException and fails the test here.
        Field field = JuHeSdk.class.getDeclaredField("container");
        field.setAccessible(true);
        field.set(sdk, container);
        sdk.doJuHeInit(controller.get(), new Ignore());
    }

    @Test
    public void mediaWithKeysReportWhatTheBackendLets() throws Exception {
        start(true);
        // GDT's START_APP and AppLog's init appear only once the backend has let them report, so
        // waiting for both shows that both answers arrived.
        TestBackend.waitFor(() -> log("GDTAction").contains("logAction START_APP") && log("AppLog").contains("init "));
        // One do=active event for each medium that asks the backend, here GDT and JinRiTouTiao.
        assertEquals(2, count("do=active"));
        assertTrue(log("BaiduAction").contains("init appId=18000001"));
        assertTrue(log("TurboAgent").contains("init ") && log("GismSDK").contains("launch_app appID=39001"));

        // a new user registers, its role logs in and levels up, and a paid order follows; the media
        // that ask nothing report at once
        login("u1");
        // A role login followed by a levelup to 10. The levelup is what AppLog and GismSDK report
        // as update_level and upgrade with level 10.
        sdk.doJuHeSubmitGameData(role("9"), JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        sdk.doJuHeSubmitGameData(role("10"), JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
        // pay() hands back the pay callback the container captured, and onPaySuccess plays the
        // channel confirming. The pay info gives price 6.5 and number 650: BaiduAction logs
        // purchase_money 650, while TurboAgent and GismSDK log 6.5.
        pay().onPaySuccess("ok");
        assertTrue(log("AppLog").contains("event update_level {\"level\":10}") && log("GismSDK").contains("upgrade {\"level\":10}"));
        assertTrue(log("BaiduAction").contains("logAction REGISTER")
                && log("BaiduAction").contains("logAction PURCHASE {\"purchase_money\":\"650\"}"));
        assertTrue(log("TurboAgent").contains("register") && log("TurboAgent").contains("pay 6.5"));
        assertTrue(log("GismSDK").contains("register") && log("GismSDK").contains("\"pay_amount\":6.5"));

        // GDT and JinRiTouTiao report what the backend lets; its payment check answers unpaid
        TestBackend.waitFor(() -> log("GDTAction").contains("logAction REGISTER {\"userid\":\"u1\"}")
                && log("GDTAction").contains("setUserUniqueId u1") && log("AppLog").contains("event log_in")
                && log("AppLog").contains("event register"));
        // The login event joins the user from the channel login with the server s1 and role r1
        // from the submitted game data.
        assertTrue(events().stream().anyMatch(e -> e.startsWith("do=login") && e.contains("user_name=u1&server_id=s1&role_id=r1")));
        // Pay events are counted only after both asking media have logged their unpaid check
        // result.
        TestBackend.waitFor(() -> lines("toufang", "check_pay_method not report") == 2);
        // The ampersand in "do=pay&" keeps do=pay_status events out of this count; each asking
        // medium sends one of each.
        assertEquals(2, count("do=pay&"));
        assertEquals(2, count("do=pay_status"));
        // Since the backend said unpaid, neither GDT nor AppLog logs a purchase.
        assertFalse(log("GDTAction").contains("PURCHASE") || log("AppLog").contains("purchase"));
    }

    @Test
    public void backendSaysNotReportAndAKnownUserIsNoRegister() throws Exception {
        // Reporting is off, and the same user logs in twice.
        start(false);
        login("u1");
        login("u1");
        // The test waits for two "init not report" and two "register not report" lines from the
        // toufang tag.
        TestBackend.waitFor(() -> lines("toufang", "init not report") == 2 && lines("toufang", "register not report") == 2);
        assertEquals(2, count("do=active"));
        assertEquals(2, count("do=reg"));
        // BaiduAction asks nothing, yet it logs REGISTER once across both logins, so the repeated
        // user is not registered again.
        assertEquals(1, lines("BaiduAction", "logAction REGISTER"));
        // With reporting refused, neither GDT nor AppLog ever calls init.
        assertFalse(log("GDTAction").contains("init") || log("AppLog").contains("init"));
    }

    @Test
    public void aPaymentCheckAnswerWithoutACodeCountsAsReport() throws Exception {
        start(false);
        // A separate server whose only route answers ad_pay_status with a msg field and no code
        // field.
        BackendServer odd = new BackendServer(0);
        odd.route("/juhe/ad_pay_status", request -> BackendServer.Response.json(new JSONObject().put("msg", "no code")));
        odd.start();
        // From here on the media send their requests to the odd server instead of the shared
        // backend.
        TestBackend.pointBackendAt(odd.url());
        // A thread-safe list, because the answers arrive through media callbacks while waitFor
        // polls the size from the test thread.
        List<String> answers = new CopyOnWriteArrayList<>();
        JHCommonCb answer = new JHCommonCb() {
            public void onSuccess(String msg) { answers.add(msg); }
            public void onFail(String msg) { answers.add(msg); }
        };
        try {
            // Each medium is built directly, bypassing JuHeSdk, so only its payment check runs.
            // Both share one callback that records success and failure messages alike.
            new JuHeSDKTouFangMedia_GuangDianTong().adPayStatusCheck(controller.get(), "钻石", "p1", "6", "JH1", answer);
            new JuHeSDKTouFangMedia_JinRiTouTiao().adPayStatusCheck(controller.get(), "钻石", "p1", "6", "JH1", answer);
            TestBackend.waitFor(() -> answers.size() == 2);
        } finally {
            // Stopped in finally, so a waitFor timeout does not leave the extra server running.
            odd.stop();
        }
        // A reply without a code is treated as "report" by both media.
        assertEquals("[report, report]", answers.toString());
    }

    // ---- helpers ----

    private void login(String userid) {
        // doJuHeLogin leads to doChannelLogin, which stores the SDK's callback in container.lcb.
        // onLoginSuccess then plays the channel's answer with a user built from userid; for
        // example, "u1" gets the token "token-u1".
        sdk.doJuHeLogin(new Ignore());
        ChannelUserInfo channelUser = new ChannelUserInfo();
        channelUser.setChannel_userid(userid);
        channelUser.setChannel_username(userid);
        channelUser.setChannel_token("token-" + userid);
        container.lcb.onLoginSuccess(channelUser);
    }

    /**
     * doJuHePay reaches doChannelPay, which stores the SDK's pay callback. The caller decides
     * whether to call success or failure on it.
     */
    private OnPayCallBack pay() {
        JuHePayInfo info = new JuHePayInfo();
        info.setProductName("钻石");
        info.setProductId("p1");
        info.setProductPrice("6.5");
        info.setProductNumber("650");
        sdk.doJuHePay(info, new Ignore());
        return container.pcb;
    }

    /**
     * Role r1 on server s1 at the given level. These ids reappear in the backend's login event.
     */
    private static JuHeGameData role(String level) {
        JuHeGameData data = new JuHeGameData();
        data.setRoleId("r1");
        data.setRoleName("阿牛");
        data.setRoleLevel(level);
        data.setServerId("s1");
        data.setServerName("一区");
        return data;
    }

    @SuppressWarnings("unchecked")
    private List<String> events() {
        // The cast is unchecked because the backend keeps juhe_ad_events in its untyped state map.
        return (List<String>) server.state.get("juhe_ad_events");
    }

    private long count(String prefix) {
        return events().stream().filter(e -> e.startsWith(prefix)).count();
    }

    /**
     * Counts the matching log lines of a tag. The same text logged twice, by two events or two
     * media, counts as two.
     */
    private static long lines(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    /**
     * Joins all messages of a tag, one per line, so contains() can find a text in any single
     * message.
     */
    private static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** The game's side: answers are not looked at here. */
    static class Ignore implements OnInitCallBack, OnLoginCallBack, OnPayCallBack {
        public void onInitSuccess(JSONObject result) { }
        public void onInitFailed(String errorCode, String errorMsg, String errorExt) { }
        public void onLoginSuccess(JuHeUserInfo userInfo) { }
        public void onLoginFailed(String errorCode, String errorMsg, String errorExt) { }
        public void onLogoutSuccess(String message) { }
        public void onPaySuccess(String message) { }
        public void onPayFailed(String errorCode, String errorMsg, String errorExt) { }
    }

    /** In place of the channel's container: the test answers login and pay through it. */
    static class RecordingContainer implements IContainer {
        /**
         * These fields hold the callbacks the SDK passed in, so login() and pay() can answer them
         * later. Each new call overwrites the previous callback.
         */
        OnChannelLoginCallback lcb;
        OnPayCallBack pcb;

        public String getChannelSdkVersion() { return "test-1"; }
        /**
         * Init succeeds at once with a null result, so doJuHeInit never waits on a channel.
         */
        public void doChannelInit(Activity activity, OnInitCallBack icb) { icb.onInitSuccess(null); }
        public void doChannelLogin(OnChannelLoginCallback lcb) { this.lcb = lcb; }
        public void doChannelPay(JuHePayInfo info, OnPayCallBack pcb) { this.pcb = pcb; }
        public void doChannelSwitchAccount(OnLogoutCallBack logoutcb) { }
        public void doChannelLogout(OnLogoutCallBack logoutcb) { }
        public void doChannelShowGameCenter() { }
        public void doChannelShowFloat() { }
        public void doChannelShowFloat(Activity activity) { }
        public void doChannelHideFloat() { }
        public void doChannelSubmitGameData(JuHeGameData data, String type) { }
        public void doChannelAppExit(OnAppExitCallBack exit) { }
        public void doChannelShiMing(int onliny_no, OnShiMingCallBack smcb) { }
        public void onCreate(Activity activity) { }
        public void onStart(Activity activity) { }
        public void onResume(Activity activity) { }
        public void onPause(Activity activity) { }
        public void onStop(Activity activity) { }
        public void onRestart(Activity activity) { }
        public void onDestroy(Activity activity) { }
        public void onBackPressed(Activity activity) { }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { }
        public void onNewIntent(Intent intent) { }
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
    }
}
