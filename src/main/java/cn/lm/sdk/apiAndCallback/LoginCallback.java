package cn.lm.sdk.apiAndCallback;

/**
 * 登录结果. On success (code 0) userId, time and sign are what the fusion layer verifies at the
 * backend; otherwise msg carries the failure message.
 */
public interface LoginCallback {
    void callback(int code, String userId, String time, String sign, String msg, int age, int isRealName,
                  int isVisitors);
}
