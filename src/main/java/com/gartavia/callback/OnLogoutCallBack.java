package com.gartavia.callback;

/**
 * Handed to JuHeSdk.doJuHeLogout and on to the container, which may answer through it; the HuShi
 * container reports the logout through the login callback of doJuHeLogin instead.
 */
public interface OnLogoutCallBack {

    void onLogoutSuccess(String message);

    void onLogoutFailed(String message);
}
