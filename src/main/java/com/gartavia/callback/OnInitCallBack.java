package com.gartavia.callback;

import org.json.JSONObject;

/**
 * Answer of JuHeSdk.doJuHeInit (and of a container's doChannelInit).
 */
public interface OnInitCallBack {

    void onInitSuccess(JSONObject result);

    void onInitFailed(String errorCode, String errorMsg, String errorExt);
}
