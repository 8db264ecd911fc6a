/*
 * Shows a slide-out drawer holding a WebView, and connects the page in that WebView to native SDK
 * code. onCreate inflates the layout, then initView fetches remote configuration on a
 * ThreadManager worker, resolves the account page URL and posts HANDLER_INIT_VIEW to the
 * main-thread handler. That message sizes and opens the drawer, loads the tab icons and navigation
 * colour, and points the WebView at webViewUrl. The nested SdkJs object is registered under the
 * name "GAMESDK". Its methods read and change the shared CallbackResultService session, and for
 * logout and phone-call requests they post messages back to the same handler so the dialogs are
 * built on the UI thread. onDestroy clears the pending messages and drops the handler so the
 * background fetch no longer posts into a destroyed activity.
 */
package cn.lm.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.SdkCenterManger;
import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.db.UserDataBase;
import cn.lm.sdk.download.ThreadManager;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.ui.floatView.FlyingBall;
import cn.lm.sdk.util.HttpUtil;
import cn.lm.sdk.util.Logger;
import cn.lm.sdk.util.PhoneInfoUtil;
import cn.lm.sdk.util.ScreenInfoUtils;
import cn.lm.sdk.util.ScreenOrientationUtil;
import cn.lm.sdk.util.SpUtils;
import cn.lm.sdk.util.WebSettingsUtils;

import fusion.lm.communal.urlRequest.PolymerUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class ActicitySide extends BaseActivity implements OnClickListener {
    /**
     * Selected ("On") and unselected ("Off") icons for the four navigation tabs. initDrawables
     * loads them and sets their bounds so setCompoundDrawables can draw them, and onDestroy
     * releases them.
     */
    private Drawable icon1On;
    private Drawable icon1Off;
    private Drawable icon2On;
    private Drawable icon2Off;
    private Drawable icon3On;
    private Drawable icon3Off;
    private Drawable icon4On;
    private Drawable icon4Off;
    /**
     * Tab buttons looked up by findViews; onClick tells them apart by comparing the clicked view
     * against these references.
     */
    private Button btnHot;
    private Button btnLibao;
    private Button btnAccount;
    private Button btnGonglue;
    /**
     * Page URLs for each tab, chosen by onClick. account_personal_url is filled on the worker
     * thread in initView before the init message is sent.
     */
    private String account_hot_url;
    private String account_gift_url;
    private String account_strategy_url;
    private String account_personal_url;
    /**
     * Message codes for the handler's what field. The static nested SdkJs class also uses
     * GO_LOGOUT and GO_CONTACT.
     */
    private static final int HANDLER_INIT_VIEW = 1;
    private static final int HANDLER_GO_LOGOUT = 2;
    private static final int HANDLER_GO_CONTACT = 3;
    /**
     * While this is 0, the init step replaces webViewUrl with the account page URL; any other
     * value keeps whatever webViewUrl already holds.
     */
    private int flag = 0;
    /**
     * Text colour for the selected tab, resolved from the colour resource lm_gonelue_nav during
     * the init step and used by changeNavColor.
     */
    private int navColor = 0;
    private WebView webView;
    /**
     * Static, so it is shared across instances; a URL chosen in one instance is still there when
     * the next instance starts, unless flag is 0.
     */
    public static String webViewUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name at runtime rather than through a generated R class. It
        // must be set before initView, because the init step finds drawer_layout in it.
        setContentView(getResources().getIdentifier("lmsdk_side", "layout", getPackageName()));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed and the field is nulled so that queued init or dialog work
        // cannot run against a destroyed activity; the worker in initView checks for null before
        // posting.
        super.onDestroy();
        icon1On = null;
        icon1Off = null;
        icon2On = null;
        icon2Off = null;
        icon3On = null;
        icon3Off = null;
        icon4On = null;
        icon4Off = null;
        if (handler != null) {
            handler.removeMessages(HANDLER_INIT_VIEW);
            handler.removeMessages(HANDLER_GO_LOGOUT);
            handler.removeMessages(HANDLER_GO_CONTACT);
            handler = null;
        }

    }

    /**
     * super is not called, so Back never finishes the activity directly; it only closes the
     * drawer, and leaving depends on the drawer listener added in isShow.
     */
    public void onBackPressed() {
        DrawerLayout menu = (DrawerLayout) this.findViewById(this.getResources().getIdentifier("drawer_layout", "id", getPackageName()));
        if (null != menu) {
            menu.closeDrawers();
        }
    }

    public void initView() {
        // The HTTP read blocks, so it runs off the main thread; the result reaches the UI thread
        // through the handler.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //读取服务器数据
                String data = HttpUtil
                        .executeHttpGet(
                                "https://sdk.example/conf/lm_sdk_conf.json");
                // Resolved on the worker before the message is sent, so the handler always sees it
                // filled in when HANDLER_INIT_VIEW is handled.
                account_personal_url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_ACCOUNT, "");
                Message msg = Message.obtain();
                msg.obj = data;
                msg.what = HANDLER_INIT_VIEW;
                // A local copy is used because onDestroy may null the field on the main thread
                // between the check and the send.
                Handler h = handler;
                if (h != null) {
                    h.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Built from a Callback on the thread that creates the activity (the main thread), so every
     * branch below runs on the UI thread; returning true marks each message as handled.
     */
    Handler handler = new Handler(new Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_INIT_VIEW) {

                // Order matters: leftSide assigns drawerLayout and menuViewLeft, which isShow and
                // webView then use.
                leftSide();
                isShow();
                initDrawables(ActicitySide.this);
                navColor = getResources()
                        .getColor(
                                getResources().getIdentifier(
                                        "lm_gonelue_nav", "color",
                                        getPackageName()));
                if (flag == 0) {  //显示账号个人中心
                    webViewUrl = account_personal_url;
                }
                webView(drawerLayout, webViewUrl);
            } else if (msg.what == HANDLER_GO_LOGOUT) { //退出登录
                // Logout confirmation: the first bottom action only dismisses the dialog, and the
                // second performs the account switch.
                final BaseHintDialog baseHintDialog = new BaseHintDialog(
                        ActicitySide.this);
                baseHintDialog.setTitle("切换账号提示");
                baseHintDialog.setContent("请确认是否退出当前角色\n使用其他账号登录游戏");
                baseHintDialog.showBottomAction();
                baseHintDialog.setBottomActionClick(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                baseHintDialog.dismiss();
                            }

                        },
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On confirm, the login flag is cleared, the floating ball is
                                // hidden, a cn.lm.change.user broadcast is sent for whatever
                                // receiver handles the switch, and the activity finishes.
                                CallbackResultService.isLogin = false;
                                FlyingBall.getInstance().disappear();
                                baseHintDialog.dismiss();
                                if (webView != null) {
                                    webView.goBack();
                                }
                                // phoneLoginAuth is set to true only when isPhoneLoginAuth is
                                // already true; otherwise it keeps its old value.
                                if (SpUtils.getBooleanValue(
                                        ActicitySide.this, "isPhoneLoginAuth")) {
                                    SpUtils.setBooleanValue(ActicitySide.this,
                                            "phoneLoginAuth", true);
                                }

                                Intent intent = new Intent();
                                intent.setAction("cn.lm.change.user");
                                sendBroadcast(intent);
                                finish();
                            }
                        });
                baseHintDialog.show();

            } else if (msg.what == HANDLER_GO_CONTACT) {
                // The number arrives untyped in msg.obj and is concatenated into the tel: URI, so
                // a null would become the text "null".
                final Object phone = msg.obj;
                final BaseHintDialog baseHintDialog = new BaseHintDialog(ActicitySide.this);
                baseHintDialog.setTitle("确认拨打电话提示");
                baseHintDialog.setContent("请确认是否立即联系客服");
                baseHintDialog.showBottomAction();
                baseHintDialog.setBottomActionClick(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        baseHintDialog.dismiss();

                    }

                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        baseHintDialog.dismiss();
                        if (webView != null) {
                            webView.goBack();
                        }
                        // 用intent启动拨打电话
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        startActivity(intent);
                        finish();
                    }
                });
                baseHintDialog.show();
            }
            return true;
        }
    });
    DrawerLayout drawerLayout;
    View menuViewLeft;

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    private void leftSide() {

        // 创建DrawerLayout对象，参数为DrawerLayout的布局id
        drawerLayout = (DrawerLayout) this.findViewById(this
                .getResources().getIdentifier("drawer_layout", "id",
                        getPackageName()));

        /**
         * 通过这个方法设置DrawerLayout是否允许某一侧划出，如果设置成LOCK_MODE_LOCKED_CLOSED,
         * 就相当于当前DrawerLayout没有划出功能
         */
        drawerLayout
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // 获得左侧布局的对象
        menuViewLeft = this.findViewById(getResources().getIdentifier(
                "menu_frame", "id", getPackageName()));

        // Drawer width is a fraction of the window width, with integer division done first. For
        // example, a portrait window of 1080 px gives 1080/9*8 = 960, a landscape window of 1920
        // px gives 1920/5*3 = 1152, and 1000 px in portrait gives 111*8 = 888.
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) menuViewLeft
                .getLayoutParams();
        if (ScreenOrientationUtil.isVertialScreen(this)) {
            layoutParams.width = ScreenInfoUtils.getWindowWidth(this) / 9 * 8;
            Logger.d("info", "portrait");
        } else {
            layoutParams.width = ScreenInfoUtils.getWindowWidth(this) / 5 * 3;
            Logger.d("info", "landscape");
        }

        // The params are set again so the drawer is measured with the new width.
        menuViewLeft.setLayoutParams(layoutParams);
    }

    /**
     * WebView
     *
     * @param view
     * @param url
     */
    @SuppressLint({"InlinedApi", "JavascriptInterface"})
    private void webView(View view, String url) {

        // Each call looks up the same WebView again, reapplies the settings and registers a new
        // bridge. Nothing here loads url directly; it is handed to WebSettingsUtils.webSettings
        // together with the view.
        webView = (WebView) view.findViewById(getResources().getIdentifier(
                "pb_account_webview", "id", getPackageName()));

        WebSettingsUtils.webSettings(this, webView, url);

        // 禁用水平滚动
        webView.setHorizontalScrollBarEnabled(false);
        // 禁用垂直滚动
        webView.setVerticalScrollBarEnabled(false);

        // Registering again under the same name replaces the earlier object. The bridge gets this
        // activity's handler so page calls can request the logout and dial dialogs, and only
        // methods marked @JavascriptInterface are visible to the page.
        webView.addJavascriptInterface(new SdkJs(this, webView, handler),
                "GAMESDK");

    }

    private void findViews(View view) {
        // Buttons are looked up inside the given view by resource name, and every click is routed
        // to this activity's onClick.
        btnHot = (Button) view.findViewById(getResources().getIdentifier(
                "pb_btn_hot", "id", getPackageName()));
        btnLibao = (Button) view.findViewById(getResources().getIdentifier(
                "pb_btn_libao", "id", getPackageName()));
        btnGonglue = (Button) view.findViewById(getResources().getIdentifier(
                "pb_btn_gonglue", "id", getPackageName()));
        btnAccount = (Button) view.findViewById(getResources().getIdentifier(
                "pb_btn_account", "id", getPackageName()));

        btnAccount.setOnClickListener(this);
        btnLibao.setOnClickListener(this);
        btnGonglue.setOnClickListener(this);
        btnHot.setOnClickListener(this);
    }

    public boolean isShow() {
        // While the drawer is not open the floating ball is hidden, and once it is open the ball
        // is shown in full over this activity.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (!drawerLayout.isDrawerOpen(menuViewLeft)) {
                    FlyingBall.getInstance().disappear();
                } else {
                    FlyingBall.getInstance().displayFull(ActicitySide.this);
                    // An offset of 0 while the drawer still counts as open is treated as the
                    // drawer having slid shut, and the activity finishes.
                    if (slideOffset == 0) {
                        finish();
                    }
                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });

        // Assumes the drawer panel is the layout's second child, with the main content first. The
        // method returns true in every case.
        drawerLayout.openDrawer(drawerLayout.getChildAt(1));
        return true;
    }

    @Override
    public void onClick(View v) {

        // Picks the URL for the clicked tab. A click from any other view keeps the current
        // webViewUrl, and in both cases the WebView is set up again with it.
        if (v == btnAccount) {
            webViewUrl = account_personal_url;
        } else if (v == btnGonglue) {
            webViewUrl = account_strategy_url;
        } else if (v == btnLibao) {
            webViewUrl = account_gift_url;
        } else if (v == btnHot) {
            webViewUrl = account_hot_url;
        }
        webView(drawerLayout, webViewUrl);
    }

    /**
     * Resets all four tabs to black text and the "Off" icon, then highlights one: 0 is hot, 1 is
     * gifts, 2 is guides and 3 is account; any other value leaves all four off. The buttons and
     * icons must already be loaded, or these calls fail on null.
     */
    private void changeNavColor(int tab) {
        btnHot.setTextColor(Color.BLACK);
        btnHot.setCompoundDrawables(null, icon1Off, null, null);
        btnLibao.setTextColor(Color.BLACK);
        btnLibao.setCompoundDrawables(null, icon2Off, null, null);
        btnGonglue.setTextColor(Color.BLACK);
        btnGonglue.setCompoundDrawables(null, icon3Off, null, null);
        btnAccount.setTextColor(Color.BLACK);
        btnAccount.setCompoundDrawables(null, icon4Off, null, null);
        switch (tab) {
            case 0:
                btnHot.setTextColor(navColor);
                btnHot.setCompoundDrawables(null, icon1On, null, null);
                break;
            case 1:
                btnLibao.setTextColor(navColor);
                btnLibao.setCompoundDrawables(null, icon2On, null, null);
                break;
            case 2:
                btnGonglue.setTextColor(navColor);
                btnGonglue.setCompoundDrawables(null, icon3On, null, null);
                break;
            case 3:
                btnAccount.setTextColor(navColor);
                btnAccount.setCompoundDrawables(null, icon4On, null, null);
                break;

            default:
                break;
        }
    }

    /**
     * Loads all eight icons by resource name. Bounds are set afterwards because
     * setCompoundDrawables draws with the drawable's own bounds rather than its intrinsic size.
     */
    private void initDrawables(Activity activity) {
        icon1On = activity
                .getResources()
                .getDrawable(
                        activity.getResources().getIdentifier(
                                "lmsdk_home_hots_on",
                                "drawable",
                                activity.getPackageName()));
        icon2On = activity
                .getResources()
                .getDrawable(
                        activity.getResources().getIdentifier(
                                "lmsdk_home_gifts_on",
                                "drawable",
                                activity.getPackageName()));
        icon3On = activity
                .getResources()
                .getDrawable(
                        activity.getResources().getIdentifier(
                                "lmsdk_home_gonglue_on",
                                "drawable",
                                activity.getPackageName()));
        icon4On = activity
                .getResources()
                .getDrawable(
                        activity.getResources().getIdentifier(
                                "lmsdk_home_account_on",
                                "drawable",
                                activity.getPackageName()));
        icon1Off = activity
                .getResources()
                .getDrawable(
                        activity.getResources().getIdentifier(
                                "lmsdk_home_hots_off",
                                "drawable",
                                activity.getPackageName()));
        icon2Off = activity
                .getResources()
                .getDrawable(
                        activity.getResources().getIdentifier(
                                "lmsdk_home_gifts_off",
                                "drawable",
                                activity.getPackageName()));
        icon3Off = activity
                .getResources()
                .getDrawable(
                        activity.getResources().getIdentifier(
                                "lmsdk_home_gonglue_off",
                                "drawable",
                                activity.getPackageName()));
        icon4Off = activity
                .getResources()
                .getDrawable(
                        activity.getResources().getIdentifier(
                                "lmsdk_home_account_off",
                                "drawable",
                                activity.getPackageName()));
        setDrawableBounds(icon1On);
        setDrawableBounds(icon2On);
        setDrawableBounds(icon3On);
        setDrawableBounds(icon4On);
        setDrawableBounds(icon1Off);
        setDrawableBounds(icon2Off);
        setDrawableBounds(icon3Off);
        setDrawableBounds(icon4Off);
    }

    private void setDrawableBounds(Drawable icon) {
        // Uses the drawable's minimum size; a 48x48 icon, for example, gets bounds (0, 0, 48, 48).
        icon.setBounds(0, 0, icon.getMinimumWidth(),
                icon.getMinimumHeight());
    }

    /**
     * @Description: java和js交互类 JavaScript Interface. Web page calls methods on this
     * object to retrieve native data.
     */
    public static class SdkJs {
        /**
         * A static nested class, so it keeps only these explicit references. The handler is the
         * one passed in at construction; nulling the activity's field in onDestroy does not clear
         * this copy.
         */
        Activity activity;
        WebView webView;
        Handler handler;

        public SdkJs(Activity activity, WebView webView, Handler handler) {
            this.activity = activity;
            this.webView = webView;
            this.handler = handler;
        }

        public void copy() {
        }

        @JavascriptInterface
        public String getUserInfo() {
            String userinfo = "";
            try {
                ApiClient apiClient = ApiClient.getInstance(activity);
                JSONObject json = new JSONObject();
                JSONObject user_info = new JSONObject();

                JSONObject fuse_channel_info = new JSONObject();
                JSONObject ext_footer = new JSONObject();// 常用信息
                JSONObject init_info = new JSONObject();
                if (CallbackResultService.mSession != null) {

                    user_info.put("user_id", CallbackResultService.mSession.sessionId);
                    user_info.put("name", CallbackResultService.mSession.userName);
                    user_info.put("phone", CallbackResultService.mSession.mobile);
                    user_info.put("email", CallbackResultService.mSession.email);
                    user_info.put("charge_limit", CallbackResultService.mSession.chargeLimit);
                    user_info.put("real_name_status", CallbackResultService.mSession.realNameStatus);
                    user_info.put("login_real_name_cfg", CallbackResultService.mSession.loginRealNameCfg);
                    user_info.put("charge_limit_view_cfg", CallbackResultService.mSession.chargeLimitViewCfg);
                    user_info.put("age", CallbackResultService.mSession.age);


                    // game_version is filled from PhoneInfoUtil.getPhoneSystem, and
                    // platform_version is the fixed text 2.8.
                    ext_footer.put("game_version", PhoneInfoUtil.getPhoneSystem());
                    ext_footer.put("platform_version", "2.8");
                    fuse_channel_info.put("game_id", CallbackResultService.mSession.gameId);
                }
                // put 常用信息
                apiClient.getWebviewCommonsdkParms(fuse_channel_info);
                apiClient.getCommonsdkParms(ext_footer);

                if (CallbackResultService.initResult != null) {
                    init_info.put("hongbao", CallbackResultService.initResult.getHongbao());
                }
                json.put("user_info", user_info);
                json.put("fuse_channel_info", fuse_channel_info);
                json.put("ext_footer", ext_footer);
                json.put("init_info", init_info);
                userinfo = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the length is logged, not the user data itself.
            Logger.d("android to js func userInfo, length ===" + userinfo.length());
            return userinfo;
        }

        @JavascriptInterface
        public String getRoleInfo() {
            try {
                String role = SdkCenterManger.getInstance().roleData.buildJsonStr();
                Logger.d("android to js func role ===" + role);
                return role;
            } catch (JSONException e) {
                e.printStackTrace();
                return "{}";
            }
        }

        /**
         * 显示登录界面
         */
        @JavascriptInterface
        public void showloginView() {
            // Calls from the page arrive on a background bridge thread, so the logout dialog is
            // requested through the handler instead of being shown here.
            if (handler != null) {
                handler.sendEmptyMessage(HANDLER_GO_LOGOUT);
            }
        }

        /**
         * 更新密码
         *
         * @param password
         */
        @JavascriptInterface
        public void UpdatePassword(String password) {
            // The Session given to the database carries only the password, while the in-memory
            // session gets the value as both password and newPassword.
            Session session = new Session();
            session.password = password;
            CallbackResultService.mSession.password = password;
            CallbackResultService.mSession.newPassword = password;
            UserDataBase.getInstance(activity).update(session);
        }

        /**
         * 更新电话号码
         *
         * @param number
         */
        @JavascriptInterface
        public void UpdateMobile(String number) {
            Session session = new Session();
            session.mobile = number;
            // The text "false" means there is no number: the in-memory mobile is cleared, but the
            // Session given to the database still carries "false".
            if ("false".equals(number)) {
                CallbackResultService.mSession.mobile = "";
            } else {
                CallbackResultService.mSession.mobile = number;
            }
            UserDataBase.getInstance(activity).update(session);
        }

        /**
         * 更新实名认证状态
         *
         * @param realNameStatus
         */
        @JavascriptInterface
        public void updaterealNameStatus(int realNameStatus) {
            // Does nothing to the session when none exists; the value is logged either way.
            Logger.d("updaterealNameStatus:===================realNameStatus==" + realNameStatus);
            if (CallbackResultService.mSession != null) {
                CallbackResultService.mSession.realNameStatus = realNameStatus;
            }
        }

        @JavascriptInterface
        public void updaterealName(String data) {
            // Expects JSON with integer keys, for example {"real_name_status":1,"age":20}. A
            // missing key or bad JSON throws, is logged below, and the callback is then skipped;
            // on success the raw string is passed to realNameOnFinish unchanged.
            Logger.d("updaterealNameStatus:=================data====" + data);
            if (TextUtils.isEmpty(data)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(data);
                if (CallbackResultService.mSession != null) {
                    CallbackResultService.mSession.realNameStatus = json.getInt("real_name_status");
                    CallbackResultService.mSession.age = json.getInt("age");
                }
                if (CallbackResultService.commonCallBack != null) {
                    CallbackResultService.commonCallBack.realNameOnFinish(data);
                }
            } catch (Exception e) {
                Log.e("fusion_sdk", "updaterealName err" + e.getMessage());
            }


        }

        /**
         * 额外奖励关注码奖励
         */
        @JavascriptInterface
        public void updateAttentionHavePrizeStatus(int attentionHavePrizeStatus) {
            // Stores the value from the page in the current session.
            CallbackResultService.mSession.attentionHavePrizeStatus = attentionHavePrizeStatus;
        }


        @JavascriptInterface
        public void updateNotice(boolean noticeState) {
            // Passes the page's flag on to PhoneInfoUtil.setNoticeState.
            if (noticeState) {
                PhoneInfoUtil.setNoticeState(activity, true);
            } else {
                PhoneInfoUtil.setNoticeState(activity, false);
            }
        }

        /**
         * 客服回调
         */
        @JavascriptInterface
        public void Services() {
            Logger.d("fusion_sdk", "Services");
            // Needs the init result. The help URL is split on underscores, and the dialog opens
            // only when there are at least two parts: "a_b" gives 2 parts and shows it, while "ab"
            // gives 1 part and does nothing.
            if (CallbackResultService.initResult == null) {
                Toast.makeText(this.activity, "获取客服信息失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            String help_url = CallbackResultService.initResult.getHelpUrl();
            String[] urls = help_url.split("_");

            try {
                if (urls.length > 1) {
                    HelpDialog  helpDialog = new HelpDialog(activity);
                    helpDialog.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this.activity, "异常", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * 拨打电话
         */
        @JavascriptInterface
        public void PhoneCallTask(String phone) {
            // The number is forwarded through the handler so the confirmation dialog and the
            // dialer start run on the UI thread.
            Message msg = Message.obtain();
            msg.obj = phone;
            msg.what = HANDLER_GO_CONTACT;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }


        @JavascriptInterface
        public void openThird(String pkgName, String className) {
            //启动包名对应的app主界面
            PackageManager pm = activity.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(pkgName);
            // 应用未安装时没有启动入口
            if (intent == null) {
                return;
            }
            // className is used as the Intent action string, not as a class; the component comes
            // from the launch intent, and NEW_TASK starts it in its own task. Start failures are
            // caught and printed.
            Intent intentnew = new Intent(className);
            intentnew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentnew.setComponent(intent.getComponent());
            try {
                activity.startActivity(intentnew);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
