package cn.lm.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import cn.lm.sdk.ui.fragment.BackHandlerHelper;

/**
 * Base of the login screen's activity. onCreate runs the subclass's hooks in a fixed order:
 * getExtraParams, loadViewLayout (sets the content view), findViewById, setListener, processLogic
 * (puts the first fragment in). The back key goes to the fragments first.
 */
public abstract class BaseForLoginActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getExtraParams();
        loadViewLayout();
        findViewById();
        setListener();
        processLogic();
    }

    /**
     * 获取其他参数
     */
    protected abstract void getExtraParams();

    /**
     * 加载视图布局
     */
    protected abstract void loadViewLayout();

    /**
     * 查找控件
     */
    protected abstract void findViewById();

    /**
     * 设置监听器
     */
    protected abstract void setListener();

    /**
     * 处理业务逻辑
     */
    protected abstract void processLogic();

    @Override
    public void onBackPressed() {
        if (!BackHandlerHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }
}
