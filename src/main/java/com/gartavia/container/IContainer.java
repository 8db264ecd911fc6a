/*
 * Defines the contract for a channel container. Operations answer through the callback passed in,
 * not by return value. The on* methods mirror the game activity's lifecycle, result and permission
 * events, so the container sees each of them.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

/**
 * A channel container: JuHeSdk creates the one that juhe_config.xml names (JuHe_Container) and
 * hands the game's calls and the activity lifecycle to it.
 */
public interface IContainer {

    /**
     * JuHeSdk puts this under "channel_sdk_version" when doChannelInit succeeds with a null
     * result.
     */
    String getChannelSdkVersion();

    void doChannelInit(Activity activity, OnInitCallBack icb);

    /**
     * Success, failure and a later logout all arrive on lcb. JuHeSdk builds the JuHe user from the
     * ChannelUserInfo passed to onLoginSuccess.
     */
    void doChannelLogin(OnChannelLoginCallback lcb);

    void doChannelSwitchAccount(OnLogoutCallBack logoutcb);

    void doChannelLogout(OnLogoutCallBack logoutcb);

    void doChannelShowGameCenter();

    void doChannelShowFloat();

    void doChannelShowFloat(Activity activity);

    void doChannelHideFloat();

    void doChannelPay(JuHePayInfo payInfo, OnPayCallBack pcb);

    /**
     * type is passed through unchanged from JuHeSdk.doJuHeSubmitGameData, for every value, not
     * only the role events.
     */
    void doChannelSubmitGameData(JuHeGameData data, String type);

    void doChannelAppExit(OnAppExitCallBack exit);

    void doChannelShiMing(int onliny_no, OnShiMingCallBack smcb);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onBackPressed(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
