package cn.lm.sdk.apiAndCallback;

/**
 * 支付结果: code 0 paid (msg: the order as JSON), otherwise failed
 */
public interface ChargeCallback {
    void callback(int code, String msg);
}
