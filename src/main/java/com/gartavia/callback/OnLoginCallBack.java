package com.gartavia.callback;

import com.gartavia.utils.JuHeUserInfo;

/**
 * Answer of JuHeSdk.doJuHeLogin. A logout that the channel reports later (also the first half of
 * an account switch) arrives here as well.
 */
public interface OnLoginCallBack {

    void onLoginSuccess(JuHeUserInfo userInfo);

    void onLoginFailed(String errorCode, String errorMsg, String errorExt);

    void onLogoutSuccess(String message);
}
