/*
 * Drives the game script's entry points on GameSDKProxy end to end under Robolectric against a
 * local backend. Results are read from support.Bridge, where each script callback such as
 * onInitResult or onLoginResult is kept as a JSON string. setUp clears the Bridge and three
 * singletons, repeats the application-level fusion init, builds DaldaraActivity and waits for the
 * init answer, so each test starts from an initialised SDK. Tests fill in the real login screen,
 * look up orders in the backend's state map, idle the main looper to run posted UI work, and read
 * ShadowLog tags and a lifecycle step file.
 */
package com.bririrex.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.LoginActivity;
import cn.lm.sdk.SdkCenterManger;
import cn.lm.sdk.db.UserDataBase;

import com.daldara.DaldaraActivity;
import com.gartavia.juhesdk.JuHeSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import fusion.lm.communal.primary.PolymerChannelSdk;
import fusion.lm.means.callback.FusionsdkListener;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionUserExtraData;
import support.Bridge;
import support.Singletons;
import support.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game script's calls, from GameSDKProxy through DaldaraPlatform, JuHeSdk and the HuShi
 * container down to the fusion layer, the account SDK and the backend stand-in, and back to what
 * the script receives through the engine's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSDKProxyTest {

    /**
     * The stateTag value and the closing brace are left off, so a test appends both; ROLE + "1}"
     * sends stateTag 1.
     */
    private static final String ROLE = "{\"userId\":\"u9\",\"roleId\":\"r1\",\"roleName\":\"阿牛\",\"accountType\":\"1\",\"sex\":1,"
            + "\"roleLevel\":9,\"serverId\":\"s1\",\"serverName\":\"一区\",\"createTime\":1700000000,\"atkPwr\":100,\"stateTag\":";
    /**
     * The object is left open, so a test appends either "}" or a coinNum field and "}".
     */
    private static final String PAY = "{\"productName\":\"钻石\",\"productId\":\"p1\",\"productDes\":\"60钻石\",\"serverId\":\"s1\","
            + "\"serverName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"阿牛\",\"roleLevel\":9,\"amount\":650,\"extInfo\":\"ext\"";

    private BackendServer server;
    private Application app;
    private ActivityController<DaldaraActivity> controller;
    private DaldaraActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Bridge entries and the singleton instances would otherwise carry results and state over
        // from an earlier test.
        Bridge.clear();
        Singletons.reset(JuHeSdk.class, "instance");
        Singletons.reset(FusionCommonSdk.class, "instance");
        Singletons.reset(UserDataBase.class, "instance");
        CallbackResultService.mSession = null;
        // what the start screen does before it opens the game activity
        FusionCommonSdk.getInstance().onApplicationAttachBaseContextInApplication(app, app);
        FusionCommonSdk.getInstance().onApplicationCreate(app);
        controller = Robolectric.buildActivity(DaldaraActivity.class).setup();
        activity = controller.get();
        GameSDKProxy.initSDK("{}");
        // initSDK answers asynchronously; each test relies on this wait before it makes its own
        // calls.
        TestBackend.waitFor(() -> Bridge.last("onInitResult") != null);
    }

    @Test
    public void initSdkAnswersOnceTheChannelIsUp() {
        assertEquals("{\"code\":0}", Bridge.last("onInitResult"));
        assertTrue(GameSDKProxy.sdkPlat.sdkIsInit());
    }

    @Test
    public void loginFailureAndSuccessThenLogout() throws Exception {
        Map<String, String> account = account("juhe" + System.nanoTime() % 100000000, "secret01");
        GameSDKProxy.login("{}");
        // login opens the account SDK's LoginActivity; loginScreen builds that screen from the
        // intent it started.
        LoginActivity screen = loginScreen();

        // a failure as the login screen reports one (a backend answer it can't read)
        CallbackResultService.loginCallBack.callback(1, null, null, null, "账号登录失败网络异常, ", 0, 0, 1);
        TestBackend.waitFor(() -> Bridge.last("onLoginResult") != null);
        JSONObject failed = new JSONObject(Bridge.last("onLoginResult"));
        assertEquals(1, failed.getInt("code"));
        assertEquals("000|000|000|000", fields(failed::opt, "userId", "account", "name", "token"));
        // so is a channel result that lacks the keys the container reads
        Bridge.clear();
        Field module = FusionCommonSdk.class.getDeclaredField("channelModule");
        module.setAccessible(true);
        Field listener = PolymerChannelSdk.class.getDeclaredField("globalListener");
        listener.setAccessible(true);
        ((FusionsdkListener) listener.get(module.get(FusionCommonSdk.getInstance()))).onLoginSuc("{\"userId\":\"1\"}");
        TestBackend.waitFor(() -> Bridge.last("onLoginResult") != null);
        assertEquals(1, new JSONObject(Bridge.last("onLoginResult")).getInt("code"));

        // Cleared so that submitLogin's check for no earlier login result holds.
        Bridge.clear();
        submitLogin(screen, account.get("user_name"), "secret01");
        JSONObject ok = new JSONObject(Bridge.last("onLoginResult"));
        String uid = account.get("user_id");
        assertEquals(0, ok.getInt("code"));
        // userId, account and name all carry the backend user_id, and timestamp is 0.
        assertEquals(uid + "|" + uid + "|" + uid + "|0", fields(ok::opt, "userId", "account", "name", "timestamp"));
        // The token is NO_WRAP Base64 of UTF-8 JSON holding user_id, time and new_sign, and
        // new_sign must equal BackendServer.loginSign for that user id and time.
        JSONObject token = new JSONObject(new String(Base64.decode(ok.getString("token"), Base64.NO_WRAP), "UTF-8"));
        assertEquals(uid, token.getString("user_id"));
        assertEquals(BackendServer.loginSign(uid, token.getString("time")), token.getString("new_sign"));

        GameSDKProxy.logout("{}");
        TestBackend.waitFor(() -> Bridge.last("onLogoutResult") != null);
        assertEquals("{\"code\":0,\"msg\":\"退出登录\"}", Bridge.last("onLogoutResult"));
    }

    @Test
    public void submitDataReachesTheChannelForCreateLoginAndLevelUpOnly() {
        // Each pair maps a stateTag to the dataType the channel should receive, where -1 means the
        // data is not passed on. For example, {3,4} sends tag 3 and expects type 4, while {2,-1}
        // expects the fresh object's 0.
        int[][] tagToType = {{0, 2}, {1, 3}, {3, 4}, {2, -1}, {4, -1}};
        for (int[] pair : tagToType) {
            // A new FusionUserExtraData before each call, so a type left from the previous tag
            // cannot be read.
            SdkCenterManger.getInstance().roleData = new FusionUserExtraData();
            GameSDKProxy.submitData(ROLE + pair[0] + "}");
            idle();
            assertEquals("stateTag " + pair[0], pair[1] < 0 ? 0 : pair[1], SdkCenterManger.getInstance().roleData.getDataType());
        }
        SdkCenterManger.getInstance().roleData = new FusionUserExtraData();
        // With atkPwr removed, even tag 0 leaves the type at 0.
        GameSDKProxy.submitData(ROLE.replace("\"atkPwr\":100,", "") + "0}");
        idle();
        assertEquals(0, SdkCenterManger.getInstance().roleData.getDataType());
    }

    @Test
    public void payCreatesTheFusionOrderAndAFailureReachesThePayCallback() throws Exception {
        // a payInfo without coinNum is dropped before JuHeSdk
        GameSDKProxy.submitData(ROLE + "1}");
        GameSDKProxy.pay(PAY + "}");
        idle();
        assertFalse(log("kxd").contains("do HuShi Pay"));

        Map<String, String> account = account("juhe" + System.nanoTime() % 100000000, "secret01");
        GameSDKProxy.login("{}");
        submitLogin(loginScreen(), account.get("user_name"), "secret01");
        // the backend refuses an order of 0 fen: the failure comes back to OnPayCallBack
        GameSDKProxy.pay(PAY.replace("\"amount\":650", "\"amount\":0") + ",\"coinNum\":0}");
        TestBackend.waitFor(() -> log("kxd").contains("failed, errorcode = 下单失败"));

        GameSDKProxy.pay(PAY + ",\"coinNum\":60}");
        Map<String, Map<String, String>> orders = state("fusion.orders");
        String uid = account.get("user_id");
        // Orders are found by user id, because the order key in the backend's fusion.orders map is
        // not known to the test.
        TestBackend.waitFor(() -> orders.values().stream().anyMatch(o -> uid.equals(o.get("user_id"))));
        Map<String, String> order = orders.values().stream().filter(o -> uid.equals(o.get("user_id"))).findFirst().get();
        // The CP order id is "JH" followed by 17 digits, and the same value is sent as extension.
        assertTrue(order.get("cp_order_id").matches("JH\\d{17}"));
        assertEquals(order.get("cp_order_id"), order.get("extension"));
        // The amount 650 is kept as given, buy_num is 1, and product and role fields come from the
        // pay JSON.
        assertEquals(uid + "|650|p1|钻石|60钻石|1|s1|一区|r1|阿牛|9", fields(order::get, "user_id", "amount",
                "product_id", "product_name", "product_desc", "buy_num", "server_id", "server_name", "role_id", "role_name", "role_level"));
        // The callback URL ends in the package id 1, the packageId that getPlatConfig also
        // reports.
        assertTrue(order.get("callback_url").endsWith("/package_id/1"));
    }

    @Test
    public void exitGameAndTheBackKeyAskAndCancelStays() {
        GameSDKProxy.exitGame("");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
        // The negative button closes the dialog without finishing the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing() || activity.isFinishing());

        // The back key's ACTION_DOWN is consumed but opens no new dialog; only ACTION_UP does.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNotEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void clipboardPlatConfigPayCbUrlAndPhoneInfo() throws Exception {
        // Copy and paste both post work to the main thread, so the looper is idled after each
        // before the text is read.
        GameSDKProxy.copyToClipboard("邀请码 A1B2");
        idle();
        GameSDKProxy.paste();
        idle();
        assertEquals("邀请码 A1B2", GameSDKProxy.getPasteText());

        assertEquals("{\"SDK_FLAG\":\"juhe\",\"SL_TRACKING\":\"0\",\"packageId\":\"1\"}", GameSDKProxy.getPlatConfig(""));

        GameSDKProxy.setPayCbUrl("https://cp.example/pay_cb");
        // setPayCbUrl keeps the URL in the platform object's private payCbUrl field, read here by
        // reflection.
        Field url = GameSDKProxy.sdkPlat.getClass().getDeclaredField("payCbUrl");
        url.setAccessible(true);
        assertEquals("https://cp.example/pay_cb", url.get(GameSDKProxy.sdkPlat));

        GameSDKProxy.loadPhoneInfo("");
        TestBackend.waitFor(() -> Bridge.last("onPhoneInfoResult") != null);
        JSONObject info = new JSONObject(Bridge.last("onPhoneInfoResult"));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // resolution is "width*height" in pixels, taken from the activity's display metrics.
        assertEquals(metrics.widthPixels + "*" + metrics.heightPixels, info.getString("resolution"));
        assertEquals(metrics.density, info.getDouble("density"), 0.001);
        assertEquals("android|" + Build.VERSION.RELEASE + "|" + Build.MODEL, fields(info::opt, "os", "osVersion", "model"));
        assertFalse(info.getString("deviceId").isEmpty());
        assertEquals(info.getString("deviceId"), info.getString("imei"));
        // The phone info has exactly 11 keys, and imei repeats the non-empty deviceId.
        assertEquals(11, info.length());
    }

    @Test
    public void lifecycleReachesJuHeSdkTheContainerAndTheMedia() throws Exception {
        File steps = new File(activity.getFilesDir(), "fusion_sdk_steps.log");
        // The step log is removed first, so the trail holds only this test's lifecycle calls.
        steps.delete();
        ShadowLog.clear();
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("juhe.test"));
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().stop().destroy();

        StringBuilder trail = new StringBuilder();
        // Each step is recorded as a number, a dot and a callback name, for example "9.onPause".
        Matcher step = Pattern.compile("\\d+\\.on[A-Za-z]+").matcher(new String(Files.readAllBytes(steps.toPath()), "UTF-8"));
        while (step.find()) {
            trail.append(step.group()).append(' ');
        }
        // Each callback keeps its own number, so the trail repeats the exact order of the
        // controller calls, the intent, the activity result and the permission result.
        assertEquals("9.onPause 12.onStop 11.onRestart 10.onStart 8.onResume 14.onNewIntent 6.onActivityResult "
                + "15.onRequestPermissionsResult 9.onPause 12.onStop 13.onDestroy ", trail.toString());
        String media = log("toufang");
        // The "toufang" log must show that the media modules also received pause, resume, destroy
        // and permission-result calls.
        assertTrue(media.contains("BaiDu onPause") && media.contains("KuaiShou onResume") && media.contains("UC onDestroy")
                && media.contains("toutiao onRequestPermissionsResult"));
    }

    // ---- helpers ----

    private static String fields(Function<String, Object> source, String... names) {
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            // Joins the values with "|", so ("userId","account") gives "u1|u1"; a missing key
            // shows as "null" through opt or get.
            text.append(text.length() == 0 ? "" : "|").append(source.apply(name));
        }
        return text.toString();
    }

    private static void idle() {
        // Runs every task posted to the main looper, including dialog and activity starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T> T state(String key) {
        // An unchecked cast; the caller's expected type decides what T is.
        return (T) server.state.get(key);
    }

    /** An account the backend knows, as if registered earlier. */
    private Map<String, String> account(String name, String password) {
        Map<String, Map<String, String>> accounts = state("accounts");
        Map<String, String> account = new ConcurrentHashMap<>();
        // The id is 800000 plus a nanoTime-based remainder, which keeps accounts from separate
        // tests apart.
        String id = String.valueOf(800000 + System.nanoTime() % 100000);
        account.put("user_id", id);
        account.put("user_name", name);
        account.put("password", password);
        account.put("mobile", "");
        // The account is stored as already verified (status "1") and aged 30.
        account.put("real_name_status", "1");
        account.put("age", "30");
        accounts.put(id, account);
        return account;
    }

    private LoginActivity loginScreen() {
        idle();
        // The login call must have started LoginActivity, and its intent is used to build the
        // screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private void submitLogin(LoginActivity screen, String name, String password) {
        // The caller must have cleared the Bridge first, because the wait below would otherwise
        // end on an old result.
        assertNull(Bridge.last("onLoginResult"));
        ((EditText) screen.findViewById(id("et_account"))).setText(name);
        ((EditText) screen.findViewById(id("et_password"))).setText(password);
        // The form is filled and submitted through the real views, then the login result is
        // awaited.
        screen.findViewById(id("btn_submit")).performClick();
        TestBackend.waitFor(() -> Bridge.last("onLoginResult") != null);
    }

    private int id(String name) {
        // View ids are resolved by name at run time from the application's resources.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static String log(String tag) {
        StringBuilder text = new StringBuilder();
        // Joins every message logged under the tag, one per line, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
