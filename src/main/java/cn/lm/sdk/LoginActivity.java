/*
 * Hosts the login flow in one activity whose content view supplies a fragment container.
 * processLogic chooses the first fragment from the intent's type extra and the saved session
 * state, and jump lets hosted fragments switch screens through the same container. recordLog keeps
 * per-operation counters in shared preferences.
 */
package cn.lm.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.lm.sdk.ui.BaseForLoginActivity;
import cn.lm.sdk.ui.BaseFragment;
import cn.lm.sdk.ui.HelpDialog;
import cn.lm.sdk.ui.fragment.AutoLoginFragment;
import cn.lm.sdk.ui.fragment.IFragmentInterface;
import cn.lm.sdk.ui.fragment.LoginFragment;
import cn.lm.sdk.ui.fragment.PhoneLoginAuthFragment;
import cn.lm.sdk.ui.fragment.view.AbstractView;
import cn.lm.sdk.ui.fragment.view.FragmentBaseView;
import cn.lm.sdk.ui.realname.RealNameFragment;
import cn.lm.sdk.util.SpUtils;

public class LoginActivity extends BaseForLoginActivity implements IFragmentInterface {
    private AbstractView mContentView;

    @Override
    protected void getExtraParams() {
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void loadViewLayout() {
        mContentView = getBaseView();
        if (mContentView != null) {
            setContentView(mContentView, mContentView.layoutParams());
        }
    }

    private int getContentId() {
        return mContentView.getFragmentContainerId();
    }

    private AbstractView getBaseView() {

        return new FragmentBaseView(this, false, false);
    }

    private void replaceFragment(Class<? extends BaseFragment> clazz, Bundle args) {
        getSupportFragmentManager().beginTransaction().replace(getContentId(), createFragment(clazz, args)).commit();
    }

    /**
     * Instantiates through the public no-argument constructor and always attaches a Bundle, an
     * empty one when none is given; a reflection failure is printed and null is returned.
     */
    private Fragment createFragment(Class<? extends BaseFragment> clazz, Bundle args) {
        try {
            BaseFragment baseFragment = clazz.newInstance();
            baseFragment.setArguments(args == null ? new Bundle() : args);
            return baseFragment;
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {
        // 3 applies only when there is no intent; an intent without the extra yields 0, and both
        // go to the default branch.
        int type = 3;
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
        }
        switch (type) {
            case 1:
                replaceFragment(AutoLoginFragment.class, null);
                break;
             case 2://实名认证界面
                // from_page falls back to an empty string, and from_type is fixed at 0.
                String from_page = TextUtils.isEmpty(getIntent().getStringExtra("from_page")) ? "" : getIntent().getStringExtra("from_page");
                Bundle bundle = new Bundle();
                bundle.putString("from_page", from_page);
                bundle.putInt("from_type", 0);
                replaceFragment(RealNameFragment.class, bundle);
                break;
            default:
                // An existing session resumes with auto login unless the phoneLoginAuth preference
                // is set; otherwise the automatic phone login flag selects phone auth; failing
                // both, the plain login form opens and is counted as operation 1.
                boolean phoneLoginAuth = SpUtils.getBooleanValue(this, "phoneLoginAuth");
                if (CallbackResultService.mSession != null && type != 1 && !phoneLoginAuth) {
                    replaceFragment(AutoLoginFragment.class, null);
                } else if (CallbackResultService.isAutoPhoneLogin) {
                    replaceFragment(PhoneLoginAuthFragment.class, null);

                } else {
                    recordLog(this, 1);
                    replaceFragment(LoginFragment.class, null);
                }
                break;


        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void jump(Class<? extends BaseFragment> clazz, Bundle args) {
        getSupportFragmentManager().beginTransaction().replace(getContentId(), createFragment(clazz, args)).commit();


    }


    /**
     * Opens the help dialog; any failure is printed and shown to the player as a short toast.
     */
    private void help() {
        try {
            new HelpDialog(this).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Increments the counter stored under log2_ plus the op type; for op 1 a stored 4 becomes 5
     * under log2_1.
     */
    public static void recordLog(Context context, int opType) {

        int count = SpUtils.getIntValue(context, "log2_" + opType);
        SpUtils.setIntValue(context, "log2_" + opType, ++count);
    }
}
