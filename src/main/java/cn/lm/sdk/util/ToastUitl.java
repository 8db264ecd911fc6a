/*
 * Shows a short Toast. Like any Toast, it needs a thread with a Looper, normally the main thread.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class ToastUitl {

    /**
     * 显示一条短提示
     */
    public static void ToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
