package com.gartavia.callback;

import com.gartavia.utils.ChannelUserInfo;

/**
 * What a container reports about the channel's login; JuHeSdk turns it into the OnLoginCallBack
 * answer.
 */
public interface OnChannelLoginCallback {

    void onLoginSuccess(ChannelUserInfo userInfo);

    void onLoginFailed(String errorCode, String errorMsg, String errorExt);

    void onLogoutSuccess(String message);
}
