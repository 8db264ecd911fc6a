/*
 * Tests the account centre under Robolectric. open builds the activity and waits until its WebView
 * has registered the GAMESDK object, and js fetches that object so each test calls its methods
 * directly. Assertions read the session, the user database, SpUtils, dialogs and started intents.
 * The switch-account test first runs the full game flow from PaymentActivityTest, and the module
 * test installs a recording channel module through PolymerChannelSdkTest.initFusion.
 */
package cn.lm.sdk.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.LoginActivity;
import cn.lm.sdk.PaymentActivityTest;
import cn.lm.sdk.db.UserDataBase;
import cn.lm.sdk.entry.InitResult;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.ui.floatView.FlyingBall;
import cn.lm.sdk.util.SpUtils;

import fusion.lm.communal.primary.PolymerChannelSdkTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;
import support.Bridge;
import support.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account centre: its drawer with the personal page, and the page's `GAMESDK` script
 * interface (Robolectric's WebView runs no script, so the test calls the interface object).
 */
@RunWith(RobolectricTestRunner.class)
public class ActicitySideTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The session is static. Clearing it keeps one test's account out of the next.
        CallbackResultService.mSession = null;
    }

    /** Opens the account centre and waits until its page is set up. */
    private ActivityController<ActicitySide> open() {
        ActivityController<ActicitySide> side = Robolectric.buildActivity(ActicitySide.class).setup();
        // The page is set up later, so this polls until both the WebView and its GAMESDK object
        // exist.
        TestBackend.waitFor(() -> webView(side.get()) != null && shadowOf(webView(side.get())).getJavascriptInterface("GAMESDK") != null);
        return side;
    }

    private ActicitySide.SdkJs js(ActivityController<ActicitySide> side) {
        return (ActicitySide.SdkJs) shadowOf(webView(side.get())).getJavascriptInterface("GAMESDK");
    }

    @Test
    public void drawerOpensOnThePersonalPage() {
        ActivityController<ActicitySide> side = open();
        DrawerLayout drawer = side.get().findViewById(id("drawer_layout"));
        // Confirms that the drawer's second child is the menu frame, since the index is used
        // below.
        assertEquals(id("menu_frame"), drawer.getChildAt(1).getId());
        // Lets the opening slide finish before isDrawerOpen is asked.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(drawer.getChildAt(1)));
        assertEquals(server.url() + "web/account", shadowOf(webView(side.get())).getLastLoadedUrl());

        // the back key closes the drawer, which leaves the account centre
        side.get().onBackPressed();
        settle(drawer);
        assertTrue(side.get().isFinishing());
    }

    @Test
    public void switchAccountLogsOutAndStartsANewLogin() throws Exception {
        ActivityController<?> game = PaymentActivityTest.startGameAndEnterRole(server);
        ActivityController<ActicitySide> side = open();
        // The bridge and the started activities are cleared, so only the logout's results are
        // seen.
        Bridge.clear();
        shadowOf(app).clearNextStartedActivities();

        js(side).showloginView();
        // showloginView first asks in a BaseHintDialog. Nothing is logged out until its confirm
        // button is clicked.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseHintDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id("btn_hint_confirm")).performClick();
        assertTrue(side.get().isFinishing());
        // Confirming at once finishes the account centre, clears the login flag and hides the
        // float ball. The script's logout result and the new LoginActivity come later, hence the
        // waits.
        assertFalse(CallbackResultService.isLogin);
        assertTrue(FlyingBall.getInstance().isDisappear());

        TestBackend.waitFor(() -> Bridge.last("onLogoutResult") != null);
        assertEquals("{\"code\":0,\"msg\":\"退出登录\"}", Bridge.last("onLogoutResult"));
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        game.pause();
    }

    @Test
    public void accountCallsUpdateTheSessionAndReachTheModule() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Recorder keeps each call the module receives, so last("onResult") shows what the account
        // centre forwarded.
        PolymerChannelSdkTest.Recorder module = new PolymerChannelSdkTest.Recorder();
        PolymerChannelSdkTest.initFusion(activity, module);
        Session session = new Session();
        // A fresh id per run keeps this session apart from any session saved before.
        session.sessionId = "u" + System.nanoTime();
        session.userName = "player";
        session.password = "old";
        session.mobile = "";
        CallbackResultService.mSession = session;
        // Saved first, so the updates below change a stored row that getLastSession can return.
        UserDataBase.getInstance(app).save(session);
        ActicitySide.SdkJs js = js(open());

        js.UpdatePassword("new-pass");
        js.UpdateMobile("13800000000");
        Session saved = UserDataBase.getInstance(app).getLastSession();
        assertEquals("new-pass", saved.password);
        assertEquals("13800000000", saved.mobile);
        // The stored row takes the new password as password, while the live session keeps it as
        // newPassword.
        assertEquals("new-pass", session.newPassword);
        // The text "false" clears the mobile number to the empty string instead of storing that
        // text.
        js.UpdateMobile("false");
        assertEquals("", session.mobile);

        js.updaterealNameStatus(1);
        assertEquals(1, session.realNameStatus);
        String realName = "{\"real_name_status\":2,\"age\":30}";
        // The JSON is read into status 2 and age 30, and the same text is forwarded to the module
        // as result code 5.
        js.updaterealName(realName);
        assertEquals(2, session.realNameStatus);
        assertEquals(30, session.age);
        assertEquals("5 " + realName, module.last("onResult"));

        js.updateAttentionHavePrizeStatus(1);
        assertEquals(1, session.attentionHavePrizeStatus);
        js.updateNotice(true);
        // updateNotice stores its flag under "noticeState", and the flag is read back here for
        // both values.
        assertTrue(SpUtils.getBooleanValue(app, "noticeState"));
        js.updateNotice(false);
        assertFalse(SpUtils.getBooleanValue(app, "noticeState"));

        // the page gets the account, but not its password
        JSONObject user = new JSONObject(js.getUserInfo()).getJSONObject("user_info");
        assertEquals(session.sessionId + " player", user.getString("user_id") + " " + user.getString("name"));
        assertFalse(user.has("password"));
    }

    @Test
    public void helpPhoneAndThirdAppCalls() throws Exception {
        CallbackResultService.initResult = new InitResult(new JSONObject().put("help_url", "客服电话: 4008000000_客服QQ: 800000000"));
        ActivityController<ActicitySide> side = open();
        ActicitySide.SdkJs js = js(side);

        js.Services();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpUIDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // an app that is not installed is not opened; an installed one is, by its launcher
        shadowOf(app).clearNextStartedActivities();
        // A package with no launcher activity starts nothing.
        js.openThird("com.example.absent", "com.example.absent.ACTION");
        assertNull(shadowOf(app).getNextStartedActivity());
        ComponentName launcher = new ComponentName("com.example.forum", "com.example.forum.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // An activity registered for MAIN and LAUNCHER makes the package count as installed.
        // openThird then starts that component with the given action.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        js.openThird("com.example.forum", "com.example.forum.OPEN");
        Intent third = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, third.getComponent());
        assertEquals("com.example.forum.OPEN", third.getAction());

        js.PhoneCallTask("4008000000");
        // PhoneCallTask asks first. Confirming starts ACTION_DIAL with a tel: URI and finishes the
        // account centre.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseHintDialog);
        ShadowDialog.getLatestDialog().findViewById(id("btn_hint_confirm")).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4008000000"), dial.getData());
        assertTrue(side.get().isFinishing());
    }

    /** Robolectric draws nothing, so the drawer's slide is stepped as frames would step it. */
    private static void settle(DrawerLayout drawer) {
        // 60 steps of 16 ms move the clock about 0.96 s, and each step runs looper work and one
        // drawer scroll, enough for the slide to end.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private WebView webView(Activity activity) {
        return activity.findViewById(id("pb_account_webview"));
    }

    /**
     * Returns 0 when no id has that name.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
