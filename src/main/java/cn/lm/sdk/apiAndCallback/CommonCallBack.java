package cn.lm.sdk.apiAndCallback;

/**
 * 账号中心的通知
 */
public interface CommonCallBack {
    /**
     * 实名认证完成
     *
     * @param data {"real_name_status":..,"age":..} as the account centre sent it
     */
    void realNameOnFinish(String data);
}
