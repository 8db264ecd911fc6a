/*
 * Gives the SDK's pages a shared base that removes the title bar and provides a short toast
 * helper.
 */
package cn.lm.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import cn.lm.sdk.util.ToastUitl;

/**
 * SDK 页面（支付页、个人中心）的基类：无标题栏，提供提示方法。
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and before any setContentView in a subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示一条短提示
     */
    protected void toast(String message) {
        ToastUitl.ToastMessage(this, message);
    }
}
