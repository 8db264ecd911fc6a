/*
 * Forwards monitor callbacks to the Gism SDK and, on a separate thread, hands a small user record
 * to MonitorManage. initMonitor must run first with an Application context for GismSDK to be set
 * up. collectRegister and collectLogin store the user id that later tfLog calls send. Only launch,
 * successful payment, registration and exit reach GismSDK; resume and pause just log.
 */
package com.valtato.monitor.lmsdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;

import java.util.HashMap;
import java.util.Map;

public class ALHCCollect extends MonitorListener {


    private static final String TAG = "motitor_sdk";
    /**
     * Channel values are stored at init; userId starts empty and is replaced on register or login.
     */
    private String channelName = "";
    private String channelVersion = "";
    private String userId = "";
    @Override
    public void initMonitor(Context context,String channelName,String channelVersion) {
        this.channelName = channelName;
        this.channelVersion = channelVersion;
        // GismConfig needs an Application, so any other context skips SDK setup and only logs an
        // error. The app ID and name come from Distribute.
        if(context instanceof Application){
            Log.d(TAG,"阿里汇川发送用户初始化数据====context====："+context);
            GismSDK.init(GismConfig.newBuilder((Application)context).appID(Distribute.getInstance().getAlhc_app_id(context)).appName(Distribute.getInstance().getAlhc_app_name(context)).appChannel(channelName).build());
        }else{
            Log.e(TAG,"阿里汇川初始化参数context不是Application");
        }
        // Sent with type 1; userId is still empty unless an earlier login or register on this
        // object set it.
        tfLog(userId, 1);
    }

    @Override
    void onLaunchApp(Context context) {
        GismSDK.onLaunchApp();
        Log.d(TAG,"阿里汇川发送启动====context====："+context);
    }

    public static void login() {
    }

    @Override
    public void collectLogin(String loginType, String userId) {
        // Only records the id for later tfLog calls; no Gism event is sent for a login.
        this.userId = userId;
        Log.d(TAG,"阿里汇川发送用户登录数据====loginType====："+loginType);
    }

    public static void createGameRole()
    {
    }

    public static void updateLevel(){
    }

    public static void addCart(){
    }

    public static void finishQuest(){
    }

    public static void viewContent(){
    }

    public static void addToFavorite(){
    }

    public static void checkOut(){
    }

    public static void addPaymentChannel(){
    }

    public static void bindSocialMediaAccount(){
    }

    @Override
    void collectLeval(Context context, int levelType, String account, String roleName, String serverId, String serverName, String extra,int vip,long levelAchieved) {

    }

    @Override
    public void collectOrderId(Context context, String extOrderId, String productIdOut, String currency, float paymentAmount) {

    }

    @Override
    public void onResume(Context context) {
        Log.d(TAG,"阿里汇川发送用户onResume数据====context====："+context);
    }

    @Override
    public void onPause(Context context) {
        Log.d(TAG,"阿里汇川发送用户onPause数据====context====："+context);
    }

    @Override
    public void collectPay(Context context, String productDesc, String productName, String productId, int buyNum, String orderId, String payChannel, String currency, float currencyAmount, boolean isSuccess) {
        // A failed payment sends nothing. A successful one reports the product description, count,
        // amount and channel, then calls tfLog with type 3.
        if(isSuccess) {
            GismSDK.onEvent(GismEventBuilder.onPayEvent().contentType(productDesc).contentNum(buyNum).payAmount(currencyAmount).isPaySuccess(isSuccess).payChannelName(payChannel).build());
            Log.d(TAG,"阿里汇川发送用户支付数据====");
            tfLog(userId, 3);
        }
    }

    @Override
    public void collectRegister(String registerType, String userId) {
        this.userId = userId;
        // Registration is always reported as successful, then tfLog is sent with type 2.
        GismSDK.onEvent(GismEventBuilder.onRegisterEvent().isRegisterSuccess(true).registerType(registerType).build());
        Log.d(TAG,"阿里汇川发送用户注册数据====registerType====："+registerType);
        tfLog(userId, 2);
    }

    @Override
    public void onExit(Context context) {
        GismSDK.onExitApp();
    }


    /**
     * Starts a new thread on each call. The thread hands MonitorManage a map of user_id, the type
     * (1 init, 2 register, 3 pay in this class) and a fixed pf_name.
     */
    public void tfLog(final String userId,final int type) {
        new Thread() {
            @Override
            public void run() {
                Map<String, String> data = new HashMap<>();
                data.put("user_id", userId);
                data.put("type", type + "");
                data.put("pf_name", "toutiao");
                MonitorManage.getInstance().setMapData(data);
            }
        }.start();
    }
}
