/*
 * The game's payment result: success brings a message, failure a code, a message and extra text.
 */
package com.gartavia.callback;

/**
 * Outcome of JuHeSdk.doJuHePay.
 */
public interface OnPayCallBack {

    void onPaySuccess(String message);

    void onPayFailed(String errorCode, String errorMsg, String errorExt);
}
