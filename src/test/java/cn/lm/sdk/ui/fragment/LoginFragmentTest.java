/*
 * Drives the SDK's login screens end to end against the local test backend. Each test opens the
 * screen as a game does: showloginView on a plain host starts LoginActivity, which is built from
 * the recorded intent. Helpers type into and click views of the topmost fragment by resource name.
 * They wait for the LoginCallback, which stores the code, user id and real-name flag in result.
 * Accounts, sent codes and switches live in server.state, so a test seeds them before opening.
 * tearDown removes the config keys, and setUp resets the static CallbackResultService fields and
 * the saved-account database.
 */
package cn.lm.sdk.ui.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.LoginActivity;
import cn.lm.sdk.SdkCenterManger;
import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.db.UserDataBase;
import cn.lm.sdk.entry.InitResult;
import cn.lm.sdk.entry.LongMaoinitInfo;
import cn.lm.sdk.ui.realname.RealNameFragment;
import cn.lm.sdk.util.ResourceUtil;
import cn.lm.sdk.util.SpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendServer;
import support.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screens as the game opens them (SdkCenterManger.showloginView -> LoginActivity and its
 * fragment), against the backend stand-in: each flow ends with the LoginCallback getting the user.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    /**
     * Config keys a test may put in server.state; tearDown removes each one so later tests see the
     * backend's defaults.
     */
    private static final String[] CONFIG = {"lm.reg_ui_cfg", "lm.risk_mode", "lm.login_real_name_cfg", "lm.login_notice"};
    private BackendServer server;
    private Application app;
    private Activity host;
    private LoginActivity login;
    /** the LoginCallback's code and user id, null until it is called */
    private String[] result;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        forgetSavedAccount();
        CallbackResultService.isLogin = false;
        CallbackResultService.commonCallBack = null;
        // SDK start-up with the application, done again in each test after the static state is
        // reset.
        SdkCenterManger.getInstance().onAppCreate(app);
        LongMaoinitInfo info = new LongMaoinitInfo();
        info.setGameId("1001");
        // Init info with a game id, set on the shared ApiClient before any screen opens.
        ApiClient.getInstance(app).setInitInfo(info);
        // reg_ui_cfg 0 here; the real-name test sets 1, under which the register form shows its
        // real-name fields.
        init("{\"reg_ui_cfg\":0}");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (String key : CONFIG) {
            server.state.remove(key);
        }
    }

    /** A new player on this device: no saved account. */
    private void forgetSavedAccount() throws Exception {
        // The database singleton is closed and its instance field cleared before the files are
        // deleted, so no open instance outlives its deleted files.
        Field db = UserDataBase.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((UserDataBase) db.get(null)).close();
        }
        db.set(null, null);
        for (String name : app.databaseList()) {
            app.deleteDatabase(name);
        }
        CallbackResultService.mSession = null;
        // Clears the flag the phone-auth test sets, so it does not carry over into another test.
        SpUtils.setBooleanValue(app, "isPhoneLoginAuth", false);
    }

    private void init(String initData) throws Exception {
        CallbackResultService.initResult = new InitResult(new JSONObject(initData));
    }

    /** Opens the login screen as the game does and returns the fragment it shows. */
    private Fragment open() {
        result = null;
        // Of the callback's eight values, only code, user id and isRealName are kept as strings;
        // asserts compare them with "0" and "1".
        SdkCenterManger.getInstance().showloginView(host, (code, userId, time, sign, msg, age, isRealName, isVisitors) ->
                result = new String[]{String.valueOf(code), userId, String.valueOf(isRealName)});
        // The shadow records the started intent instead of launching it, so LoginActivity is built
        // here from that intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Runs the fragment transactions posted during setup, so current sees the screen actually
        // shown.
        idle();
        return current();
    }

    private Fragment current() {
        List<Fragment> fragments = login.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is the one on top; screens pushed later, such as
        // real-name, come after the login form.
        return fragments.get(fragments.size() - 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(String name) {
        // Looks views up in the current fragment on every call, so after a screen switch the
        // helpers act on the new screen.
        return current().getView().findViewById(ResourceUtil.getId(login, name));
    }

    private void type(String name, String text) {
        ((EditText) view(name)).setText(text);
    }

    private void click(String name) {
        view(name).performClick();
        // Runs posted UI work after the click; backend answers arrive later and are awaited
        // separately.
        idle();
    }

    private void waitForResult() {
        // Polls until the callback fires, then idles so work posted after it, such as finishing
        // the activity, has run.
        TestBackend.waitFor(() -> result != null);
        idle();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, String>> accounts() {
        return (Map<String, Map<String, String>>) server.state.get("accounts");
    }

    private Map<String, String> account(String name, String password, String mobile) {
        Map<String, String> account = new ConcurrentHashMap<>();
        // Spreads ids apart across tests that share server state, e.g. 3 accounts and nanos ending
        // 457 give 900000+3+457000 = 1357003.
        String id = String.valueOf(900000 + accounts().size() + (System.nanoTime() % 1000) * 1000);
        account.put("user_id", id);
        account.put("user_name", name);
        account.put("password", password);
        account.put("mobile", mobile);
        account.put("real_name_status", "0");
        account.put("age", "0");
        // The map is concurrent because the backend's threads read and change it; the bind test
        // sees the mobile written into this same map.
        accounts().put(id, account);
        return account;
    }

    private static String uniqueName(String prefix) {
        return prefix + (System.nanoTime() % 10000000);
    }

    private static String uniquePhone() {
        // Pads the remainder to eight digits, so 12345 gives 13900012345.
        return "139" + String.format("%08d", System.nanoTime() % 100000000);
    }

    /** Asks for a code on the current screen and returns the one the stand-in "sent". */
    @SuppressWarnings("unchecked")
    private String code(String phone) {
        Map<String, String> codes = (Map<String, String>) server.state.get("lm.codes");
        // Drops any earlier code for the number, so the wait below can only pass on a newly sent
        // one.
        codes.remove(phone);
        type("et_phone", phone);
        click("btn_get_code");
        // Waits for both the recorded code and the disabled button, which shows the countdown has
        // started.
        TestBackend.waitFor(() -> codes.containsKey(phone) && !view("btn_get_code").isEnabled());
        return codes.get(phone);
    }

    // ---------------------------------------------------------------- account login

    @Test
    public void accountLoginGivesTheGameTheUser() {
        Map<String, String> account = account(uniqueName("acc"), "secret01", "");
        assertTrue(open() instanceof LoginFragment);

        type("et_account", account.get("user_name"));
        type("et_password", "secret01");
        click("btn_submit");
        waitForResult();

        // Code "0" is success; the login also sets isLogin and finishes the activity.
        assertEquals("0", result[0]);
        assertEquals(account.get("user_id"), result[1]);
        assertTrue(CallbackResultService.isLogin);
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsBackendMessageAndBadFieldSendsNothing() throws Exception {
        Map<String, String> account = account(uniqueName("acc"), "secret01", "");
        open();
        type("et_account", account.get("user_name"));
        type("et_password", "secret02");
        click("btn_submit");
        // A wrong password shows the backend's own message as a toast.
        TestBackend.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // the other rules: LoginPresenterTest
        ShadowToast.reset();
        type("et_account", "");
        click("btn_submit");
        // The pause gives a wrongly sent request time to produce a second toast, which the count
        // of 1 would catch.
        Thread.sleep(300);
        idle();
        assertEquals("用户名密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(result);
        assertFalse(login.isFinishing());
    }

    // ---------------------------------------------------------------- the other flows

    @Test
    public void accountRegisterNeedsTheAgreementBox() {
        String name = uniqueName("reg");
        open();
        click("tv_register");
        // Back from the register form returns to the login form instead of closing the activity.
        login.onBackPressed(); // back from the register form to the login form
        assertEquals("账号登录", ((TextView) view("tv_login_title")).getText().toString());
        assertFalse(login.isFinishing());
        click("tv_register");
        assertEquals("账号注册", ((TextView) view("tv_login_title")).getText().toString());
        type("et_account", name);
        type("et_password", "secret01");
        click("btn_submit");
        // Without the agreement box checked, submit shows this toast and sends nothing.
        assertEquals("请勾选<网络服务协议及隐私政策>", ShadowToast.getTextOfLatestToast());

        ((CheckBox) view("cb_agreement")).setChecked(true);
        click("btn_submit");
        waitForResult();
        assertEquals("0", result[0]);
        assertEquals(name, accounts().get(result[1]).get("user_name"));
    }

    @Test
    public void phoneCodeStartsTheCountdown() {
        open();
        // Switches the form from account to phone login.
        click("tv_switch_way");
        code(uniquePhone());
        TextView button = view("btn_get_code");
        assertEquals("60s", button.getText().toString());

        // After 30 s the button is still disabled; after 61 s in all the 60 s countdown is over
        // and the label is restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void aFailedRequestLeavesTheScreenUsable() throws Exception {
        open();
        click("tv_switch_way");
        type("et_code", code(uniquePhone()));
        // the backend stops: nothing listens at its address any more
        TestBackend.pointBackendAt("http://127.0.0.1:1/");
        click("btn_submit");
        TestBackend.waitFor(() -> "网络异常, 请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog shown for the request is dismissed again after the failure.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(result);
    }

    @Test
    public void phoneRegisterThenPhoneLogin() throws Exception {
        String phone = uniquePhone();
        open();
        click("tv_switch_way");
        click("tv_register");
        assertEquals("手机号注册", ((TextView) view("tv_login_title")).getText().toString());
        type("et_code", code(phone));
        ((CheckBox) view("cb_agreement")).setChecked(true);
        click("btn_submit");
        waitForResult();
        assertEquals("0", result[0]);
        String userId = result[1];
        assertEquals(phone, accounts().get(userId).get("mobile"));

        // Without the saved account, open would show the automatic login instead of the login
        // form.
        forgetSavedAccount();
        open();
        click("tv_switch_way");
        type("et_code", code(phone));
        click("btn_submit");
        waitForResult();
        assertEquals("0", result[0]);
        assertEquals(userId, result[1]);
    }

    @Test
    public void realNameRegisterByAccountAndByPhone() throws Exception {
        init("{\"reg_ui_cfg\":1}");
        String name = uniqueName("rn");
        open();
        click("tv_register");
        assertEquals(View.VISIBLE, view("layout_real_name").getVisibility());
        type("et_account", name);
        type("et_password", "secret01");
        type("et_real_name", "张三");
        type("et_id_number", "11010519491231002X");
        ((CheckBox) view("cb_agreement")).setChecked(true);
        click("btn_submit");
        waitForResult();
        assertEquals("0", result[0]);
        // Submitting name and id number at registration leaves the account with real_name_status
        // "1".
        assertEquals("1", accounts().get(result[1]).get("real_name_status"));

        forgetSavedAccount();
        String phone = uniquePhone();
        open();
        click("tv_switch_way");
        click("tv_register");
        type("et_code", code(phone));
        type("et_real_name", "李四");
        type("et_id_number", "11010519491231002X");
        ((CheckBox) view("cb_agreement")).setChecked(true);
        click("btn_submit");
        waitForResult();
        assertEquals("0", result[0]);
        assertEquals(phone, accounts().get(result[1]).get("mobile"));
        assertEquals("1", accounts().get(result[1]).get("real_name_status"));
    }

    @Test
    public void nextLoginUsesTheSavedSession() {
        Map<String, String> account = account(uniqueName("auto"), "secret01", "");
        open();
        type("et_account", account.get("user_name"));
        type("et_password", "secret01");
        click("btn_submit");
        waitForResult();

        CallbackResultService.mSession = null; // a new start of the game: the account saved on the device
        // With an account saved on the device and no session, open shows AutoLoginFragment.
        assertTrue(open() instanceof AutoLoginFragment);
        assertEquals(account.get("user_name") + " 正在登录...", ((TextView) view("tv_auto_account")).getText().toString());
        // Advancing the looper by AUTO_LOGIN_DELAY runs the delayed automatic login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AutoLoginFragment.AUTO_LOGIN_DELAY));
        waitForResult();
        assertEquals("0", result[0]);
        assertEquals(account.get("user_id"), result[1]);
    }

    @Test
    public void phoneLoginAuthAfterPhoneAccountLoggedOut() {
        // what the account centre leaves after a phone account logs out
        SpUtils.setBooleanValue(app, "isPhoneLoginAuth", true);
        // Both flags set makes open show PhoneLoginAuthFragment.
        SpUtils.setBooleanValue(app, "phoneLoginAuth", true);
        String phone = uniquePhone();
        assertTrue(open() instanceof PhoneLoginAuthFragment);
        type("et_code", code(phone));
        click("btn_auth_login");
        waitForResult();
        assertEquals("0", result[0]);
        assertEquals(phone, accounts().get(result[1]).get("mobile"));
        // A successful auth login clears phoneLoginAuth.
        assertFalse(SpUtils.getBooleanValue(app, "phoneLoginAuth"));
    }

    @Test
    public void realNameSubmitForTheGameAndAfterLogin() {
        // after a login whose answer asks for it
        server.state.put("lm.login_real_name_cfg", 1);
        Map<String, String> account = account(uniqueName("rs"), "secret01", "");
        open();
        type("et_account", account.get("user_name"));
        type("et_password", "secret01");
        click("btn_submit");
        TestBackend.waitFor(() -> current() instanceof RealNameFragment);
        assertNull(result);
        type("et_real_name", "张三");
        type("et_id_number", "11010519491231002X");
        click("btn_submit_real_name");
        waitForResult();
        assertEquals("0", result[0]);
        // result[2] is isRealName, "1" once the submit succeeds.
        assertEquals("1", result[2]);

        // LoginActivity type 2, for the game
        Map<String, String> other = account(uniqueName("rs"), "secret01", "");
        // The session id points at the second account, so the type 2 screen submits for it.
        CallbackResultService.mSession.sessionId = other.get("user_id");
        final String[] finished = {null};
        // Type 2 reports through commonCallBack with a JSON string, not through the LoginCallback.
        CallbackResultService.commonCallBack = data -> finished[0] = data;
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("type", 2)).setup().get();
        idle();
        assertTrue(current() instanceof RealNameFragment);
        type("et_real_name", "李四");
        type("et_id_number", "11010519491231002X");
        click("btn_submit_real_name");
        TestBackend.waitFor(() -> finished[0] != null);
        assertTrue(finished[0].contains("\"real_name_status\":1"));
        assertEquals("1", other.get("real_name_status"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void bindPhoneWhenTheSessionAsks() {
        // With this switch, the session asks for a bound phone before the login completes.
        server.state.put("lm.risk_mode", 1);
        Map<String, String> account = account(uniqueName("bind"), "secret01", "");
        open();
        type("et_account", account.get("user_name"));
        type("et_password", "secret01");
        click("btn_submit");
        TestBackend.waitFor(() -> "绑定手机".equals(((TextView) view("tv_login_title")).getText().toString()));
        assertNull(result);

        String phone = uniquePhone();
        type("et_code", code(phone));
        click("btn_submit");
        waitForResult();
        assertEquals("0", result[0]);
        // The bound number reaches both the backend's account map and the session.
        assertEquals(phone, account.get("mobile"));
        assertEquals(phone, CallbackResultService.mSession.mobile);
    }

    @Test
    public void loginNoticeShowsBeforeTheScreenCloses() throws Exception {
        // A login_notice in the init answer is shown after login, and the activity finishes only
        // when its button is pressed.
        init("{\"login_notice\":\"今晚维护\"}");
        Map<String, String> account = account(uniqueName("nt"), "secret01", "");
        open();
        type("et_account", account.get("user_name"));
        type("et_password", "secret01");
        click("btn_submit");
        waitForResult();
        assertEquals("0", result[0]);

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("今晚维护", ((TextView) notice.findViewById(ResourceUtil.getId(login, "tv_tips_content"))).getText().toString());
        assertFalse(login.isFinishing());
        notice.findViewById(ResourceUtil.getId(login, "btn_tips_action")).performClick();
        assertTrue(login.isFinishing());
    }
}
