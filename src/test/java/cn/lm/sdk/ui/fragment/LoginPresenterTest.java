/*
 * Tests LoginPresenter against a local backend server started by TestBackend. The view is a
 * dynamic proxy that records each call as a string, and the game's login callback is replaced by a
 * lambda that records each result. Each test drives the presenter and then compares three things:
 * the toasts, the other view calls, and the game callbacks. Backend answers arrive asynchronously,
 * so they are awaited with settle (a fixed sleep, then a main-looper idle) or with
 * TestBackend.waitFor polling. setUp resets the static CallbackResultService fields because they
 * outlive each test.
 */
package cn.lm.sdk.ui.fragment;

import android.app.Application;
import android.os.Looper;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.SdkCenterManger;
import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.entry.LongMaoinitInfo;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import support.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginPresenter's input rules (Utils) and how it passes on refusals, unreadable answers and network failures. */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {
    /**
     * An 18-character ID number that idNumberValidation accepts, as inputRules asserts, so in
     * accountRealNameRegister only the empty name can cause the refusal.
     */
    private static final String ID = "11010519491231002X";
    private BackendServer server;
    private Application app;
    private LoginPresenter presenter;
    /** what the presenter told the view: "method" or "method:arg" */
    private final List<String> viewCalls = new CopyOnWriteArrayList<>();
    /**
     * Each entry is "code:userId:msg" as passed to the game's login callback.
     */
    private final List<String> gameCalls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The SDK is set up and the API client is given a game id before any presenter request is
        // built.
        SdkCenterManger.getInstance().onAppCreate(app);
        LongMaoinitInfo info = new LongMaoinitInfo();
        info.setGameId("1001");
        ApiClient.getInstance(app).setInitInfo(info);
        // These statics survive between tests, so a session set in one test would otherwise leak
        // into the next.
        CallbackResultService.mSession = null;
        CallbackResultService.initResult = null;
        CallbackResultService.loginCallBack = (code, userId, time, sign, msg, age, isRealName, isVisitors) ->
                gameCalls.add(code + ":" + userId + ":" + msg);
        presenter = new LoginPresenter((LoginContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LoginContract.View.class}, (proxy, method, args) -> {
                    // For example, showToast("...") is recorded as "showToast:..." and
                    // getContext() (args null) as "getContext". A non-String first argument is
                    // dropped from the entry.
                    viewCalls.add(method.getName() + (args != null && args[0] instanceof String ? ":" + args[0] : ""));
                    // Only getContext returns something, the Application; every other view method
                    // gets null.
                    return method.getName().equals("getContext") ? app : null;
                }));
        presenter.start();
        // Whatever start() told the view is discarded, so assertions see only the calls made by
        // each test.
        viewCalls.clear();
    }

    private List<String> toasts() {
        List<String> toasts = new ArrayList<>();
        for (String call : viewCalls) {
            if (call.startsWith("showToast:")) {
                toasts.add(call.substring("showToast:".length()));
            }
        }
        return toasts;
    }

    /**
     * The sleep gives any background request time to finish, and idle then runs the view callbacks
     * it posted to the main looper.
     */
    private void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void badInputShowsItsToastAndSendsNothing() throws Exception {
        // Each call breaks exactly one input rule, and the expected toasts follow the same order:
        // empty name, leading underscore, a 4-letter login name, a 5-digit password, a
        // letters-only registration name, the agreement left unchecked, an empty phone, a phone
        // refused by phoneValidation, an empty code, the agreement unchecked, an empty name, an
        // empty ID, a 10-digit ID, and a 10-digit phone.
        presenter.login(0, "", "secret01");
        presenter.login(0, "_abcde", "secret01");
        presenter.login(6, "abcd", "secret01");
        presenter.login(0, "abcde", "12345");
        presenter.accoutRegister(1, 0, "abcdef", "secret01", true);
        presenter.accoutRegister(1, 0, "abc123", "secret01", false);
        presenter.getCode(2, "");
        presenter.getCode(3, "12800138000");
        presenter.phoneLogin(2, "13800138000", "");
        presenter.phoneRegister(3, "13800138000", "123456", false);
        presenter.accountRealNameRegister(4, "abc123", "secret01", "", ID, true);
        presenter.phoneRealNameRegister(5, "13800138000", "123456", "张三", "", true);
        presenter.submitRealName(0, "张三", "1101051949");
        presenter.bindPhone("1380013800", "123456");
        settle();

        assertEquals(Arrays.asList("用户名密码不能为空", "用户名不能以_开头", "用户名需为5-20位字母或数字", "登录密码需为6-20位字母或数字",
                "用户名需为5-20位字母与数字组合", "请勾选<网络服务协议及隐私政策>", "手机号不能为空", "手机号格式错误", "验证码不能为空",
                "请勾选<网络服务协议及隐私政策>", "姓名不能为空", "身份证号不能为空", "身份证格式错误", "手机号格式错误"), toasts());
        // Once toasts and context lookups are removed, no other view method may have been called.
        viewCalls.removeIf(call -> call.startsWith("showToast:") || call.equals("getContext"));
        assertEquals("[]", viewCalls.toString());
        assertTrue(gameCalls.isEmpty());
    }

    @Test
    public void inputRules() {
        assertTrue(Utils.phoneValidation("13800138000"));
        assertFalse(Utils.phoneValidation("12800138000") || Utils.phoneValidation("1380013800"));
        // Both an 18-character ID ending in X and a 15-digit ID are accepted, while the same 18
        // characters ending in Y are refused.
        assertTrue(Utils.idNumberValidation("11010519491231002X") && Utils.idNumberValidation("110105491231002"));
        assertFalse(Utils.idNumberValidation("11010519491231002Y"));
        assertTrue(Utils.usernameValidationForLogin("abcde"));
        assertFalse(Utils.usernameValidationForLogin("abcd"));
        assertTrue(Utils.usernameValidationForRegister("abc123"));
        // A 21-character name fails even though it mixes letters and digits.
        assertFalse(Utils.usernameValidationForRegister("abcdef") || Utils.usernameValidationForRegister("abc123abc123abc123abc"));
        assertTrue(Utils.passwordValidation("abc123"));
        // An underscore or a length of five characters makes the password invalid.
        assertFalse(Utils.passwordValidation("ab12_3") || Utils.passwordValidation("abc12"));
    }

    @Test
    public void backendRefusalsShowTheBackendMessage() throws Exception {
        // The backend's account table is keyed by user_id; adding to it here makes the name
        // already taken.
        @SuppressWarnings("unchecked")
        Map<String, Map<String, String>> accounts = (Map<String, Map<String, String>>) server.state.get("accounts");
        Map<String, String> account = new ConcurrentHashMap<>();
        // The nanoTime suffix keeps the name and id apart from accounts that other tests on the
        // same server create.
        String name = "taken" + System.nanoTime() % 100000;
        account.put("user_id", "8" + System.nanoTime() % 100000);
        account.put("user_name", name);
        account.put("password", "secret01");
        account.put("mobile", "");
        account.put("real_name_status", "0");
        account.put("age", "0");
        accounts.put(account.get("user_id"), account);
        // Gives the later bindPhone and submitRealName calls a session whose sessionId is this
        // account's user_id.
        CallbackResultService.mSession = new Session();
        CallbackResultService.mSession.sessionId = account.get("user_id");

        presenter.accoutRegister(1, 0, name, "secret01", true);
        // Each refusal is awaited before the next request, so the toasts arrive in a fixed order.
        TestBackend.waitFor(() -> toasts().size() == 1);
        presenter.phoneLogin(2, "13700000001", "123456");
        TestBackend.waitFor(() -> toasts().size() == 2);
        presenter.bindPhone("13700000001", "123456");
        TestBackend.waitFor(() -> toasts().size() == 3);
        // This ID passes the local format check, so the refusal comes from the backend and leaves
        // real_name_status at "0".
        presenter.submitRealName(0, "张三", "110105194912310021");
        TestBackend.waitFor(() -> toasts().size() == 4);

        assertEquals(Arrays.asList("该用户名已被注册", "该手机号未注册", "手机绑定失败, 请先获取验证码", "实名验证失败身份证号码无效"), toasts());
        assertEquals("0", account.get("real_name_status"));
        assertFalse(viewCalls.contains("showLoginSuccess") || viewCalls.contains("completeBindPhone") || viewCalls.contains("completeRealName"));
        assertTrue(gameCalls.isEmpty());
    }

    @Test
    public void unreadableAnswerFailsTheLoginAndNetworkFailureIsShown() throws Exception {
        // Neither an HTML page nor an empty body can be read as a login answer. The two calls
        // together leave exactly one game callback (code 1, null user id) and one toast.
        assertFalse(presenter.dealLoginOrRegisterResult(0, app, "<html>busy</html>"));
        assertFalse(presenter.dealLoginOrRegisterResult(6, app, ""));
        assertEquals(Arrays.asList("1:null:账号登录失败"), gameCalls);
        assertEquals(Arrays.asList("账号登录失败"), toasts());

        String url = server.url();
        // Port 1 on the loopback address refuses the connection, and finally restores the real URL
        // even when waitFor fails.
        TestBackend.pointBackendAt("http://127.0.0.1:1/");
        try {
            presenter.login(0, "abcde", "secret01");
            TestBackend.waitFor(() -> toasts().size() == 2);
        } finally {
            TestBackend.pointBackendAt(url);
        }
        assertEquals("网络异常, 请稍后重试", toasts().get(1));
        // The network failure is only toasted; no further game callback is added.
        assertEquals(1, gameCalls.size());
    }
}
