package com.valtato.monitor.lmsdk;

import android.content.Context;

/**
 * One attribution platform. MonitorManage creates each listed subclass through its no-argument
 * constructor and hands it every event, in the order the manifest lists them.
 */
public abstract class MonitorListener {

    abstract void initMonitor(Context application, String channelName, String version);

    abstract void onLaunchApp(Context context);

    abstract void collectLogin(String loginMethod, String account);

    abstract void collectRegister(String loginMethod, String account);

    abstract void onResume(Context activity);

    abstract void onPause(Context context);

    abstract void collectPay(Context context, String productDesc, String productName, String productId, int buyNum, String orderId, String payChannel, String currency, float currencyAmount, boolean isSuccess);

    abstract void collectOrderId(Context context, String orderID, String itemID, String itemName, float currencyAmount);

    abstract void onExit(Context context);

    abstract void collectLeval(Context context, int leval, String account, String currencyType, String serverId, String roleId, String rname, int currencyAmount, long timestamp);
}
