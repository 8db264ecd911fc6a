package cn.lm.sdk.apiAndCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.LoginActivity;
import cn.lm.sdk.SdkCenterManger;
import cn.lm.sdk.db.UserDataBase;
import cn.lm.sdk.entry.LongMaoinitInfo;
import cn.lm.sdk.ui.ActicitySide;
import cn.lm.sdk.ui.fragment.LoginContract;
import cn.lm.sdk.ui.fragment.LoginPresenter;
import cn.lm.sdk.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import support.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account core under LoginPresenter: a login answer becomes the session and the saved
 * account that the next login uses automatically; the input rules; account times; the exit
 * dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private BackendServer server;
    private Application app;
    private Activity activity;
    private static int accounts;
    private final List<String> viewCalls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Field db = UserDataBase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        CallbackResultService.mSession = null;
        CallbackResultService.initResult = null;
        SdkCenterManger.getInstance().onAppCreate(app);
        LongMaoinitInfo info = new LongMaoinitInfo();
        info.setGameId("1001");
        ApiClient.getInstance(app).setInitInfo(info);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void registeredAccountBecomesSessionAndLogsInAutomaticallyNextTime() {
        String name = register("secret01");
        assertEquals(name, CallbackResultService.mSession.userName);
        assertEquals(BackendServer.loginSign(CallbackResultService.mSession.oldId, CallbackResultService.mSession.timestamp),
                CallbackResultService.mSession.sign);

        CallbackResultService.mSession = null; // a new start of the game
        SdkCenterManger.getInstance().showloginView(activity, null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", 0));
        assertEquals(name, CallbackResultService.mSession.userName);
        assertEquals("secret01", CallbackResultService.mSession.password);
    }

    @Test
    public void passwordChangedInAccountCentreIsTheOneSaved() {
        register("secret01");
        new ActicitySide.SdkJs(activity, null, null).UpdatePassword("secret02");

        CallbackResultService.mSession = null;
        SdkCenterManger.getInstance().showloginView(activity, null);
        assertEquals("secret02", CallbackResultService.mSession.password);
    }

    @Test
    public void inputRulesAsLoginPresenterUsesThem() {
        assertTrue(Utils.phoneValidation("13800138000"));
        assertFalse(Utils.phoneValidation("12800138000"));
        assertFalse(Utils.phoneValidation("1380013800"));
        assertTrue(Utils.idNumberValidation("11010519491231002X"));
        assertTrue(Utils.idNumberValidation("110105491231002"));
        assertFalse(Utils.idNumberValidation("11010519491231002Y"));
        assertTrue(Utils.usernameValidationForLogin("abcde"));
        assertFalse(Utils.usernameValidationForLogin("abcd"));
        assertFalse(Utils.usernameValidationForRegister("abcdef"));
        assertTrue(Utils.usernameValidationForRegister("abc123"));
        assertFalse(Utils.usernameValidationForRegister("abc123abc123abc123abc"));
        assertTrue(Utils.passwordValidation("abc123"));
        assertFalse(Utils.passwordValidation("ab12_3"));
        assertFalse(Utils.passwordValidation("abc12"));
    }

    @Test
    public void accountTimesReachBackend() {
        register("secret01");
        String uid = CallbackResultService.mSession.oldId;
        final int[] answer = {-2};
        SdkCenterManger.getInstance().uploadAccountTimes(activity, uid, "1001", 600, (code, msg) -> answer[0] = code);

        TestBackend.waitFor(() -> answer[0] != -2);
        assertEquals(0, answer[0]);
        assertTrue(((List<?>) server.state.get("lm.account_times")).contains(uid + ":1001:600"));
    }

    @Test
    public void exitDialogConfirmAnswersZeroAndCancelNonZero() {
        final int[] code = {-1};
        SdkCenterManger.getInstance().showExitView(activity, (message, c) -> code[0] = c);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, code[0]);

        SdkCenterManger.getInstance().showExitView(activity, (message, c) -> code[0] = c);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(code[0] != 0 && code[0] != -1);
    }

    /** Registers a new account as the login screen does (flag 1) and waits for the screen to be told of it. */
    private String register(String password) {
        String name = "core" + (++accounts) + "x" + System.currentTimeMillis() % 100000;
        LoginPresenter presenter = new LoginPresenter(view());
        presenter.start();
        presenter.accoutRegister(1, 0, name, password, true);
        TestBackend.waitFor(() -> viewCalls.contains("showLoginSuccess") || viewCalls.contains("showRealNamePop"));
        return name;
    }

    private LoginContract.View view() {
        return (LoginContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LoginContract.View.class}, (proxy, method, args) -> {
                    viewCalls.add(method.getName());
                    return method.getName().equals("getContext") ? app : null;
                });
    }
}
