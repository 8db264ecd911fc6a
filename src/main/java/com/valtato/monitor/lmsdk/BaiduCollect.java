/*
 * Reports game events to BaiduAction and makes sure an OAID is passed to it. setOaid asks the Oaid
 * helper asynchronously and, when that returns null, falls back to values cached in three
 * SharedPreferences files. setOaid runs again on init, launch, resume and pause. Events map to
 * fixed action names. collectPay records lastPaySuccess, which collectOrderId reads, so a payment
 * must be reported before its order.
 */
package com.valtato.monitor.lmsdk;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.valtato.monitor.lmsdk.baidu.DeviceInterface;
import com.valtato.monitor.lmsdk.baidu.Oaid;
import com.valtato.monitor.lmsdk.utils.ManifestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduCollect extends MonitorListener {

    private static final String TAG = "motitor_sdk";
    /**
     * oaid holds the last value found, and isAddOaid turns true once a value has been passed to
     * BaiduAction.setOaid. callRequestPermission keeps the permission result from being forwarded
     * twice, and lastPaySuccess carries the last payment outcome to collectOrderId.
     */
    String oaid = "";
    boolean isAddOaid = false;//是否已经设置oaid
    boolean callRequestPermission = false;
    boolean lastPaySuccess = false;

    /**
     * Preference files searched in this order for a cached "oaid" key.
     */
    private final String USER_INFO           = "naf_user_shell";
    private final String FUSION_USER_INFO    = "fusion_user_shell";
    private final String BQI_USER_INFO       = "bqi_user_shell";

    /**
     * Returns the "oaid" string from the named private preference file, or an empty string when it
     * is absent.
     */
    private String getOaid(Context context, String prefsName)
    {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getString("oaid", "");
    }
    private void getoaidForCache(Context context)
    {
        // If a value is already known but not yet sent, it is sent without reading preferences.
        if(!isAddOaid&&!TextUtils.isEmpty(oaid))
        {
            isAddOaid = true;
            Log.d(TAG,"百度设置OAID："+oaid);
            BaiduAction.setOaid(oaid);
            return;
        }

        // Otherwise each preference file is tried in turn until one gives a non-empty value. When
        // isAddOaid is already true, the value is only kept in oaid and not sent again.
        oaid = getOaid(context, USER_INFO);
        if (TextUtils.isEmpty(oaid))
        {
            oaid = getOaid(context, FUSION_USER_INFO);
        }
        if (TextUtils.isEmpty(oaid))
        {
            oaid = getOaid(context, BQI_USER_INFO);
        }
        if(!TextUtils.isEmpty(oaid)&&!isAddOaid) {
            isAddOaid = true;
            Log.d(TAG, "百度设置OAID："+oaid);
            BaiduAction.setOaid(oaid);
        }
    }
    private void setOaid(Context context){
        if(!isAddOaid) {
            // The callback may arrive later. A non-null id is sent directly, and a null one falls
            // back to the cache lookup.
            Oaid.getInstance().getOaid(context, new DeviceInterface() {
                @Override
                public void onGet(String id) {
                    if (id != null) {
                        Log.d(TAG, "百度方式读取OAID："+id);
                        oaid = id;
                        isAddOaid = true;
                        BaiduAction.setOaid(id);
                    } else {
                        getoaidForCache(context);
                    }
                }
            });
        }else{
            // Once isAddOaid is true, this call only refreshes the oaid field from the cache.
            getoaidForCache(context);
        }
    }
    @Override
    void initMonitor(Context context,String channelName,String channelVersion) {
        Log.d(TAG,"百度->初始化");

        setOaid(context);

        // Both manifest meta-data values are required. An id of 0, the default when it is missing,
        // or an empty key skips BaiduAction.init and only logs.
        String baidu_app_key = ManifestUtil.getMetaString(context, "lm_baidu_app_key");
        int baidu_app_id = ManifestUtil.getMetaInt(context, "lm_baidu_app_id",0);

        if(baidu_app_id!=0&&!TextUtils.isEmpty(baidu_app_key)) {
            BaiduAction.setPrintLog(false);
            BaiduAction.init(context, baidu_app_id, baidu_app_key);
            BaiduAction.setActivateInterval(context, 7);
        }else{
            Log.d(TAG,"百度初始化失败，没有配置参数：baidu_app_key、baidu_app_id");
        }
    }

    @Override
    void onLaunchApp(Context context) {
        Log.d(TAG,"百度->启动游戏");
        setOaid(context);
        // On every launch, START_APP is logged before the privacy status is set to 1.
        BaiduAction.logAction("START_APP");
        BaiduAction.setPrivacyStatus(1);
    }

    @Override
    void collectLogin(String loginType, String userId) {
        Log.d(TAG,"百度->登录");
        BaiduAction.logAction("LOGIN");
    }

    @Override
    void collectRegister(String registerType, String userId) {
        Log.d(TAG,"百度->注册");
        BaiduAction.logAction("REGISTER");
    }

    @Override
    void onResume(Context context) {
        setOaid(context);
        // Once READ_PHONE_STATE is granted, a result with request code 1000 is forwarded to
        // BaiduAction a single time. Until then, each resume checks again.
        if(!callRequestPermission) {
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                callRequestPermission = true;
                BaiduAction.onRequestPermissionsResult(1000,new String[]{Manifest.permission.READ_PHONE_STATE},new int[]{PackageManager.PERMISSION_GRANTED});
            }
        }
    }

    @Override
    void onPause(Context context) {
        setOaid(context);
    }

    @Override
    void collectPay(Context context, String productDesc, String productName, String productId, int buyNum, String orderId, String payChannel, String currency, float currencyAmount,boolean isSuccess) {
        JSONObject jo = new JSONObject();
        try {
            // purchase_money is the amount times 100, so 6.0 becomes 600.0. If put throws, the
            // error is printed and the event is still sent without that field.
            jo.put("purchase_money", 100f * currencyAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored before the check, so collectOrderId sees the outcome of the latest payment,
        // failed ones included.
        lastPaySuccess = isSuccess;
        if(lastPaySuccess) {
            Log.d(TAG,"百度->支付>>"+currencyAmount);
            BaiduAction.logAction("PURCHASE", jo);
        }
    }

    @Override
    void collectOrderId(Context context, String orderId, String productId, String productCount, float value) {
        Log.d(TAG,"百度->下单");
        // COMPLETE_ORDER goes out only if the last collectPay reported success, so a failed or
        // never-reported payment suppresses it.
        if(lastPaySuccess) {
            BaiduAction.logAction("COMPLETE_ORDER");
        }
    }

    @Override
    void collectLeval(Context context, int levelType, String account, String levelNum, String servername, String ynRoleId, String roleName,int vip,long serverZoneId) {
        Log.d(TAG,"百度->角色>>"+levelType);
        // Only levelType 2 (CREATE_ROLE) and 3 (UPGRADE) send an action; other values are only
        // logged.
        switch (levelType){
            case 2:
                BaiduAction.logAction("CREATE_ROLE");
                break;
            case 3:
                BaiduAction.logAction("UPGRADE");
                break;
        }
    }

    @Override
    void onExit(Context context) {

    }
}
