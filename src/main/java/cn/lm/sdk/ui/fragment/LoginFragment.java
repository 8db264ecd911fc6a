/*
 * Turns the five screen modes into visibility, texts and presenter calls: showMode sets mMode and
 * which field groups and links appear, onClick either moves between modes or submits, and submit
 * maps the mode to the matching LoginContract flow flag. The presenter answers through the View
 * methods, which drive the loading dialog, the code countdown on mGetCodeBtn and the end of the
 * login. At that end, finishLogin and the notice dialog share mNoticeShowing to decide which of
 * them closes the screen. Subclasses reuse the presenter made in getExtraParams and the View
 * methods, and fill only the protected fields their own layout has.
 */
package cn.lm.sdk.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.ui.BaseFragment;
import cn.lm.sdk.ui.HelpDialog;
import cn.lm.sdk.ui.dialog.TipsDialog;
import cn.lm.sdk.ui.realname.RealNameFragment;
import cn.lm.sdk.util.SpUtils;

/**
 * The login screen (layout lmsdk_fragment_login): account login, account register, phone login,
 * phone register (both with the real-name fields when the init result asks for a one-step
 * real-name register) and, when opened with the mode MODE_BIND_PHONE, binding a phone after a
 * login. It is also the LoginContract.View that the other login fragments extend: the end of a
 * login (callback to the game, login notice, finishing the activity), the real-name and bind-phone
 * steps, loading, toasts and the code countdown are here.
 */
public class LoginFragment extends BaseFragment implements LoginContract.View {

    /**
     * 界面: 参数 mode 的取值, 也是验证码的用途
     */
    private static final String ARG_MODE = "mode";
    /**
     * Modes 0 to 3 equal the LoginContract flow flags of the same names, so onClick can pass mMode
     * straight to getCode; the bind mode 7 lies outside the flags 0 to 6.
     */
    static final int MODE_ACCOUNT_LOGIN = 0;
    static final int MODE_ACCOUNT_REGISTER = 1;
    static final int MODE_PHONE_LOGIN = 2;
    static final int MODE_PHONE_REGISTER = 3;
    static final int MODE_BIND_PHONE = 7;

    /**
     * 验证码倒计时秒数
     */
    private static final int CODE_COUNTDOWN = 60;

    /**
     * Filled through setPresenter; protected so every subclass calls the same presenter.
     */
    protected LoginContract.Presenter mPresenter;
    private ProgressDialog mLoadingDialog;
    /**
     * True while the login notice is up; finishLogin then leaves closing the screen to the
     * notice's button.
     */
    private boolean mNoticeShowing;
    /**
     * Seconds left on the code button, counted from CODE_COUNTDOWN down to 0, one per tick.
     */
    private int mCountdown;

    private int mMode;
    private TextView mTitleTv;
    private View mAccountLayout;
    private View mPhoneLayout;
    private View mRealNameLayout;
    private EditText mAccountEt;
    private EditText mPasswordEt;
    /**
     * Protected so a subclass with its own layout, such as the phone-auth screen, can fill them
     * and reuse getCode and the countdown.
     */
    protected EditText mPhoneEt;
    protected EditText mCodeEt;
    protected TextView mGetCodeBtn;
    private EditText mRealNameEt;
    private EditText mIdNumberEt;
    private CheckBox mAgreementCb;
    private TextView mSubmitBtn;
    private TextView mSwitchWayTv;
    private TextView mRegisterTv;
    private TextView mHelpTv;
    private TextView mSkipTv;

    /**
     * Each tick shows the seconds left and reposts itself a second later; starting at 60 it shows
     * 60s down to 1s, and the 61st run, 60 seconds after the first, restores the text and
     * re-enables the button.
     */
    private final Runnable mCountdownTick = new Runnable() {
        @Override
        public void run() {
            // A subclass whose layout has no code button never fills this field, so the tick stops
            // here.
            if (mGetCodeBtn == null) {
                return;
            }
            if (mCountdown > 0) {
                mGetCodeBtn.setText(mCountdown + "s");
                mCountdown--;
                mGetCodeBtn.postDelayed(this, 1000);
            } else {
                mGetCodeBtn.setText("获取验证码");
                mGetCodeBtn.setEnabled(true);
            }
        }
    };

    @Override
    protected void getExtraParams() {
        // mPresenter is read on the next line without a null check, so the presenter must have
        // handed itself to setPresenter during construction.
        new LoginPresenter(this);
        mPresenter.start();
        // No arguments or no mode key gives account login; showBindPhonePop passes MODE_BIND_PHONE
        // here.
        mMode = getArguments() == null ? MODE_ACCOUNT_LOGIN : getArguments().getInt(ARG_MODE, MODE_ACCOUNT_LOGIN);
    }

    @Override
    protected void loadViewLayout() {
        setContentView("lmsdk_fragment_login");
    }

    @Override
    protected void findViewById() {
        mTitleTv = (TextView) findViewById("tv_login_title");
        mAccountLayout = findViewById("layout_account");
        mPhoneLayout = findViewById("layout_phone");
        mRealNameLayout = findViewById("layout_real_name");
        mAccountEt = (EditText) findViewById("et_account");
        mPasswordEt = (EditText) findViewById("et_password");
        mPhoneEt = (EditText) findViewById("et_phone");
        mCodeEt = (EditText) findViewById("et_code");
        mGetCodeBtn = (TextView) findViewById("btn_get_code");
        mRealNameEt = (EditText) findViewById("et_real_name");
        mIdNumberEt = (EditText) findViewById("et_id_number");
        mAgreementCb = (CheckBox) findViewById("cb_agreement");
        mSubmitBtn = (TextView) findViewById("btn_submit");
        mSwitchWayTv = (TextView) findViewById("tv_switch_way");
        mRegisterTv = (TextView) findViewById("tv_register");
        mHelpTv = (TextView) findViewById("tv_help");
        mSkipTv = (TextView) findViewById("tv_skip");
    }

    @Override
    protected void processLogic() {
        showMode(mMode);
    }

    @Override
    protected void setListener() {
        mGetCodeBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mSwitchWayTv.setOnClickListener(this);
        mRegisterTv.setOnClickListener(this);
        mHelpTv.setOnClickListener(this);
        mSkipTv.setOnClickListener(this);
    }

    /**
     * 一步式实名注册 (初始化结果 reg_ui_cfg 为1): 注册界面带姓名和身份证号. reg_ui_cfg 为2时先注册,
     * 再由 LoginPresenter 打开实名界面
     */
    private boolean isRealNameRegister() {
        // A null init result counts as not one-step, so registering then goes without the
        // real-name fields.
        return CallbackResultService.initResult != null && CallbackResultService.initResult.getRegUiCfg() == 1;
    }

    private void showMode(int mode) {
        // Stored first so onClick, submit and onBackPressed act on the mode now shown.
        mMode = mode;
        boolean account = mode == MODE_ACCOUNT_LOGIN || mode == MODE_ACCOUNT_REGISTER;
        boolean register = mode == MODE_ACCOUNT_REGISTER || mode == MODE_PHONE_REGISTER;
        boolean bind = mode == MODE_BIND_PHONE;
        mAccountLayout.setVisibility(account ? View.VISIBLE : View.GONE);
        // Every mode that is not an account mode, binding included, uses the phone and code
        // fields.
        mPhoneLayout.setVisibility(account ? View.GONE : View.VISIBLE);
        // Real-name fields need both a register mode and the one-step setting; e.g. phone register
        // with reg_ui_cfg 1 shows phone, code, name, id number and the agreement box.
        mRealNameLayout.setVisibility(register && isRealNameRegister() ? View.VISIBLE : View.GONE);
        mAgreementCb.setVisibility(register ? View.VISIBLE : View.GONE);
        // Binding hides both mode links and shows skip instead, so that screen can only bind or
        // skip.
        mSwitchWayTv.setVisibility(bind ? View.GONE : View.VISIBLE);
        mRegisterTv.setVisibility(bind ? View.GONE : View.VISIBLE);
        mSkipTv.setVisibility(bind ? View.VISIBLE : View.GONE);
        // The link names the other way in the same kind of flow: account login offers phone login,
        // phone register offers account register.
        mSwitchWayTv.setText(account ? (register ? "手机号注册" : "手机号登录") : (register ? "账号注册" : "账号登录"));
        mRegisterTv.setText(register ? "返回登录" : "注册账号");
        mSubmitBtn.setText(bind ? "绑定" : (register ? "注册" : "登录"));
        switch (mode) {
            case MODE_ACCOUNT_REGISTER:
                mTitleTv.setText("账号注册");
                break;
            case MODE_PHONE_LOGIN:
                mTitleTv.setText("手机号登录");
                break;
            case MODE_PHONE_REGISTER:
                mTitleTv.setText("手机号注册");
                break;
            case MODE_BIND_PHONE:
                mTitleTv.setText("绑定手机");
                break;
            default:
                mTitleTv.setText("账号登录");
                break;
        }
    }

    protected static String text(EditText editText) {
        // Trimmed, so input of only spaces reaches the presenter as an empty string.
        return editText.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v == mGetCodeBtn) {
            // 验证码的用途与当前流程的标志相同
            mPresenter.getCode(mMode, text(mPhoneEt));
        } else if (v == mSubmitBtn) {
            submit();
        } else if (v == mSwitchWayTv) {
            switch (mMode) {
                case MODE_ACCOUNT_LOGIN:
                    showMode(MODE_PHONE_LOGIN);
                    break;
                case MODE_ACCOUNT_REGISTER:
                    showMode(MODE_PHONE_REGISTER);
                    break;
                case MODE_PHONE_LOGIN:
                    showMode(MODE_ACCOUNT_LOGIN);
                    break;
                // Covers phone register; bind mode never gets here because this link is hidden
                // then.
                default:
                    showMode(MODE_ACCOUNT_REGISTER);
                    break;
            }
        } else if (v == mRegisterTv) {
            switch (mMode) {
                case MODE_ACCOUNT_LOGIN:
                    showMode(MODE_ACCOUNT_REGISTER);
                    break;
                case MODE_PHONE_LOGIN:
                    showMode(MODE_PHONE_REGISTER);
                    break;
                case MODE_ACCOUNT_REGISTER:
                    showMode(MODE_ACCOUNT_LOGIN);
                    break;
                // Covers phone register, which goes back to phone login.
                default:
                    showMode(MODE_PHONE_LOGIN);
                    break;
            }
        } else if (v == mHelpTv) {
            new HelpDialog(getActivity()).show();
        } else if (v == mSkipTv) {
            // Skip is shown only in bind mode, so it ends the login without binding a phone.
            finishLogin();
        }
    }

    private void submit() {
        // Bind mode leaves the stored flag as the earlier login set it.
        if (mMode != MODE_BIND_PHONE) {
            // 手机号账号退出后, 下次登录显示手机号登录认证界面 (SdkCenterManger.showloginView)
            SpUtils.setBooleanValue(getActivity(), "isPhoneLoginAuth",
                    mMode == MODE_PHONE_LOGIN || mMode == MODE_PHONE_REGISTER);
        }
        switch (mMode) {
            case MODE_ACCOUNT_LOGIN:
                // Each call passes the LoginContract flag of its flow: 0 to 3 for the plain flows,
                // 4 and 5 for the one-step real-name registers.
                mPresenter.login(0, text(mAccountEt), text(mPasswordEt));
                break;
            case MODE_ACCOUNT_REGISTER:
                if (isRealNameRegister()) {
                    mPresenter.accountRealNameRegister(4, text(mAccountEt), text(mPasswordEt), text(mRealNameEt),
                            text(mIdNumberEt), mAgreementCb.isChecked());
                } else {
                    mPresenter.accoutRegister(1, 0, text(mAccountEt), text(mPasswordEt), mAgreementCb.isChecked());
                }
                break;
            case MODE_PHONE_LOGIN:
                mPresenter.phoneLogin(2, text(mPhoneEt), text(mCodeEt));
                break;
            case MODE_PHONE_REGISTER:
                if (isRealNameRegister()) {
                    mPresenter.phoneRealNameRegister(5, text(mPhoneEt), text(mCodeEt), text(mRealNameEt),
                            text(mIdNumberEt), mAgreementCb.isChecked());
                } else {
                    mPresenter.phoneRegister(3, text(mPhoneEt), text(mCodeEt), mAgreementCb.isChecked());
                }
                break;
            case MODE_BIND_PHONE:
                mPresenter.bindPhone(text(mPhoneEt), text(mCodeEt));
                break;
            default:
                break;
        }
    }

    /**
     * 注册和手机登录界面返回到账号登录
     */
    @Override
    public boolean onBackPressed() {
        // Register and phone-login modes step back to account login inside this same fragment
        // instead of closing it; account login and bind mode go to the base handling.
        if (mMode == MODE_ACCOUNT_REGISTER || mMode == MODE_PHONE_LOGIN || mMode == MODE_PHONE_REGISTER) {
            showMode(MODE_ACCOUNT_LOGIN);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // Null when the view was never built or the subclass layout has no code button.
        if (mGetCodeBtn != null) {
            // A tick still posted would otherwise keep running on the detached button.
            mGetCodeBtn.removeCallbacks(mCountdownTick);
        }
        // Closes a showing loading dialog so it is not left over the activity once this view is
        // gone.
        dismissLoading();
        super.onDestroyView();
    }

    /**
     * 登录流程结束: 回调登录结果给游戏, 有公告时关闭公告后再关闭界面
     */
    protected void finishLogin() {
        // The result goes to the game first, whether the screen closes now or later.
        mPresenter.callBackLoginResult();
        // Only when showLoginNotice ran before this call does the notice's button close the
        // screen; if it runs after, the screen is already finishing.
        if (!mNoticeShowing) {
            finishFragment();
        }
    }

    //================================ LoginContract.View ================================

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showToast(String msg) {
        toast(msg);
    }

    @Override
    public void showLoading(String msg) {
        // No dialog is built while the fragment has no activity.
        if (getActivity() == null) {
            return;
        }
        // One dialog is created and reused; only its message changes between calls.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(getActivity());
            // Not cancelable, so the back key can't hide it while a request runs.
            mLoadingDialog.setCancelable(false);
        }
        // A null or empty message falls back to the default text.
        mLoadingDialog.setMessage(TextUtils.isEmpty(msg) ? "请稍候" : msg);
        mLoadingDialog.show();
    }

    @Override
    public void dismissLoading() {
        // Does nothing when no dialog was made or it is hidden, so onDestroyView can call it
        // unconditionally.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void showCodeCountdown() {
        if (mGetCodeBtn == null) {
            return;
        }
        // Drops a running countdown, so a second code request restarts at 60 instead of running
        // two ticks at once.
        mGetCodeBtn.removeCallbacks(mCountdownTick);
        mGetCodeBtn.setEnabled(false);
        mCountdown = CODE_COUNTDOWN;
        // Run at once rather than posted, so the button shows 60s right away.
        mCountdownTick.run();
    }

    @Override
    public void showLoginSuccess() {
        finishLogin();
    }

    /**
     * 把注册界面(账号和密码)存为图片放进相册
     */
    @Override
    public void showScreenShotSucc() {
        // A view not yet laid out has size 0, and createBitmap rejects a zero width or height.
        if (getActivity() == null || mContentView == null || mContentView.getWidth() == 0 || mContentView.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(mContentView.getWidth(), mContentView.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole content view, with the typed account and password, into the bitmap.
        mContentView.draw(new Canvas(bitmap));
        // insertImage returns the new image's URI text, or null on failure; the timestamp gives
        // each image its own title.
        String saved = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap,
                "lmsdk_account_" + System.currentTimeMillis(), "账号信息");
        if (saved != null) {
            toast("账号信息截图已保存到相册");
        }
    }

    @Override
    public void showRealNamePop(boolean isRegister) {
        Bundle bundle = new Bundle();
        // RealNameFragment reads from_type to choose between ending the login and reporting to the
        // game.
        bundle.putInt("from_type", isRegister ? RealNameFragment.FROM_REGISTER : RealNameFragment.FROM_LOGIN);
        if (mFragmentCallBack != null) {
            mFragmentCallBack.jump(RealNameFragment.class, bundle);
        }
    }

    @Override
    public void showBindPhonePop() {
        Bundle bundle = new Bundle();
        // Opens a fresh LoginFragment whose getExtraParams reads this mode and shows the bind
        // form.
        bundle.putInt(ARG_MODE, MODE_BIND_PHONE);
        if (mFragmentCallBack != null) {
            mFragmentCallBack.jump(LoginFragment.class, bundle);
        }
    }

    @Override
    public void completeRealName() {
        finishLogin();
    }

    @Override
    public void completeBindPhone() {
        finishLogin();
    }

    @Override
    public void showLoginNotice() {
        // With no activity or init result no notice opens, mNoticeShowing stays false and
        // finishLogin closes the screen itself.
        if (getActivity() == null || CallbackResultService.initResult == null) {
            return;
        }
        // Set before the dialog opens so a following finishLogin does not close the screen under
        // it.
        mNoticeShowing = true;
        TipsDialog.getAndShow(getActivity(), "公告", CallbackResultService.initResult.getLoginNotice(), "我知道了",
                new TipsDialog.ActionListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // The notice's button closes the screen that finishLogin left open.
                        mNoticeShowing = false;
                        finishFragment();
                    }
                });
    }
}
