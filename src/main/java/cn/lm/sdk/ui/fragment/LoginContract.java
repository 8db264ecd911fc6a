package cn.lm.sdk.ui.fragment;

import android.content.Context;

/**
 * What the login screens (View) and LoginPresenter (Presenter) offer each other.
 * Flags of the flows: 0 account login, 1 account register, 2 phone login, 3 phone register,
 * 4 account real-name register, 5 phone real-name register, 6 auto login.
 */
public interface LoginContract {

    interface View {
        void setPresenter(Presenter presenter);

        Context getContext();

        void showToast(String msg);

        void showLoading(String msg);

        void dismissLoading();

        /**
         * 验证码已发送, 开始倒计时
         */
        void showCodeCountdown();

        /**
         * 登录或注册成功
         */
        void showLoginSuccess();

        /**
         * 注册成功且可写存储时, 保存账号截图
         */
        void showScreenShotSucc();

        /**
         * 需要实名: isRegister 为注册后实名, 否则为登录补填实名
         */
        void showRealNamePop(boolean isRegister);

        /**
         * 需要绑定手机
         */
        void showBindPhonePop();

        void completeRealName();

        void completeBindPhone();

        /**
         * 显示登录公告
         */
        void showLoginNotice();
    }

    interface Presenter {
        /**
         * 开始前调用
         */
        void start();

        void getCode(int flag, String mobile);

        void login(int flag, String userName, String psw);

        void phoneLogin(int flag, String mobile, String code);

        void accoutRegister(int flag, int type, String userName, String psw, boolean agreementChecked);

        void phoneLoginAuth(String mobile, String code);

        void phoneRegister(int flag, String mobile, String code, boolean agreementChecked);

        void accountRealNameRegister(int flag, String userName, String psw, String realName, String idnumber,
                                     boolean agreementChecked);

        void phoneRealNameRegister(int flag, String mobile, String code, String realName, String idnumber,
                                   boolean agreementChecked);

        void bindPhone(String phone, String code);

        void submitRealName(int businessType, String realName, String idnumber);

        /**
         * 回调登录结果给游戏
         */
        void callBackLoginResult();
    }
}
