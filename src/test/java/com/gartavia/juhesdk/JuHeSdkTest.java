package com.gartavia.juhesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.container.IContainer;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;
import support.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * JuHeSdk driving the five ad media, with a juhe_config.xml of the test's own (media keys set or
 * not) that names a container of the test. GDT and JinRiTouTiao ask the backend stand-in, whose
 * switch "juhe_ad_report" says report or not, and whose payment check answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = JuHeSdkTest.ConfigApp.class)
public class JuHeSdkTest {

    private static final String KEYS = "JuHe_BaiDu_AppID=123456;JuHe_BaiDu_AppSecret=bs;JuHe_GDT_SetId=2001;"
            + "JuHe_GDT_SecretKey=gs;JuHe_JRTT_AID=3001;JuHe_Ks_APPID=4001;JuHe_Ks_APPName=ks;JuHe_GISM_AppId=5001;JuHe_GISM_AppName=uc";

    private BackendServer server;
    private ActivityController<ConfigActivity> controller;
    private JuHeSdk sdk;
    private RecordingContainer container;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        events().clear();
        Field field = JuHeSdk.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        JuHeUserInfo.getInstance().clear();
    }

    private void start(boolean mediaKeys, boolean backendReports) throws Exception {
        ConfigApp.assets = config("JuHe_AppId=1001;JuHe_Package_Id=7;JuHe_Container=" + RecordingContainer.class.getName()
                + (mediaKeys ? ";" + KEYS : ""));
        server.state.put("juhe_ad_report", backendReports);
        controller = Robolectric.buildActivity(ConfigActivity.class).setup();
        sdk = JuHeSdk.getInstance();
        sdk.onCreate(controller.get());
        container = RecordingContainer.last;
        sdk.doJuHeInit(controller.get(), new Ignore());
    }

    @Test
    public void mediaWithKeysReportWhatTheBackendLets() throws Exception {
        start(true, true);
        TestBackend.waitFor(() -> log("GDTAction").contains("logAction START_APP") && log("AppLog").contains("init "));
        assertEquals(2, count("do=active"));
        assertTrue(log("BaiduAction").contains("init appId=123456"));
        assertTrue(log("TurboAgent").contains("init ") && log("GismSDK").contains("launch_app appID=5001"));

        // a new user registers, its role logs in and levels up, and a paid order follows; the media
        // that ask nothing report at once
        login("u1");
        sdk.doJuHeSubmitGameData(role("9"), JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        sdk.doJuHeSubmitGameData(role("10"), JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
        pay().onPaySuccess("ok");
        assertTrue(log("AppLog").contains("event update_level {\"level\":10}") && log("GismSDK").contains("upgrade {\"level\":10}"));
        assertTrue(log("BaiduAction").contains("logAction REGISTER")
                && log("BaiduAction").contains("logAction PURCHASE {\"purchase_money\":\"600\"}"));
        assertTrue(log("TurboAgent").contains("register") && log("TurboAgent").contains("pay 6.0"));
        assertTrue(log("GismSDK").contains("register") && log("GismSDK").contains("\"pay_amount\":6"));

        // GDT and JinRiTouTiao report what the backend lets; its payment check answers unpaid
        TestBackend.waitFor(() -> log("GDTAction").contains("logAction REGISTER {\"userid\":\"u1\"}")
                && log("GDTAction").contains("setUserUniqueId u1") && log("AppLog").contains("event log_in"));
        assertTrue(log("AppLog").contains("event register"));
        assertTrue(events().stream().anyMatch(e -> e.startsWith("do=login") && e.contains("user_name=u1&server_id=s1&role_id=r1")));
        TestBackend.waitFor(() -> lines("toufang", "check_pay_method not report") == 2);
        assertEquals(2, count("do=pay&"));
        assertEquals(2, count("do=pay_status"));
        assertFalse(log("GDTAction").contains("PURCHASE") || log("AppLog").contains("purchase"));
    }

    @Test
    public void backendSaysNotReportAndAKnownUserIsNoRegister() throws Exception {
        start(true, false);
        login("u1");
        login("u1");
        TestBackend.waitFor(() -> lines("toufang", "init not report") == 2 && lines("toufang", "register not report") == 2);
        assertEquals(2, count("do=active"));
        assertEquals(2, count("do=reg"));
        assertEquals(1, lines("BaiduAction", "logAction REGISTER"));
        assertFalse(log("GDTAction").contains("init") || log("AppLog").contains("init"));
    }

    @Test
    public void withoutKeysMediaOnlyLog() throws Exception {
        start(false, true);
        login("u1");
        sdk.doJuHeSubmitGameData(role("3"), JuHeConstants.JUHE_DATA_CREATE_ROLE);
        sdk.doJuHeSubmitGameData(role("3"), JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        pay().onPaySuccess("ok");
        sdk.onPause(controller.get());
        sdk.onResume(controller.get());
        String media = log("toufang");
        assertTrue(media.contains("GuangDianTong register") && media.contains("toutiao roleLogin") && media.contains("BaiDu pay")
                && media.contains("KuaiShou onPause") && media.contains("UC onResume"));
        Thread.sleep(3500);
        assertTrue(events().isEmpty());
        for (String tag : new String[]{"BaiduAction", "GDTAction", "AppLog", "TurboAgent", "GismSDK"}) {
            assertEquals(tag, "", log(tag));
        }
    }

    // ---- helpers ----

    private void login(String userid) {
        sdk.doJuHeLogin(new Ignore());
        ChannelUserInfo channelUser = new ChannelUserInfo();
        channelUser.setChannel_userid(userid);
        channelUser.setChannel_username(userid);
        channelUser.setChannel_token("token-" + userid);
        container.lcb.onLoginSuccess(channelUser);
    }

    private OnPayCallBack pay() {
        JuHePayInfo info = new JuHePayInfo();
        info.setProductName("钻石");
        info.setProductId("p1");
        info.setProductPrice("6");
        info.setProductNumber("600");
        sdk.doJuHePay(info, new Ignore());
        return container.pcb;
    }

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
        return (List<String>) server.state.get("juhe_ad_events");
    }

    private long count(String prefix) {
        return events().stream().filter(e -> e.startsWith(prefix)).count();
    }

    private static long lines(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    private static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** An asset set holding only juhe_config.xml with the given "name=value;..." items. */
    private static AssetManager config(String items) throws Exception {
        StringBuilder xml = new StringBuilder("<config>");
        for (String item : items.split(";")) {
            String[] pair = item.split("=", 2);
            xml.append("<item name=\"").append(pair[0]).append("\">").append(pair[1]).append("</item>");
        }
        File zip = File.createTempFile("juhe_config", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/juhe_config.xml"));
            out.write(xml.append("</config>").toString().getBytes("UTF-8"));
            out.closeEntry();
        }
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
        return assets;
    }

    public static class ConfigApp extends Application {
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    public static class ConfigActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            return ConfigApp.assets;
        }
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

    /** The container that the test's juhe_config.xml names; the test answers login and pay through it. */
    public static class RecordingContainer implements IContainer {
        static RecordingContainer last;
        OnChannelLoginCallback lcb;
        OnPayCallBack pcb;

        public RecordingContainer() {
            last = this;
        }

        public String getChannelSdkVersion() { return "test-1"; }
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
