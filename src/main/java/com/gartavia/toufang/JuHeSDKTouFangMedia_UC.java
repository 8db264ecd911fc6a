/*
 * Forwards the game's account, role, payment and lifecycle events to the Gism SDK.
 * initTouFangSDKInApplication must run first: it reads the app id and name from juhe_config.xml,
 * initializes GismSDK only when the id is usable, and keeps the id in uc_appid. Every later method
 * except onDestroy repeats the same id check before calling the SDK. Some methods report 0 to
 * their FilterCallBack before that check, so the caller always gets a result.
 */
package com.gartavia.toufang;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gartavia.utils.JuHeXmlTools;

public class JuHeSDKTouFangMedia_UC implements IMedia {

    /**
     * Set only by initTouFangSDKInApplication, so it stays null until then and every gated method
     * skips its SDK call.
     */
    private String uc_appid;

    @Override
    public void initTouFangSDKInApplication(Context context) {
        Log.d("toufang", "UC initTouFangSDKInApplication");
        uc_appid = JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_GISM_AppId");
        String uc_appname = JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_GISM_AppName");
        // The id counts as missing when it is null, empty, the text "null" or "0"; in that case
        // the SDK is never initialized.
        if(uc_appid == null || uc_appid.equals("") || uc_appid.equals("null") || uc_appid.equals("0")){
        }else{
            GismSDK.debug();
            // The context is cast to Application, so passing an Activity throws
            // ClassCastException. The channel is fixed at "39".
            GismSDK.init(GismConfig.newBuilder((Application) context)
                    .appID(uc_appid)
                    .appName(uc_appname)
                    .appChannel("39")
                    .build());
        }
    }

    @Override
    public void initTouFangSDK(Context context,FilterCallBack callBack) {
        Log.d("toufang", "UC initTouFangSDK");
        // The callback gets 0 before the id is checked, so the caller goes on even when the SDK is
        // not configured.
        callBack.filterResult(0);
        if(uc_appid == null || uc_appid.equals("") || uc_appid.equals("null") || uc_appid.equals("0")){
        }else {
            GismSDK.onLaunchApp();
        }
    }

    @Override
    public void register(Context context, String userid, FilterCallBack callBack) {
        Log.d("toufang", "UC register, userid = "+userid);
        // Same as in initTouFangSDK: 0 is reported whether or not an event is sent.
        callBack.filterResult(0);
        if(uc_appid == null || uc_appid.equals("") || uc_appid.equals("null") || uc_appid.equals("0")){
        }else{
            // The event always reports success, with the same fixed "39" as the register type.
            GismSDK.onEvent(GismEventBuilder.onRegisterEvent().isRegisterSuccess(true).registerType("39").build());
        }
    }

    @Override
    public void login(Context context, String userid) {
        Log.d("toufang", "UC login, userid = "+userid);
        if(uc_appid == null || uc_appid.equals("") || uc_appid.equals("null") || uc_appid.equals("0")){
        }else{

        }
    }

    @Override
    public void roleCreate(Context context, String userid, String roleId,
                           String roleName, String serverId, String serverName,
                           String roleLevel) {
        Log.d("toufang", "UC roleCreate, "+userid+", "+roleId+", "+roleName+", "+serverId+", "+serverName+", "+roleLevel);
        if(uc_appid == null || uc_appid.equals("") || uc_appid.equals("null") || uc_appid.equals("0")){
        }else{

        }
    }

    @Override
    public void roleLogin(Context context, String userid, String roleId,
                          String roleName, String serverId, String serverName,
                          String roleLevel,FilterCallBack callBack) {
        Log.d("toufang", "UC roleLogin, "+userid+", "+roleId+", "+roleName+", "+serverId+", "+serverName+", "+roleLevel);
        // 0 is reported before the id check, as in the other callback methods.
        callBack.filterResult(0);
        if(uc_appid == null || uc_appid.equals("") || uc_appid.equals("null") || uc_appid.equals("0")){
        }else{
            // The role event carries none of this method's role or server arguments.
            GismSDK.onEvent(GismEventBuilder.onRoleEVent().build());
        }

    }

    @Override
    public void roleLevelup(Context context, String userid, String roleId,
                            String roleName, String serverId, String serverName,
                            String roleLevel) {
        Log.d("toufang", "UC roleLevelup, "+userid+", "+roleId+", "+roleName+", "+serverId+", "+serverName+", "+roleLevel);
        if(uc_appid == null || uc_appid.equals("") || uc_appid.equals("null") || uc_appid.equals("0")){
        }else{
            // roleLevel must be integer text, e.g. "15" gives 15. A null, "15.5" or empty value
            // throws NumberFormatException to the caller.
            GismSDK.onEvent(GismEventBuilder.onUpgradeEvent().level(Integer.parseInt(roleLevel)).build());
        }
    }

    @Override
    public void pay(Context context, String userid, String productName,
                    String productId, String productPrice, String orderId) {
        Log.d("toufang", "UC pay, "+userid+", "+productName+", "+productId+", "+productPrice+", "+orderId);
        if(uc_appid == null || uc_appid.equals("") || uc_appid.equals("null") || uc_appid.equals("0")){
        }else{
            // productPrice must parse as a float, e.g. "6.00" gives 6.0f. A null or non-numeric value
            // throws to the caller.
            GismSDK.onEvent(GismEventBuilder.onPayEvent().isPaySuccess(true).payAmount(Float.parseFloat(productPrice)).build());
        }
    }

    @Override
    public void onPause(Context context) {
        Log.d("toufang", "UC onPause");
        if(uc_appid == null || uc_appid.equals("") || uc_appid.equals("null") || uc_appid.equals("0")){
        }else{

        }
    }

    @Override
    public void onResume(Context context) {
        Log.d("toufang", "UC onResume");
        if(uc_appid == null || uc_appid.equals("") || uc_appid.equals("null") || uc_appid.equals("0")){
        }else{

        }
    }

    @Override
    public void onDestroy(Context context) {
        Log.d("toufang", "UC onDestroy");
        // Called without the id check, so it also runs when initTouFangSDKInApplication never
        // initialized the SDK.
        GismSDK.onExitApp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d("toufang", "UC onRequestPermissionsResult");
        if(uc_appid == null || uc_appid.equals("") || uc_appid.equals("null") || uc_appid.equals("0")){
        }else{

        }
    }

}
