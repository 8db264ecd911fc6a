package cn.lm.sdk.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lm.sdk.util.SpUtils;

/**
 * Phone number login (layout lmsdk_fragment_phone_auth): the phone number and the code sent to it
 * go to LoginPresenter.phoneLoginAuth, which logs in or signs up that number. The account is then
 * marked as a phone-auth login, so that after a logout the next login shows this screen again
 * instead of logging in automatically. "Other ways" opens the login screen.
 */
public class PhoneLoginAuthFragment extends LoginFragment {

    private TextView mAuthLoginBtn;
    private TextView mOtherLoginTv;

    @Override
    protected void loadViewLayout() {
        setContentView("lmsdk_fragment_phone_auth");
    }

    @Override
    protected void findViewById() {
        mPhoneEt = (EditText) findViewById("et_phone");
        mCodeEt = (EditText) findViewById("et_code");
        mGetCodeBtn = (TextView) findViewById("btn_get_code");
        mAuthLoginBtn = (TextView) findViewById("btn_auth_login");
        mOtherLoginTv = (TextView) findViewById("tv_other_login");
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void setListener() {
        mGetCodeBtn.setOnClickListener(this);
        mAuthLoginBtn.setOnClickListener(this);
        mOtherLoginTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mGetCodeBtn) {
            mPresenter.getCode(MODE_PHONE_LOGIN, text(mPhoneEt));
        } else if (v == mAuthLoginBtn) {
            SpUtils.setBooleanValue(getActivity(), "isPhoneLoginAuth", true);
            mPresenter.phoneLoginAuth(text(mPhoneEt), text(mCodeEt));
        } else if (v == mOtherLoginTv) {
            mFragmentCallBack.jump(LoginFragment.class, null);
        }
    }
}
