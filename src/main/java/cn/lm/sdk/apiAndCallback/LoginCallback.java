package cn.lm.sdk.apiAndCallback;

/**
 * 登录结果. On success (code 0) userId, timer and sign are what the fusion layer verifies at the
 * backend; otherwise uname carries the failure message.
 */
public interface LoginCallback {
    void callback(int code, String userId, String timer, String sign, String uname, int age, int isRealName,
                  int isVisitors);
}
