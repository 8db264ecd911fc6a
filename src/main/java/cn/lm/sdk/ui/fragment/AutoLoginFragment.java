package cn.lm.sdk.ui.fragment;

import android.view.View;
import android.widget.TextView;

import cn.lm.sdk.CallbackResultService;

/**
 * Logs in again with the saved session (layout lmsdk_fragment_auto_login): after a short wait it
 * sends the session's account and password through the auto-login flow (flag 6), unless the user
 * chose to switch account, which opens the login screen.
 */
public class AutoLoginFragment extends LoginFragment {

    /**
     * 自动登录前的等待, 留给用户切换账号
     */
    static final long AUTO_LOGIN_DELAY = 2000;

    private TextView mAccountTv;
    private TextView mSwitchBtn;

    private final Runnable mAutoLogin = new Runnable() {
        @Override
        public void run() {
            mPresenter.login(6, CallbackResultService.mSession.userName, CallbackResultService.mSession.password);
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView("lmsdk_fragment_auto_login");
    }

    @Override
    protected void findViewById() {
        mAccountTv = (TextView) findViewById("tv_auto_account");
        mSwitchBtn = (TextView) findViewById("btn_switch_account");
    }

    @Override
    protected void processLogic() {
        mAccountTv.setText(CallbackResultService.mSession.userName + " 正在登录...");
        mContentView.postDelayed(mAutoLogin, AUTO_LOGIN_DELAY);
    }

    @Override
    protected void setListener() {
        mSwitchBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mSwitchBtn) {
            mContentView.removeCallbacks(mAutoLogin);
            mFragmentCallBack.jump(LoginFragment.class, null);
        }
    }

    @Override
    public void onDestroyView() {
        if (mContentView != null) {
            mContentView.removeCallbacks(mAutoLogin);
        }
        super.onDestroyView();
    }
}
