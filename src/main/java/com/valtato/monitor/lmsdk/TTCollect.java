/*
 * Reports game events to the AppLog SDK as a MonitorListener plug-in. initMonitor builds an
 * InitConfig from the app id and name that Distribute resolves, starts AppLog and then sets
 * Distribute's init flag to true. Login and register set AppLog's user unique id to the account
 * before sending their event, and resume and pause are forwarded to AppLog. The static helpers at
 * the end each send one GameReportHelper event directly, without going through MonitorManage.
 */
package com.valtato.monitor.lmsdk;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;

public class TTCollect extends MonitorListener {
    private final static String TAG = "motitor_sdk";
    private String channelName = "";
    private String channelVersion = "";
    private String userId = "";

    @Override
    public void initMonitor(Context application, String channelName, String version) {
        this.channelName = channelName;
        this.channelVersion = version;

        // Both values are resolved from SpUtils, with the manifest as fallback, at the moment init
        // runs.
        InitConfig config = new InitConfig( Distribute.getInstance().getTt_app_id(application), Distribute.getInstance().getTt_app_name(application));
        config.setUriConfig(0);
        config.setEnablePlay(true);
        // The logger receives every AppLog message.
        config.setLogger(new ILogger() {
            @Override
            public void log(String msg, Throwable e) {
                Log.d("toutiao",msg);
                // Only the exact text "Inited End" triggers reading the ids, after which the
                // device id is logged.
                if(msg.equals("Inited End")){
                    AppLog.getSsid();
                    String DID =  AppLog.getDid();
                    AppLog.getIid();
                    Log.e("toutiao","initTt did:"+DID);
                    Log.e("toutiao","initTt end");
                }
            }
        });

        config.setAbEnable(true);
        config.setAutoStart(true);
        AppLog.init(application, config);
        Log.d(TAG, "新版头条发送用户初始化数据====context====："+application);
        tfLog(userId, 1);
        // Set as soon as init returns, without waiting for the "Inited End" log message.
        Distribute.getInstance().setIs_tt_initSuc(true);
    }


    @Override
    public void collectLogin(String loginMethod, String account) {
        this.userId = account;
        // The unique id is set before the event, so the login is tied to this account.
        AppLog.setUserUniqueID(account);
        Log.d(TAG, "新版头条发送用户登录数据====loginType====："+loginMethod);
        GameReportHelper.onEventLogin("login", true);
    }

    @Override
    public void collectRegister(String loginMethod, String account) {
        this.userId = account;
        AppLog.setUserUniqueID(account);
        // Unlike collectLogin, register also calls tfLog with type 2.
        GameReportHelper.onEventRegister("register", true);
        Log.d(TAG, "新版头条发送用户注册数据====registerType====："+loginMethod);
        tfLog(userId, 2);
    }

    @Override
    public void onResume(Context activity) {
        // Forwards the lifecycle event so AppLog can track session time; pairs with onPause below.
        AppLog.onResume(activity);
        Log.d(TAG, "新版头条发送用户onResume数据====context====："+activity);
    }

    @Override
    public void onPause(Context context) {
        AppLog.onPause(context);
        Log.d(TAG, "新版头条发送用户onPause数据====context====："+context);
    }

    @Override
    public void collectPay(Context activity, String productDesc, String productName, String productId, int buyNum, String orderId, String payChannel, String currency, float currencyAmount, boolean isSuccess) {
        if (isSuccess) {
            // The quantity is sent as 1 whatever buyNum is. The amount is cast to int, so 12.9f
            // becomes 12. payChannel is sent as the payment type.
            GameReportHelper.onEventPurchase("pay", productName, productId, 1, payChannel, "RMB", true, (int) currencyAmount);
            Log.d(TAG, "新版头条发送用户支付数据====");
            tfLog(userId,3);
        }
    }

    @Override
    public void collectOrderId( Context context, String orderID, String itemID, String itemName, float currencyAmount) {
        Log.d(TAG, "新版头条发送用户ocollectOrderId数据====context====："+context);
    }

    @Override
    public void onExit(Context context) {

    }

    @Override
    void onLaunchApp(Context context) {

    }

    @Override
    void collectLeval(Context context, int leval, String account, String currencyType, String serverId, String roleId, String rname, int currencyAmount, long timestamp) {

    }


    // 成功绑定社交媒体帐号，可以使用该点
    public static void bindSocialMediaAccount(){
        // These helpers are static, so they report through GameReportHelper whether or not
        // MonitorManage loaded TTCollect.
        GameReportHelper.onEventAccessAccount("", true);
    }

    // 成功添加支付渠道，可以使用该点
    public static void addPaymentChannel(){
        GameReportHelper.onEventAccessPaymentChannel("", true);
    }

    // 添加商品到购物车，可以使用该点
    public static void addCart(){
        GameReportHelper.onEventAddCart("", "", "", 0, true);
    }

    // 添加商品到收藏夹，可以使用该点
    public static void addToFavorite(){
        GameReportHelper.onEventAddToFavorite("", "", "", 0, true);
    }

    // 商品订单提交，可以使用该点
    public static void checkOut(){
        GameReportHelper.onEventCheckOut("", "", "", 0, true, "", "", true, 0);
    }

    // 游戏中创建角色成功，可以使用该点
    public static void createGameRole(){
        GameReportHelper.onEventCreateGameRole("");
    }

    // 登陆成功，可以使用该点
    public static void login(){
        GameReportHelper.onEventLogin("", true);
    }

    // 用户游戏过程中（任务，关卡等）升级事件，可以使用该点
    public static void updateLevel(){
        // Reports a fixed level of 99 on every call.
        GameReportHelper.onEventUpdateLevel(99);
    }

    // 用户游戏过程中（任务，闯关，副本等）任务完成事件，可以使用该点
    public static void finishQuest(){
        GameReportHelper.onEventQuest("", "", "", 0, true, "");
    }

    // 当页面用户停留阅读时，可以使用该点
    public static void viewContent(){
        GameReportHelper.onEventViewContent("", "", "");
    }

    public void tfLog(String userId, int type){
    }
}
