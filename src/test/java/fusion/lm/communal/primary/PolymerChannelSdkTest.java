/*
 * Exercises the channel module end to end as the game reaches it through the FusionCommonSdk
 * singleton. It runs against the backend from TestBackend, whose state map the tests seed and read
 * directly. setUp starts the server, builds an activity and runs initFusion. Login is then driven
 * by calling the account SDK's static login callback with a uid, a time and a sign from
 * BackendServer.loginSign. Recorder collects every callback as name:argument. Backend work
 * completes asynchronously, so tests poll with TestBackend.waitFor until the expected callback or
 * side effect appears, and only then assert.
 */
package fusion.lm.communal.primary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.PaymentActivity;
import cn.lm.sdk.SdkCenterManger;
import cn.lm.sdk.entry.PayInfo;
import cn.lm.sdk.ui.floatView.FloatBallService;

import fusion.lm.means.callback.FusionsdkListener;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionPayParams;
import fusion.lm.means.proxy.FusionUserExtraData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import support.TestBackend;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The channel module as the game reaches it through FusionCommonSdk (module Lm):
 * login verification, order creation before the channel's pay, role data, logout and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class PolymerChannelSdkTest {
    /**
     * Seeds uids from the clock so separate runs seldom collide in the backend's account map. For
     * example, a time ending in 12345 ms gives 12345 * 1000 = 12345000, and the first uid is
     * 12345001.
     */
    private static final AtomicLong NEXT_UID = new AtomicLong(System.currentTimeMillis() % 100000 * 1000);

    private BackendServer server;
    private Activity activity;
    private Recorder listener;

    /** Records the listener's calls as "name:argument". */
    public static class Recorder implements FusionsdkListener {
        /**
         * A synchronized list, because callbacks can be added from the threads that deliver them
         * while the test thread polls last.
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        /**
         * Scans from the newest entry backwards, so a repeated callback yields its latest
         * argument. Returns null when nothing matches, which the waitFor conditions rely on. For
         * onExit the result is an empty string. The list's lock is held while iterating, as a
         * synchronizedList requires.
         */
        public String last(String name) {
            synchronized (calls) {
                for (int i = calls.size() - 1; i >= 0; i--) {
                    if (calls.get(i).startsWith(name + ":")) {
                        return calls.get(i).substring(name.length() + 1);
                    }
                }
            }
            return null;
        }

        public void initSuc(String s) { calls.add("initSuc:" + s); }
        public void initFailed(String m) { calls.add("initFailed:" + m); }
        public void onLoginSuc(String uid) { calls.add("onLoginSuc:" + uid); }
        public void onLoginFailed(String m) { calls.add("onLoginFailed:" + m); }
        public void onLogout(boolean s) { calls.add("onLogout:" + s); }
        public void onPaySuc(String s) { calls.add("onPaySuc:" + s); }
        public void onPayFail(String s) { calls.add("onPayFail:" + s); }
        public void onExit() { calls.add("onExit:"); }
        public void onResult(int c, String r) { calls.add("onResult:" + c + " " + r); }
    }

    /** What the consent's agree and the game's initSDK do: the application hooks, then FusionInit. */
    public static void initFusion(Activity activity, Recorder listener) {
        // the game is open at the backend (another test may have closed it)
        ((java.util.Set<?>) TestBackend.start().state.get("lm.closed_games")).clear();
        // Robolectric binds no service by itself: the float ball's service answers its bind
        FloatBallService ball = Robolectric.setupService(FloatBallService.class);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, FloatBallService.class), ball.onBind(null));
        // The application hook runs before FusionInit.
        FusionCommonSdk.getInstance().onApplicationCreate(activity.getApplication());
        FusionCommonSdk.getInstance().FusionInit(activity, listener);
        // Waits for either outcome, so a failed init shows up in the assertion below rather than
        // as a timeout.
        TestBackend.waitFor(() -> listener.last("initSuc") != null || listener.last("initFailed") != null);
        assertNull(listener.last("initFailed"));
    }

    /** A new account at the backend, as the account SDK registers one. */
    @SuppressWarnings("unchecked")
    public static String newAccount(BackendServer server) {
        // incrementAndGet gives each account in the run its own uid.
        String uid = String.valueOf(NEXT_UID.incrementAndGet());
        Map<String, String> account = new ConcurrentHashMap<>();
        account.put("user_id", uid);
        account.put("user_name", "user" + uid);
        account.put("password", "pass123");
        account.put("mobile", "");
        account.put("real_name_status", "1");
        account.put("age", "20");
        ((Map<String, Map<String, String>>) server.state.get("accounts")).put(uid, account);
        return uid;
    }

    /** FusionLogin, then the account SDK's login answer for uid with the given sign. */
    public static void login(Activity activity, Recorder listener, String uid, String time, String sign) {
        // Clears earlier calls so last reads only this login's outcome.
        listener.calls.clear();
        FusionCommonSdk.getInstance().FusionLogin(activity);
        // Calls the static loginCallBack directly with code 0 and this uid, time and sign, in
        // place of the account SDK's own screens, so the login FusionLogin started goes on to
        // verification.
        CallbackResultService.loginCallBack.callback(0, uid, time, sign, "登录成功", 20, 1, 0);
        TestBackend.waitFor(() -> listener.last("onLoginSuc") != null || listener.last("onLoginFailed") != null);
    }

    public static String loginNewAccount(BackendServer server, Activity activity, Recorder listener) {
        String uid = newAccount(server);
        // Seconds since the epoch as a string. The same string is sent and signed.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        login(activity, listener, uid, time, BackendServer.loginSign(uid, time));
        assertNotNull(listener.last("onLoginSuc"));
        return uid;
    }

    @Before
    public void setUp() {
        server = TestBackend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new Recorder();
        initFusion(activity, listener);
    }

    @Test
    public void loginIsVerifiedAndReportedAsTheContainerReadsIt() throws Exception {
        String uid = newAccount(server);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        login(activity, listener, uid, time, BackendServer.loginSign(uid, time));

        JSONObject json = new JSONObject(listener.last("onLoginSuc"));
        assertEquals(uid, json.getString("userId"));
        // The reported sign must equal loginSign over the timestamp carried in the same JSON,
        // whatever that timestamp is.
        assertEquals(BackendServer.loginSign(uid, json.getString("timestamp")), json.getString("new_sign"));
        assertEquals(16, json.getString("guid").length());
        assertEquals("3001", new JSONObject(json.getString("cp_ext")).getString("package_id"));
        assertEquals("0", json.getString("channelId"));
        assertEquals("2.1", json.getString("channelVersion"));
        assertEquals("3001", json.getString("packageId"));
        assertEquals("20", json.getString("age"));
        assertEquals("1", json.getString("realNameStatus"));
        assertEquals("0", json.getString("isVisitors"));
        // A verified login adds the uid to the backend's fusion.users set.
        assertTrue(((java.util.Set<?>) server.state.get("fusion.users")).contains(uid));

        // logout reaches the channel and comes back to the game
        FusionCommonSdk.getInstance().FusionLogout(activity, false);
        // No wait is needed: onLogout is recorded by the time FusionLogout returns.
        assertEquals("false", listener.last("onLogout"));
    }

    @Test
    public void loginWithAWrongSignFails() {
        String uid = newAccount(server);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // Sends the real time but a sign made over "1", so the backend's check fails. The failure
        // message must contain its sign-error text.
        login(activity, listener, uid, time, BackendServer.loginSign(uid, "1"));
        assertTrue(listener.last("onLoginFailed").contains("登录签名错误"));
        assertNull(listener.last("onLoginSuc"));
    }

    private static FusionPayParams payParams(String cpOrderId) {
        FusionPayParams params = new FusionPayParams();
        params.setOrderId(cpOrderId);
        // Stored on the backend order as the string "600".
        params.setTotalPrice(600);
        params.setBuyNum(1);
        params.setProductId("p6");
        params.setProductName("60元宝");
        params.setProductDesc("60元宝");
        params.setRoleId("r1");
        params.setRoleName("角色");
        params.setRoleLevel(10);
        params.setServerId("s1");
        params.setServerName("一区");
        return params;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void payCreatesTheOrderBeforeTheChannelPays() {
        String uid = loginNewAccount(server, activity, listener);
        Application app = activity.getApplication();
        // Drops intents started earlier, so the next started activity is the payment screen.
        shadowOf(app).clearNextStartedActivities();
        FusionPayParams params = payParams("cp-1");

        FusionCommonSdk.getInstance().FusionPay(activity, params);
        // The payment activity starts asynchronously, after the order step, so the test waits for
        // it.
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent charge = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), charge.getComponent().getClassName());
        // The order FusionPay created is kept on the params object. Its order_id keys the
        // backend's fusion.orders map.
        String orderId = params.getFusionOrder().getOrder_id();
        Map<String, String> order = ((Map<String, Map<String, String>>) server.state.get("fusion.orders")).get(orderId);
        assertEquals(uid, order.get("user_id"));
        assertEquals("cp-1", order.get("cp_order_id"));
        assertEquals("600", order.get("amount"));
        // The PayInfo passed to PaymentActivity must carry the backend order id and, as callback
        // info, the game's own order id.
        PayInfo info = charge.getParcelableExtra("params");
        assertEquals(orderId, info.getOrder_id());
        assertEquals("cp-1", info.getCallbackInfo());
    }

    @Test
    public void payWithoutAVerifiedUserFailsWithoutTheChannel() throws Exception {
        // FusionCommonSdk is a singleton, so a user_id verified in an earlier test would persist.
        // Clearing it on channelModule by reflection makes this test start with no verified user.
        Field user = PolymerChannelSdk.class.getDeclaredField("user_id");
        user.setAccessible(true);
        Field module = FusionCommonSdk.class.getDeclaredField("channelModule");
        module.setAccessible(true);
        user.set(module.get(FusionCommonSdk.getInstance()), null);
        shadowOf(activity.getApplication()).clearNextStartedActivities();

        FusionCommonSdk.getInstance().FusionPay(activity, payParams("cp-2"));
        TestBackend.waitFor(() -> listener.last("onPayFail") != null);
        assertTrue(listener.last("onPayFail").contains("用户未登录"));
        // When the user check fails, no payment activity may start.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    /**
     * Role id and level follow the type; for example, type 3 gives role r3 at level 30, which is
     * how the expected backend records are spelled.
     */
    private static FusionUserExtraData role(int type) {
        FusionUserExtraData data = new FusionUserExtraData();
        data.setDataType(type);
        data.setServerId("s1");
        data.setServerName("一区");
        data.setRoleId("r" + type);
        data.setRoleName("角色");
        data.setRoleLevel(type * 10);
        return data;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void roleDataIsPostedForCreateLoginAndLevelOnly() throws Exception {
        String uid = loginNewAccount(server, activity, listener);
        List<String> roles = (List<String>) server.state.get("fusion.roles");
        roles.clear();
        FusionUserExtraData last = role(5);
        // Submits types 1 to 6 with 5 last. Only 2, 3 and 4 are expected at the backend, as add,
        // login and level.
        for (FusionUserExtraData data : new FusionUserExtraData[]{role(1), role(2), role(3), role(4), role(6), last}) {
            FusionCommonSdk.getInstance().FusionSubmitData(activity, data);
        }
        // Waits for three posts, then sleeps 300 ms so any further post would reach the list
        // before it is compared.
        TestBackend.waitFor(() -> roles.size() >= 3);
        Thread.sleep(300);

        // Posts may arrive in any order. Sorting by the leading kind gives add, level, login.
        List<String> sorted = new ArrayList<>(roles);
        Collections.sort(sorted);
        assertEquals("[add:" + uid + ":s1:r2:20, level:" + uid + ":s1:r4:40, login:" + uid + ":s1:r3:30]", sorted.toString());
        // every type also reaches the channel
        assertSame(last, SdkCenterManger.getInstance().roleData);
    }

    @Test
    public void exitConfirmReachesOnExitAndCancelStays() {
        FusionCommonSdk.getInstance().FusionExit(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Negative is cancel. Idling the main looper runs anything the click posted before the
        // checks; onExit must not be called.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(listener.calls.contains("onExit:"));

        FusionCommonSdk.getInstance().FusionExit(activity);
        // Positive confirms, and after the looper runs, onExit has been recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(listener.calls.contains("onExit:"));
    }
}
