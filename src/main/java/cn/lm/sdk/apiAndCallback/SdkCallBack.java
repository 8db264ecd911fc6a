package cn.lm.sdk.apiAndCallback;

/**
 * 接口调用结果: code 0 成功
 */
public interface SdkCallBack {
    void callback(int code, String msg);
}
