/*
 * Builds a display string of the Android release and stores the notice switch through SpUtils.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.os.Build;

/**
 * 手机信息工具类
 */
public class PhoneInfoUtil {

    /**
     * 系统版本，例如 "Android 9"
     */
    public static String getPhoneSystem() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * 保存公告提醒开关（个人中心页面通过 updateNotice 设置）
     */
    public static void setNoticeState(Context context, boolean state) {
        // Saved as "noticeState" in the "lm_sdk_sp" file. An unset key reads back as false.
        SpUtils.setBooleanValue(context, "noticeState", state);
    }
}
