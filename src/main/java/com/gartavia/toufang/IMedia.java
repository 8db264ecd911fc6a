package com.gartavia.toufang;

import android.content.Context;

/**
 * An ad-attribution medium that JuHeSdk drives. Each one reads its keys from juhe_config.xml and
 * does nothing more than log while they are unset.
 *
 * The role calls take (userid, roleId, roleName, serverId, serverName, roleLevel) and pay takes
 * (userid, productName, productId, productPrice, orderId), in that order. This is the order in
 * which the media use what they send: GDT and JinRiTouTiao send the 2nd as role_id and the 4th
 * as server_id at a role login, UC and JinRiTouTiao report the 6th as the level at a level-up,
 * and every medium reports the price (yuan, with up to two decimals, such as "6" or "6.5") from
 * pay's 4th.
 */
public interface IMedia {

    /** context is the Application. */
    void initTouFangSDKInApplication(Context context);

    /** context is the game activity. */
    void initTouFangSDK(Context context, FilterCallBack filterCallBack);

    void register(Context context, String userid, FilterCallBack filterCallBack);

    void login(Context context, String userid);

    void roleCreate(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel);

    void roleLogin(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel,
                   FilterCallBack filterCallBack);

    void roleLevelup(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel);

    void pay(Context context, String userid, String productName, String productId, String productPrice, String orderId);

    void onPause(Context context);

    void onResume(Context context);

    void onDestroy(Context context);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
