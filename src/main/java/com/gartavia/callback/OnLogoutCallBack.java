package com.gartavia.callback;

/**
 * Answer of JuHeSdk.doJuHeLogout and doJuHeSwitchAccount.
 */
public interface OnLogoutCallBack {

    void onLogoutSuccess(String message);

    void onLogoutFailed(String message);
}
