/*
 * Reports game events to the TurboAgent SDK as a MonitorListener plug-in loaded by MonitorManage.
 * initMonitor builds a TurboConfig from the app id and name resolved by Distribute and starts
 * TurboAgent. After that, register, activity resume and pause, and successful payments are
 * forwarded. Login only records the account, and tfLog later sends that account, with an event
 * type, to MonitorManage on a background thread.
 */
package com.valtato.monitor.lmsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.HashMap;
import java.util.Map;

public class KSCollect extends MonitorListener {
    private final static String TAG = "motitor_sdk";
    private String channelName = "";
    private String channelVersion = "";
    private String userId = "";

    @Override
    public void initMonitor(Context application, String channelName, String version) {
        this.channelName = channelName;
        this.channelVersion = version;
        // The builder takes the app id and name from Distribute, which prefers SpUtils values over
        // manifest meta-data. Debug output is switched on.
        TurboConfig config =  TurboConfig.TurboConfigBuilder.create(application)
                .setAppId(Distribute.getInstance().getKs_app_id(application))  //设置应用Id
                .setAppName(Distribute.getInstance().getKs_app_name(application))//设置游戏名称
                .setAppChannel("longmao")//设置渠道名
                .setEnableDebug(true)
                .build();
        TurboAgent.init(config);
        // Type 1 marks init; userId is still empty at this point.
        tfLog(userId,1);
        Log.d(TAG, "initMonitor====");

    }

    @Override
    public void collectLogin(String loginMethod, String account) {
        // Only remembers the account for later tfLog calls; nothing is reported to the SDK on
        // login.
        this.userId = account;
    }

    @Override
    public void collectRegister(String loginMethod, String account) {
        this.userId = account;
        TurboAgent.onRegister();
        tfLog(userId,2);
        Log.d(TAG, "collectRegister====");
    }

    @Override
    public void onResume(Context activity) {
        try {
            Log.d(TAG, "onResume====");
            // The cast throws ClassCastException for a context that is not an Activity. The catch
            // keeps that exception out of MonitorManage's loop, where it would stop the remaining
            // listeners from getting this call.
            TurboAgent.onPageResume((Activity) activity);
        } catch (Exception e) {
            Log.e("naf_sdk", e.getMessage());
        }
    }

    @Override
    public void onPause(Context context) {
        try {
            Log.d(TAG, "onPause====");
            TurboAgent.onPagePause((Activity) context);
        } catch (Exception e) {
            Log.e("naf_sdk", e.getMessage());
        }
    }

    @Override
    public void collectPay(Context context, String productDesc, String productName, String productId, int buyNum, String orderId, String payChannel, String currency, float currencyAmount, boolean isSuccess) {
        if (isSuccess) {
            try {
                // Passes the float amount unchanged, whereas GDTCollect converts it to hundredths.
                TurboAgent.onPay(currencyAmount);
                tfLog(userId,3);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // Logged whether or not the payment succeeded.
        Log.d(TAG, "collectPay====");
    }

    @Override
    public void collectOrderId(Context context, String orderID, String itemID, String itemName, float currencyAmount) {
        Log.d(TAG, "collectOrderId====");
    }

    @Override
    public void onExit(Context context) {

    }

    @Override
    void onLaunchApp(Context context) {

    }

    /**
     * Static here, unlike GDTCollect's instance method. The map holds user_id, type (1 init, 2
     * register, 3 payment) and a fixed platform tag.
     */
    public static void tfLog(String userId, int type){
        new Thread(){
            @Override
            public void run() {
                Map map = new HashMap();
                map.put("user_id",userId);
                map.put("type",type+"");
                map.put("pf_name","kuaishou");
                MonitorManage.getInstance().setMapData(map);
            }
        }.start();
    }

    @Override
    void collectLeval(Context context, int leval, String account, String currencyType, String serverId, String roleId, String rname, int currencyAmount, long timestamp) {

    }
}
