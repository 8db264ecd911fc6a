/*
 * Forwards registration, payment and page lifecycle events to TurboAgent, configured from the
 * JuHe_Ks_APPID and JuHe_Ks_APPName keys of juhe_config.xml. No server check gates reporting: each
 * filter callback here receives 0 at once, before the app id is even tested. Every method that
 * tests the app id returns after logging when it is missing, empty, "null" or "0". initTouFangSDK
 * must run first for any event to be sent.
 */
package com.gartavia.toufang;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeXmlTools;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeSDKTouFangMedia_KuaiShou implements IMedia {

    /**
     * Set by initTouFangSDK. It is null before that runs, which makes every other method return
     * early.
     */
    private String kuaishou_appid;
    @Override
    public void initTouFangSDKInApplication(Context context) {
        Log.d("toufang", "KuaiShou initTouFangSDKInApplication");
    }

    /**
     * filterResult(0) is sent before the config is read, so callers see report even when no app id
     * is configured and TurboAgent is never started.
     */
    @Override
    public void initTouFangSDK(Context context, FilterCallBack filterCallBack) {
        Log.d("toufang", "KuaiShou initTouFangSDK");
        filterCallBack.filterResult(0);
        kuaishou_appid = JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_Ks_APPID");
        String kuaishou_appname = JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_Ks_APPName");
        if (kuaishou_appid == null || kuaishou_appid.equals("") || kuaishou_appid.equals("null")|| kuaishou_appid.equals("0")){
            return;
        }
        // The OAID goes through a proxy, so JuHeUtils.getOaid() is read each time TurboAgent asks
        // for it rather than once at init; the app name may be null if its key is absent.
        TurboConfig turboConfig = TurboConfig.TurboConfigBuilder.create(context)
                .setAppId(kuaishou_appid)
                .setAppName(kuaishou_appname)
                .setAppChannel("kuaishou")
                .setOAIDProxy(new OAIDProxy() {
                    @Override
                    public String getOAID() {
                        Log.d("ksoaid", JuHeUtils.getOaid());
                        return JuHeUtils.getOaid();
                    }
                })
                .setEnableDebug(true)
                .build();
        TurboAgent.init(turboConfig);
    }

    /**
     * Reports registration with TurboAgent.onRegister(), which takes no arguments, so the userid
     * is not passed on.
     */
    @Override
    public void register(Context context, String userid, FilterCallBack filterCallBack) {
        Log.d("toufang", "KuaiShou register, userid = " + userid);
        filterCallBack.filterResult(0);
        if (kuaishou_appid == null || kuaishou_appid.equals("") || kuaishou_appid.equals("null")|| kuaishou_appid.equals("0")){
            return;
        }
        JSONObject kuashou_register = new JSONObject();
        try {
            kuashou_register.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TurboAgent.onRegister();
    }

    @Override
    public void login(Context context, String userid) {
        Log.d("toufang", "KuaiShou login, userid = " + userid);
        if (kuaishou_appid == null || kuaishou_appid.equals("") || kuaishou_appid.equals("null")|| kuaishou_appid.equals("0")){
            return;
        }
    }

    /**
     * Like login and roleLevelup, this only logs and checks the app id; no event is sent.
     */
    @Override
    public void roleCreate(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        Log.d("toufang", "KuaiShou roleCreate, " + userid + ", " + roleId+ ", " + roleName+ ", " + serverId+ ", " + serverName+ ", " + roleLevel);
        if (kuaishou_appid == null || kuaishou_appid.equals("") || kuaishou_appid.equals("null")|| kuaishou_appid.equals("0")){
            return;
        }
    }

    /**
     * Answers the filter with 0 before the app id check, and sends no event.
     */
    @Override
    public void roleLogin(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel, FilterCallBack filterCallBack) {
        Log.d("toufang", "KuaiShou roleLogin, " + userid + ", " + roleId+ ", " + roleName+ ", " + serverId+ ", " + serverName+ ", " + roleLevel);
        filterCallBack.filterResult(0);
        if (kuaishou_appid == null || kuaishou_appid.equals("") || kuaishou_appid.equals("null")|| kuaishou_appid.equals("0")){
            return;
        }
    }

    @Override
    public void roleLevelup(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        Log.d("toufang", "KuaiShou roleLevelup, " + userid + ", " + roleId+ ", " + roleName+ ", " + serverId+ ", " + serverName+ ", " + roleLevel);
        if (kuaishou_appid == null || kuaishou_appid.equals("") || kuaishou_appid.equals("null")|| kuaishou_appid.equals("0")){
            return;
        }
    }

    /**
     * Passes the price as a double without truncation: "6.5" gives 6.5, whereas the JinRiTouTiao
     * class reports 6. productPrice must parse, or Double.parseDouble throws
     * NumberFormatException.
     */
    @Override
    public void pay(Context context, String userid, String productName, String productId, String productPrice, String orderid) {
        Log.d("toufang", "KuaiShou pay, " + userid + ", " + productName + ", " + productId + ", " + productPrice + ", " + orderid);
        if (kuaishou_appid == null || kuaishou_appid.equals("") || kuaishou_appid.equals("null")|| kuaishou_appid.equals("0")){
            return;
        }
        TurboAgent.onPay(Double.parseDouble(productPrice));
    }

    /**
     * Casts context to Activity, since TurboAgent tracks page pause and resume per Activity.
     */
    @Override
    public void onPause(Context context) {
        Log.d("toufang", "KuaiShou onPause");
        if (kuaishou_appid == null || kuaishou_appid.equals("") || kuaishou_appid.equals("null")|| kuaishou_appid.equals("0")){
            return;
        }
        TurboAgent.onPagePause((Activity) context);
    }

    @Override
    public void onResume(Context context) {
        Log.d("toufang", "KuaiShou onResume");
        if (kuaishou_appid == null || kuaishou_appid.equals("") || kuaishou_appid.equals("null")|| kuaishou_appid.equals("0")){
            return;
        }
        TurboAgent.onPageResume((Activity) context);
    }

    /**
     * Does nothing, not even logging.
     */
    @Override
    public void onDestroy(Context context) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("toufang", "KuaiShou onRequestPermissionsResult");
        if (kuaishou_appid == null || kuaishou_appid.equals("") || kuaishou_appid.equals("null")|| kuaishou_appid.equals("0")){
            return;
        }
    }
}
