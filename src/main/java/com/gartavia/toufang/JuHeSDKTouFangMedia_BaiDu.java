/*
 * Sends Baidu action events for this app. The application-level init reads the app id and secret
 * from juhe_config.xml and starts BaiduAction. Every later call first tests the stored app id and
 * returns early when it is null, empty, "null" or "0". Only register and pay log actions: REGISTER
 * with the user id, and PURCHASE with the price in fen. initTouFangSDK asks for the phone-state
 * permission, and onRequestPermissionsResult hands the answer back to BaiduAction.
 * initTouFangSDKInApplication must run first, because it is the only place the app id is set.
 */
package com.gartavia.toufang;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.gartavia.utils.JuHeXmlTools;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeSDKTouFangMedia_BaiDu implements IMedia {
    /**
     * Set only in initTouFangSDKInApplication. Until that runs it stays null, so every other
     * method skips its Baidu work.
     */
    private String baidu_appid;


    @Override
    public void initTouFangSDKInApplication(Context context) {
        Log.d("toufang", "BaiDu initTouFangSDKInApplication");
        baidu_appid = JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_BaiDu_AppID");
        String baidu_appsecret = JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_BaiDu_AppSecret");

        // Null, empty, the text "null" and "0" all mean Baidu is not configured. Nothing is
        // initialised then, and the same test in the later methods skips their work.
        if (baidu_appid == null || baidu_appid.equals("") || baidu_appid.equals("null") || baidu_appid.equals("0")){
            return;
        }

        // The app id must be a decimal long. A value such as "12a" makes Long.parseLong throw
        // NumberFormatException out of this method before anything is started.
        BaiduAction.init(context, Long.parseLong(baidu_appid), baidu_appsecret);
        //设置激活时间间隔
        BaiduAction.setActivateInterval(context, 30);
        //打开SDK的log
        BaiduAction.setPrintLog(true);
    }

    @Override
    public void initTouFangSDK(Context context, FilterCallBack filterCallBack) {
        Log.d("toufang", "BaiDu initTouFangSDK");
        // The filter result 0 is sent before the config test, so the caller gets an answer even
        // when Baidu is not configured.
        filterCallBack.filterResult(0);

        if (baidu_appid == null || baidu_appid.equals("") || baidu_appid.equals("null") || baidu_appid.equals("0")){
            return;
        }

        // The context must be an Activity, or the cast throws ClassCastException. The answer to
        // request code 1024 comes back through onRequestPermissionsResult, which forwards it to
        // BaiduAction.
        ActivityCompat.requestPermissions(((Activity)(context)), new String[]{Manifest.permission.READ_PHONE_STATE}, 1024);
        BaiduAction.setPrivacyStatus(1);
    }

    @Override
    public void register(Context context, String userid, FilterCallBack filterCallBack) {
        Log.d("toufang", "BaiDu register, userid = " + userid);
        filterCallBack.filterResult(0);

        if (baidu_appid == null || baidu_appid.equals("") || baidu_appid.equals("null") || baidu_appid.equals("0")){
            return;
        }
        // A failed put is only printed, and REGISTER is still logged with whatever the object then
        // holds.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaiduAction.logAction("REGISTER", jsonObj);
    }

    @Override
    public void login(Context context, String userid) {
        Log.d("toufang", "BaiDu login, userid = " + userid);
        if (baidu_appid == null || baidu_appid.equals("") || baidu_appid.equals("null") || baidu_appid.equals("0")){
            return;
        }

    }

    @Override
    public void roleCreate(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        Log.d("toufang", "BaiDu roleCreate, " + userid + ", " + roleId + ", " + roleName + ", " + serverId + ", " + serverName + ", " + roleLevel);
        if (baidu_appid == null || baidu_appid.equals("") || baidu_appid.equals("null") || baidu_appid.equals("0")){
            return;
        }
    }

    @Override
    public void roleLogin(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel,
                          FilterCallBack filterCallBack) {
        Log.d("toufang", "BaiDu roleLogin, " + userid + ", " + roleId + ", " + roleName + ", " + serverId + ", " + serverName + ", " + roleLevel);
        filterCallBack.filterResult(0);

        if (baidu_appid == null || baidu_appid.equals("") || baidu_appid.equals("null") || baidu_appid.equals("0")){
            return;
        }
    }

    @Override
    public void roleLevelup(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        Log.d("toufang", "BaiDu roleLevelup, " + userid + ", " + roleId + ", " + roleName + ", " + serverId + ", " + serverName + ", " + roleLevel);
        if (baidu_appid == null || baidu_appid.equals("") || baidu_appid.equals("null") || baidu_appid.equals("0")){
            return;
        }
    }

    @Override
    public void pay(Context context, String userid, String productName, String productId, String productPrice, String orderId) {
        Log.d("toufang", "BaiDu pay, " + userid + ", " + productName + ", " + productId + ", " + productPrice + ", " + orderId);
        if (baidu_appid == null || baidu_appid.equals("") || baidu_appid.equals("null") || baidu_appid.equals("0")){
            return;
        }
        JSONObject jsonObj = new JSONObject();
        // The catch handles only JSONException. A price that is not a number makes
        // Double.parseDouble throw NumberFormatException out of pay, and no PURCHASE is logged.
        try {
            // The yuan price in fen, as text: "6" becomes "600" and "6.5" becomes "650".
            jsonObj.put("purchase_money", Math.round(Double.parseDouble(productPrice) * 100) + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaiduAction.logAction("PURCHASE", jsonObj);
    }

    @Override
    public void onPause(Context context) {
        Log.d("toufang", "BaiDu onPause");
        if (baidu_appid == null || baidu_appid.equals("") || baidu_appid.equals("null") || baidu_appid.equals("0")){
            return;
        }
    }

    @Override
    public void onResume(Context context) {
        Log.d("toufang", "BaiDu onResume");
        if (baidu_appid == null || baidu_appid.equals("") || baidu_appid.equals("null") || baidu_appid.equals("0")){
            return;
        }
    }

    @Override
    public void onDestroy(Context context) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("toufang", "BaiDu onRequestPermissionsResult");
        if (baidu_appid == null || baidu_appid.equals("") || baidu_appid.equals("null") || baidu_appid.equals("0")){
            return;
        }
        // Once Baidu is configured, every permission result is forwarded, not only the one for
        // request code 1024.
        BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
