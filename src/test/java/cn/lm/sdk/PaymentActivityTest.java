/*
 * Drives the payment page under Robolectric against a local BackendServer. setUp starts the server
 * and routes every charge report into a list. startGameAndEnterRole takes the game through init,
 * login and role entry so that GameSDKProxy.pay can run. openPage opens the page directly from a
 * hand-built PayInfo. No script runs in the test WebView, so each test takes the object registered
 * as "webView" from the shadow WebView and calls its methods. Failure reports are then read either
 * from the list or from the "kxd" log.
 */
package cn.lm.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lm.sdk.apiAndCallback.ChargeCallback;
import cn.lm.sdk.entry.InitResult;
import cn.lm.sdk.entry.PayInfo;
import cn.lm.sdk.ui.BaseHintDialog;
import cn.lm.sdk.ui.HelpUIDialog;
import cn.lm.sdk.ui.floatView.FlyingBall;

import com.bririrex.sdk.GameSDKProxy;
import com.daldara.DaldaraActivity;
import com.gartavia.juhesdk.JuHeSdk;

import fusion.lm.means.proxy.FusionCommonSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
 * The payment page: opened by the game's pay, served by the stand-in, its close button and back
 * key, the report when it closes (at once without payClick, after the order check with it), the
 * wallet links and the `webView` script interface.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    private BackendServer server;
    private Application app;
    /**
     * Each charge report is stored as "code msg", for example "1 支付失败". JUnit builds a new test
     * instance per test, so the list starts empty each time.
     */
    private final List<String> charges = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
        // The charge callback is static, so setUp points it at this instance's list before
        // anything can report.
        CallbackResultService.chargeCallBack = new ChargeCallback() {
            @Override
            public void callback(int code, String msg) {
                charges.add(code + " " + msg);
            }
        };
    }

    /**
     * The game as the script drives it: init, then a login whose account SDK answer is given
     * directly (as the login screen gives it) for a new account at the stand-in, then the role
     * entering the game (stateTag 1, the channel's dataType 3).
     */
    public static ActivityController<DaldaraActivity> startGameAndEnterRole(BackendServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // SDK objects are cleared by their static field names, so each run builds them fresh. The
        // names must match the fields in those classes.
        Bridge.clear();
        for (Class<?> type : new Class<?>[]{JuHeSdk.class, FusionCommonSdk.class}) {
            Singletons.reset(type, "instance");
        }
        Singletons.reset(FlyingBall.class, "flyingBall");
        // Login state is static, so it is cleared before this flow logs in again.
        CallbackResultService.isLogin = false;
        CallbackResultService.mSession = null;
        // The application hooks run before the game activity is built, as they would before any
        // activity exists.
        FusionCommonSdk.getInstance().onApplicationAttachBaseContextInApplication(app, app);
        FusionCommonSdk.getInstance().onApplicationCreate(app);
        ActivityController<DaldaraActivity> game = Robolectric.buildActivity(DaldaraActivity.class).setup();

        GameSDKProxy.initSDK("{}");
        // Init answers later, so the flow waits for the script bridge to receive onInitResult
        // before it asks to log in.
        TestBackend.waitFor(() -> Bridge.last("onInitResult") != null);
        GameSDKProxy.login("{}");
        // Login both registers loginCallBack and starts LoginActivity. Both are awaited so that
        // the callback call below cannot hit null.
        TestBackend.waitFor(() -> CallbackResultService.loginCallBack != null
                && LoginActivity.class.getName().equals(nextStartedClass(app)));
        // Drops the queued LoginActivity start, so later checks of started activities see only
        // what comes after it.
        shadowOf(app).clearNextStartedActivities();
        String uid = fusion.lm.communal.primary.PolymerChannelSdkTest.newAccount(server);
        // Whole seconds from the millisecond clock: 12345678 ms gives "12345". loginSign is made
        // from the same value.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        CallbackResultService.isLogin = true;
        // Gives the login screen's answer directly, with code 0, the new account id, the time and
        // a sign from BackendServer.loginSign that the server accepts.
        CallbackResultService.loginCallBack.callback(0, uid, time, BackendServer.loginSign(uid, time), "user" + uid, 20, 1, 0);
        TestBackend.waitFor(() -> Bridge.last("onLoginResult") != null);
        assertTrue(Bridge.last("onLoginResult").contains("\"code\":0"));

        JSONObject role = new JSONObject();
        // roleId r1 and serverId s1 are the same values the pay request below uses.
        role.put("userId", "r1").put("roleId", "r1").put("roleName", "角色").put("accountType", "")
                .put("sex", 0).put("roleLevel", 10).put("serverId", "s1").put("serverName", "一区")
                .put("createTime", 1700000000).put("stateTag", 1).put("atkPwr", 100);
        GameSDKProxy.submitData(role.toString());
        // Runs queued main-thread work, so submitData has taken effect before the game controller
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    private static String nextStartedClass(Application app) {
        Intent next = shadowOf(app).peekNextStartedActivity();
        // Null when nothing was started or the intent has no explicit component. peek leaves the
        // intent queued.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void payThroughThePageEndsInTheUnpaidFailureReport() throws Exception {
        startGameAndEnterRole(server);
        JSONObject pay = new JSONObject();
        // The keys are the ones the script passes to pay. The role and server match the role
        // entered above.
        pay.put("productName", "60元宝").put("productId", "p6").put("productDes", "60元宝").put("serverId", "s1")
                .put("serverName", "一区").put("roleId", "r1").put("roleName", "角色").put("roleLevel", 10)
                .put("amount", 600).put("extInfo", "ext").put("coinNum", 60);
        GameSDKProxy.pay(pay.toString());
        // pay only queues the PaymentActivity intent. The page is built below from that same
        // intent, which getNextStartedActivity also takes off the queue.
        TestBackend.waitFor(() -> PaymentActivity.class.getName().equals(nextStartedClass(app)));

        ActivityController<PaymentActivity> page = Robolectric.buildActivity(PaymentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ShadowWebView web = shadowOf(webView(page.get()));
        // the stand-in serves the page for the link GameSdk made: decrypted, signed, order known
        String html = get(web.getLastLoadedUrl());
        assertTrue(html, html.contains("webView.payClick()"));

        ((PaymentActivity.DaqianCutJS) web.getJavascriptInterface("webView")).payClick();
        page.get().findViewById(id("fusion_img_btn_close")).performClick();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing may be logged yet, because with payClick the report waits for the order check.
        assertNull(juheLog("failed, errorcode"));

        // the order is asked for 5 s later; the stand-in answers unpaid
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestBackend.waitFor(() -> juheLog("failed, errorcode") != null);
        assertTrue(juheLog("failed, errorcode").contains("支付失败"));
    }

    /**
     * Opens the page without the game flow. The pay URL and the order-check URL point at the local
     * server, and the PayInfo travels in the intent under "params".
     */
    private ActivityController<PaymentActivity> openPage() {
        PayInfo info = new PayInfo();
        info.setPayUrl(server.url() + "pay/v1/pay?&p=x&ts=1");
        info.setOrder_id("F1");
        info.setCallbackInfo("cp-1");
        info.setPayOrderQuery(server.url() + "fusion/order/check_h5");
        return Robolectric.buildActivity(PaymentActivity.class,
                new Intent(app, PaymentActivity.class).putExtra("params", info)).setup();
    }

    @Test
    public void leavingWithoutPayClickReportsFailureAtOnce() {
        ActivityController<PaymentActivity> page = openPage();
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        // Without payClick the report is immediate, so code 1 is already in the list right after
        // destroy.
        assertEquals("[1 支付失败]", charges.toString());

        // the page's own "done" button leaves it too
        page = openPage();
        ((PaymentActivity.DaqianCutJS) shadowOf(webView(page.get())).getJavascriptInterface("webView")).PayConfirm();
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void walletLinksGoToTheSystemAndAMissingAlipayShowsItsHint() {
        ActivityController<PaymentActivity> page = openPage();
        WebView web = webView(page.get());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A page on the server returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, server.url() + "pay/v1/next"));

        // A weixin: link returns true and is handed to the system as an ACTION_VIEW intent for
        // that URI.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        Intent weixin = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weixin.getAction());
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), weixin.getData());

        // no app takes the alipay link: the hint offers the download page
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=20000067"));
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof BaseHintDialog && hint.isShowing());
        // Checking is turned off again before confirming, so the browser intent for the download
        // page can start.
        shadowOf(app).checkActivities(false);
        hint.findViewById(id("btn_hint_confirm")).performClick();
        assertEquals(Uri.parse("https://d.alipay.com"), shadowOf(app).getNextStartedActivity().getData());
        assertFalse(hint.isShowing());

        // a link the WebView could not open is opened by openOther
        client.onReceivedError(web, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "unknown scheme", "alipays://platformapi/startapp?appId=1");
        assertEquals("https://pay.example/v1/alipay404?type=alipay", shadowOf(web).getLastLoadedUrl());
        ((PaymentActivity.DaqianCutJS) shadowOf(web).getJavascriptInterface("webView")).openOther();
        assertEquals(Uri.parse("alipays://platformapi/startapp?appId=1"), shadowOf(app).getNextStartedActivity().getData());

        // no WeChat: a hint and the page closes
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=2"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void servicesShowsTheHelpDialog() throws Exception {
        // initResult is static and keeps this value until something resets it. The help dialog
        // reads its text from it.
        CallbackResultService.initResult = new InitResult(new JSONObject().put("help_url", "客服电话: 4008000000_客服QQ: 800000000"));
        ActivityController<PaymentActivity> page = openPage();
        ((PaymentActivity.DaqianCutJS) shadowOf(webView(page.get())).getJavascriptInterface("webView")).Services();

        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpUIDialog && help.isShowing());
    }

    /**
     * Returns the first "kxd" log message that contains part, or null.
     */
    private static String juheLog(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("kxd")) {
            if (item.msg.contains(part)) {
                return item.msg;
            }
        }
        return null;
    }

    /**
     * Fetches the page as the WebView would, fails the test on any status other than 200, and
     * decodes the body as UTF-8.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private WebView webView(Activity activity) {
        return activity.findViewById(id("fusion_webview"));
    }

    /**
     * Looks up a view id by name at run time. getIdentifier returns 0 for an unknown name.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
