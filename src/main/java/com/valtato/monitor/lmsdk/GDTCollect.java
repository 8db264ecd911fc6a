/*
 * Reports game events to the GDTAction SDK as one of the MonitorListener plug-ins that
 * MonitorManage loads by class name. initMonitor must run first: it pulls the action set id,
 * secret key and plan id from Distribute and initialises GDTAction. Login stores the account, and
 * later payment reports reuse it. Init, login, register and successful payment also push a small
 * map to MonitorManage on a background thread through tfLog.
 */
package com.valtato.monitor.lmsdk;

import android.content.Context;
import android.util.Log;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;
import java.util.Map;

public class GDTCollect extends MonitorListener {
    private final static String TAG = "motitor_sdk";
    private String channelName = "";
    private String channelVersion = "";
    private String userId = "";
    /**
     * Guards START_APP so that it is logged once per instance, on the first onResume, however
     * often the activity resumes afterwards.
     */
    private boolean hasSendStartApp = false;


    @Override
    public void initMonitor(Context application, String channelName, String version) {
        this.channelName = channelName;
        this.channelVersion = version;
        Log.d(TAG, "广点通开始初始化");

        String user_action_set_id =  Distribute.getInstance().getGdt_user_action_set_id(application);
        String app_secret_key =  Distribute.getInstance().getGdt_app_secret_key(application);
        String planId =  Distribute.getInstance().getPlantId(application);

        GDTAction.init(application.getApplicationContext(), user_action_set_id, app_secret_key,planId);
        // Type 1 marks init. userId is still empty here because no login has been stored yet.
        tfLog(userId,1);
    }

    @Override
    public void collectLogin(String loginMethod, String account) {
        this.userId = account;
        Log.d(TAG, "上报广点通===配置登录成功");
        GDTAction.setUserUniqueId(account);
        ActionUtils.onLogin(channelName, true);
        // Type 2 marks both login and register.
        tfLog(userId, 2);
    }

    @Override
    public void collectRegister(String loginMethod, String account) {
        Log.d(TAG, "上报广点通===配置注册成功");
        GDTAction.logAction("REGISTER");
        // Sends the passed account, because register does not update the userId field.
        tfLog(account, 2);
    }

    @Override
    public void onResume(Context activity) {
        if (!hasSendStartApp) {
            hasSendStartApp = true;
            Log.d(TAG, "上报广点通===游戏激活成功");
            GDTAction.logAction("START_APP");
        }
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void collectPay(Context context, String productDesc, String productName, String productId, int buyNum, String orderId, String payChannel, String currency, float currencyAmount, boolean isSuccess) {
        if (isSuccess) {
            Log.d(TAG, "上报广点通=>付费成功=>" + currencyAmount);
            // The amount becomes an int in hundredths, so 12.5f gives 1250 and any digits beyond
            // two places are truncated. The passed order id, pay channel and currency are not used.
            ActionUtils.onPurchase(productDesc, productName, productId, buyNum, "dq", "CNY", (int) (currencyAmount * 100f), true);
            // Type 3 marks a successful payment. userId is empty unless collectLogin ran earlier.
            tfLog(userId, 3);
        }
    }

    @Override
    public void collectOrderId(Context context, String orderID, String itemID, String itemName, float currencyAmount) {
    }

    @Override
    public void onExit(Context context) {

    }

    @Override
    void onLaunchApp(Context context) {

    }

    public void tfLog(String userId, int type){
        // Runs the upload on a new thread, so the listener in MonitorManage does not run on the
        // caller's thread. user_id, type and a fixed platform tag all go into the map as strings.
        new Thread(){
            @Override
            public void run() {
                Map map = new HashMap();
                map.put("user_id",userId);
                map.put("type",type+"");
                map.put("pf_name","gdt");
                MonitorManage.getInstance().setMapData(map);
            }
        }.start();
    }

    @Override
    void collectLeval(Context context, int leval, String account, String currencyType, String serverId, String roleId, String rname, int currencyAmount, long timestamp) {

    }
}
