package cn.lm.sdk.apiAndCallback;

/**
 * 退出弹框结果: code 0 confirmed, otherwise cancelled
 */
public interface ExitCallback {
    void onFinish(String message, int code);
}
