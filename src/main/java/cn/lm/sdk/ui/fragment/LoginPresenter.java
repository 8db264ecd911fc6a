/*
 * Drives the login, registration, phone-binding and real-name screens of the SDK as the presenter
 * behind a LoginContract.View. Each public action checks the input locally and shows a toast on
 * the first rule that fails. If all checks pass, it posts a request built by ApiClient through
 * HttpRequestManager and hands the raw response to a handler. Successful responses carry an
 * encrypted "data" block that decryptResponseResult opens. The code_sign and timeout saved by
 * getCode are later sent by the phone login, phone register and bind calls. start must run first
 * so that mContext holds the application context.
 */
package cn.lm.sdk.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.SdkCenterManger;
import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.http.HttpRequestManager;
import cn.lm.sdk.http.ResponseErrorListener;
import cn.lm.sdk.http.ResponseListener;
import cn.lm.sdk.util.EncoderUtil;
import cn.lm.sdk.util.Encryption;
import cn.lm.sdk.util.Logger;
import cn.lm.sdk.util.SpUtils;
import cn.lm.sdk.util.StrUtil;
import cn.lm.sdk.util.Utils;

import fusion.lm.communal.utils.various.SharePreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the presenter side of LoginContract, so the view forwards its user actions here and
 * receives toasts, loading states and pop-ups back.
 */
public class LoginPresenter implements LoginContract.Presenter {

    /**
     * Token lifetime returned by the last successful send-code call. It is sent back together with
     * sign so the server can match the SMS code.
     */
    protected String timeout;
    /**
     * Signature from the last successful send-code response ("code_sign"). It stays null until
     * getCode succeeds, and each later code request overwrites it.
     */
    protected String sign;
    /**
     * Application context assigned in start(). It is passed to ApiClient.getInstance and to
     * dealLoginOrRegisterResult, so it stays null if a request is made before start().
     */
    private Context mContext;
    /**
     * View this presenter reports to. Most callbacks dereference it directly, while the error
     * listeners check it for null first.
     */
    private LoginContract.View loginView;

    /**
     * Registers itself with the view at once, so the view can call back into this presenter before
     * start() runs.
     */
    public LoginPresenter(LoginContract.View loginView) {
        this.loginView = loginView;
        this.loginView.setPresenter(this);
    }

    /**
     * 验证手机号格式
     *
     * @param mobile
     * @return
     */
    private boolean phoneValidation(String mobile) {
        //如果手机号为空
        if (TextUtils.isEmpty(mobile)) {
            // An empty or null number stops here, before the format check, so the user sees the
            // more specific message.
            loginView.showToast("手机号不能为空");
            return false;
        } else if (!Utils.phoneValidation(mobile)) {
            //如果手机，格式不对
            loginView.showToast("手机号格式错误");
            // Format rules are those of Utils.phoneValidation. Any failure shows one generic
            // format message.
            return false;
        } else {
            // Both checks passed. No toast is shown, and the caller goes on to send its request.
            return true;
        }
    }

    /**
     * 验证手机号及验证码格式
     *
     * @param mobile
     * @param code
     * @return
     */
    private boolean phoneAndCodeValidation(String mobile, String code) {
        //如果手机号为空
        if (TextUtils.isEmpty(mobile)) {
            // Order matters: empty number first, then empty code, then number format. So a blank
            // number with a bad format still reports only "number empty".
            loginView.showToast("手机号不能为空");
            return false;
        } else if (TextUtils.isEmpty(code)) {
            //如果验证码为空
            loginView.showToast("验证码不能为空");
            // The code is checked only for emptiness. Its length and content are left to the
            // server.
            return false;
        } else if (!Utils.phoneValidation(mobile)) {
            //如果手机号格式不对
            loginView.showToast("手机号格式错误");
            return false;
        } else {
            // The code's content is not checked locally, only that it is present.
            return true;
        }
    }

    /**
     * Handles the send-code response. On code 0 it decrypts the data block, stores code_sign and
     * timeout in the fields, and starts the view's countdown. Any other code shows the server's
     * msg.
     */
    private void dealSendCode(String result) {
        // A null or empty response means the request gave back nothing. The user is told the SMS
        // failed and parsing is skipped.
        if (TextUtils.isEmpty(result) && loginView != null) {
            loginView.showToast("网络异常, 短信发送失败");
            return;
        }
        // JSON errors are only printed, so a malformed body leaves sign and timeout unchanged and
        // shows nothing further.
        try {
            JSONObject jo = new JSONObject(result);
            int code = jo.getInt("code");
            if (code == 0) {
                // Only the encrypted "data" block holds code_sign and timeout, so it must be
                // decrypted before it is read.
                String data = decryptResponseResult(result);
                JSONObject obj = new JSONObject(data);
                sign = obj.getString("code_sign");
                timeout = obj.getString("timeout");
                // The countdown starts only after both fields are stored, so a later phone login
                // or register sends the current pair.
                loginView.showCodeCountdown();//成功,需要进入倒计时
            } else {
                // The server's error text is shown as is.
                String msg = jo.getString("msg");
                loginView.showToast(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every registration path. An unticked agreement box shows a toast naming the
     * service agreement and privacy policy, and the request is blocked.
     */
    private boolean acceptAgreementValidation(boolean isChecked) {
        if (!isChecked) {
            loginView.showToast("请勾选<网络服务协议及隐私政策>");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 验证姓名及身份证号的合法性
     *
     * @param realName 姓名
     * @param idNumber 身份证号
     * @return
     */
    protected boolean realNameAndIdNumberValidation(String realName, String idNumber) {
        // Checks in a fixed order: empty name, then empty ID number, then ID format through
        // Utils.idNumberValidation. The first failure shows its toast and returns false.
        if (TextUtils.isEmpty(realName)) {
            loginView.showToast("姓名不能为空");
            return false;
        } else if (TextUtils.isEmpty(idNumber)) {
            loginView.showToast("身份证号不能为空");
            return false;
        } else if (!Utils.idNumberValidation(idNumber)) {
            loginView.showToast("身份证格式错误");
            return false;
        }
        // The name is checked only for emptiness, not for length or characters.
        return true;
    }

    /**
     * Sends an SMS code request for the given flag. On a response it hides the loading view and
     * lets dealSendCode store sign and timeout.
     */
    @Override
    public void getCode(final int flag, String mobile) {
        if (phoneValidation(mobile)) {
            // Shows the loading view with an empty message. The response and error listeners both
            // dismiss it.
            loginView.showLoading("");
            ///获取验证码
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient
                            .getInstance(mContext).sendCode(flag, mobile), null, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loginView.dismissLoading();
                            dealSendCode(response);

                        }

                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            // Network or transport errors show the exception's message directly as
                            // the toast text.
                            if (loginView != null) {
                                loginView.dismissLoading();
                                loginView.showToast(error.getMessage());
                            }
                        }

                    }
            );
        }
    }

    //================================接口调用 开始================================================

    @Override
    public void login(final int flag, String userName, String psw) {
        // Account login. Flag 0 or 6 selects the looser login username rule in
        // userNameAndPasswordValidation. No loading view is shown before this request.
        if (userNameAndPasswordValidation(flag, userName, psw)) {
            //登录
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient
                            .getInstance(mContext).login(userName, psw), null, new
                            ResponseListener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Guards against the view being gone by the time the response
                                    // arrives. The result is then dropped without any callback.
                                    if (loginView == null) {
                                        Logger.d("loginView === null");
                                        return;
                                    }
                                    loginView.dismissLoading();
                                    // Passes the caller's flag through, so the success and failure
                                    // wording and the branches in dealLoginOrRegisterResult match
                                    // this login path.
                                    dealLoginOrRegisterResult(flag, mContext, response);

                                }

                            }, new ResponseErrorListener() {
                                @Override
                                public void onErrorResponse(Exception error) {
                                    // The error path only shows a toast here. It does not call
                                    // dismissLoading.
                                    if (loginView != null) {
                                        loginView.showToast(error.getMessage());
                                    }
                                }

                            }

            );
        }
    }

    /**
     * Phone and SMS-code login. It sends the sign and timeout stored by the last successful
     * getCode, so getCode must have succeeded first or null values are sent.
     */
    @Override
    public void phoneLogin(final int flag, String mobile, String code) {
        if (phoneAndCodeValidation(mobile, code)) {
            // The loading text reads "account logging in", even though this is the phone path.
            loginView.showLoading("账号登录中");
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient
                            .getInstance(mContext).login(mobile, code, sign, timeout), null, new
                            ResponseListener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // The response is handled by the shared login/register result
                                    // handler with the flag passed in by the caller.
                                    loginView.dismissLoading();
                                    dealLoginOrRegisterResult(flag, mContext, response);

                                }

                            }, new ResponseErrorListener() {
                                @Override
                                public void onErrorResponse(Exception error) {
                                    // The null check on the view only guards the error path. The
                                    // response path above dereferences loginView directly.
                                    if (loginView != null) {
                                        loginView.dismissLoading();
                                        loginView.showToast(error.getMessage());
                                    }
                                }

                            }
            );

        }

    }

    /**
     * Account registration, used both for typed-in accounts and one-tap registration, with type
     * passed through to ApiClient.register.
     */
    @Override
    public void accoutRegister(final int flag, final int type, String userName, String psw, boolean agreementChecked) {

        // Stores the SDK_WRITE_EXTERNAL_STORAGE flag as true before validation, so it is set even
        // when the inputs are then rejected.
        SharePreferencesUtil.setBoolean(loginView.getContext(), "SDK_WRITE_EXTERNAL_STORAGE", true);
        //账号注册和一键注册
        if (userNameAndPasswordValidation(flag, userName, psw) && acceptAgreementValidation(agreementChecked)) {
            // This is reached only when the username passes the registration rule (for flags other
            // than 0 and 6) and the agreement is ticked.
            loginView.showLoading("账号注册中");
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient
                            .getInstance(mContext).register(userName, psw, type), null, new
                            ResponseListener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    loginView.dismissLoading();
                                    // For a registration flag of 1, success here can lead to the
                                    // screenshot notice and real-name pop-up in
                                    // dealLoginOrRegisterResult.
                                    dealLoginOrRegisterResult(flag, mContext, response);

                                }

                            }, new ResponseErrorListener() {
                                @Override
                                public void onErrorResponse(Exception error) {
                                    // The error path hides the loading view and shows the
                                    // exception message. No login callback is fired here.
                                    if (loginView != null) {
                                        loginView.dismissLoading();
                                        loginView.showToast(error.getMessage());
                                    }
                                }

                            }
            );

        }
    }

    /**
     * Phone-authentication login with no local validation and no loading view. It always sends
     * type "2" and handles the result as flag 2, which is phone login.
     */
    @Override
    public void phoneLoginAuth(String mobile, String code) {
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient
                        .getInstance(mContext).phoneLoginAuth("2", mobile, code), null, new
                        ResponseListener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Flag 2 takes the login branch. It records log type 3, may show
                                // the real-name pop-up, and skips the bind-phone risk prompt,
                                // which applies only to flags 0, 6 and 1.
                                dealLoginOrRegisterResult(2, mContext, response);
                                Logger.d("autoPhoneLogin response:" + response);

                            }

                        }, new ResponseErrorListener() {
                            @Override
                            public void onErrorResponse(Exception error) {
                                // Only the toast is shown on failure, because no loading view was
                                // opened for this call.
                                if (loginView != null) {
                                    loginView.showToast(error.getMessage());
                                }
                            }

                        }
        );
    }

    /**
     * Phone registration. It needs a valid number, a non-empty code and the agreement ticked, and
     * it reuses sign and timeout from getCode.
     */
    @Override
    public void phoneRegister(final int flag, String mobile, String code, boolean agreementChecked) {

        // The && chain stops at the first failed check, so only one toast is shown per attempt.
        if (phoneAndCodeValidation(mobile, code) && acceptAgreementValidation(agreementChecked)) {
            loginView.showLoading("账号注册中");
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient
                            .getInstance(mContext).register(mobile, code, sign, timeout), null, new
                            ResponseListener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // The flag comes from the caller. In the failure text table, 3
                                    // is phone registration, and flags 1 and 3 share the
                                    // registration branch.
                                    loginView.dismissLoading();
                                    dealLoginOrRegisterResult(flag, mContext, response);

                                }

                            }, new ResponseErrorListener() {
                                @Override
                                public void onErrorResponse(Exception error) {
                                    // The loading view is cleared before the toast, so the user
                                    // can retry at once.
                                    if (loginView != null) {
                                        loginView.dismissLoading();
                                        loginView.showToast(error.getMessage());
                                    }
                                }

                            }
            );
        }
    }

    /**
     * Account registration with real-name details in one request. It chains the username/password,
     * name/ID and agreement checks.
     */
    @Override
    public void accountRealNameRegister(final int flag, String userName, String psw, String realName, String idnumber,
                                        boolean agreementChecked) {
        //判断账号，密码的合法性
        if (userNameAndPasswordValidation(flag, userName, psw) && realNameAndIdNumberValidation(realName, idnumber)
                && acceptAgreementValidation(agreementChecked)) {
            // The username rule used here depends on flag: 0 or 6 would apply the login rule, any
            // other value the registration rule.
            loginView.showLoading("账号注册中");
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient
                            .getInstance(mContext).registerRealName(userName, psw, realName, idnumber), null, new
                            ResponseListener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    loginView.dismissLoading();
                                    // Flag 4 matches neither the login nor the registration branch
                                    // in dealLoginOrRegisterResult, so it goes straight to the
                                    // risk-tip check and the success display.
                                    dealLoginOrRegisterResult(flag, mContext, response);

                                }

                            }, new ResponseErrorListener() {
                                @Override
                                public void onErrorResponse(Exception error) {
                                    // Errors from this path are reported the same way as from the
                                    // other registration calls.
                                    if (loginView != null) {
                                        loginView.dismissLoading();
                                        loginView.showToast(error.getMessage());
                                    }
                                }

                            }
            );

        }

    }

    /**
     * Phone registration that also sends the real name and ID number, using the stored sign and
     * timeout from getCode.
     */
    @Override
    public void phoneRealNameRegister(final int flag, String mobile, String code, String realName, String idnumber,
                                      boolean agreementChecked) {
        // 一步式手机注册
        if (phoneAndCodeValidation(mobile, code) && realNameAndIdNumberValidation(realName, idnumber) &&
                acceptAgreementValidation(agreementChecked)) {
            // All three checks must pass before the loading view is shown, so a failed check never
            // leaves a spinner running.
            loginView.showLoading("账号注册中");
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient
                            .getInstance(mContext).registerRealName(mobile, code, sign, timeout, realName, idnumber),
                    null, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loginView.dismissLoading();
                            // Flag 5 also skips both post-login branches, like flag 4.
                            dealLoginOrRegisterResult(flag, mContext, response);

                        }

                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            // Network errors show the exception message. The stored sign and
                            // timeout are left as they were.
                            if (loginView != null) {
                                loginView.dismissLoading();
                                loginView.showToast(error.getMessage());
                            }
                        }
                    }
            );

        }
    }

    /**
     * Binds a phone number to the signed-in session using the SMS code and the sign and timeout
     * from getCode.
     */
    @Override
    public void bindPhone(String phone, String code) {
        // 绑定手机号
        if (phoneAndCodeValidation(phone, code)) {
            // The loading text reads "real-name verifying", even though this is the bind action.
            loginView.showLoading("实名验证中");
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient
                            .getInstance(mContext).bindPhone(phone, code, sign, timeout), null, new
                            ResponseListener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // dismissLoading is inside the try, so the loading view is
                                    // hidden before any JSON parsing that could fail.
                                    try {
                                        loginView.dismissLoading();
                                        JSONObject object = new JSONObject(response);
                                        int code = object.getInt("code");
                                        // Code 0 means the outer envelope succeeded, and only then
                                        // is the encrypted data block opened.
                                        if (code == 0) {
                                            String data = decryptResponseResult(response);
                                            JSONObject obj = new JSONObject(data);
                                            // If the decrypted data has no "phone" key, nothing is
                                            // shown and the bind pop-up stays open.
                                            if (obj.has("phone")) {
                                                // Updates the shared session so that later readers
                                                // of mSession.mobile see the newly bound number.
                                                CallbackResultService.mSession.mobile = obj.getString("phone");
                                                loginView.showToast("手机绑定成功");
                                                loginView.completeBindPhone();
                                            }
                                        } else {
                                            String msg = object.getString("msg");
                                            // The failure toast joins a fixed prefix with the
                                            // server message, giving "<prefix>, <msg>".
                                            loginView.showToast("手机绑定失败" + ", " + msg);
                                        }
                                    } catch (JSONException e) {
                                        // A malformed body is only printed. The user gets no toast
                                        // for it.
                                        e.printStackTrace();
                                    }
                                }
                            }, new ResponseErrorListener() {
                                // Transport errors also go through the view null check, as in
                                // every other request here.
                                @Override
                                public void onErrorResponse(Exception error) {
                                    if (loginView != null) {
                                        loginView.dismissLoading();
                                        loginView.showToast(error.getMessage());
                                    }
                                }

                            }
            );
        }

    }

    /**
     * Submits real-name data for the current session, using mSession.sessionId. businessType is
     * passed straight to ApiClient.addRealName along with a fixed "0" argument.
     */
    @Override
    public void submitRealName(int businessType, String realName, String idnumber) {
        // Only the name and ID rules apply here. No agreement check is made.
        if (realNameAndIdNumberValidation(realName, idnumber)) {
            loginView.showLoading("实名验证中");
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient
                            .getInstance(mContext).addRealName(businessType, CallbackResultService.mSession.sessionId
                            , realName, idnumber, "0"), null, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // On code 0 the decrypted data must contain "real_name_status". A
                            // missing key throws JSONException, which lands in the catch below.
                            try {
                                loginView.dismissLoading();
                                JSONObject object = new JSONObject(response);
                                int code = object.getInt("code");
                                if (code == 0) {
                                    String data = decryptResponseResult(response);
                                    JSONObject obj = new JSONObject(data);
                                    String status = obj.getString("real_name_status");
                                    Logger.d("real name status: " + status);
                                    // Only status "1" updates the session and closes the flow. Any
                                    // other status just hides the loading view, with no toast.
                                    if ("1".equals(status)) {
                                        // Marks the shared session as verified.
                                        // callBackLoginResult later passes realNameStatus to the
                                        // login callback.
                                        CallbackResultService.mSession.realNameStatus = 1;
                                        if (obj.has("age")) {
                                            // Age is optional in the response. When it is absent,
                                            // the session keeps its earlier age.
                                            CallbackResultService.mSession.age = obj.getInt("age");
                                        }
                                        loginView.showToast("实名验证成功");
                                        loginView.completeRealName();
                                    }
                                } else {
                                    String msg = object.getString("msg");
                                    // The failure text is the fixed prefix followed directly by
                                    // the server msg, with no separator.
                                    loginView.showToast("实名验证失败" + msg);
                                }
                            } catch (JSONException e) {
                                // The JSON failure is logged as well as printed, so it appears in
                                // the SDK log.
                                Logger.d("real name JSONException: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception error) {
                            if (loginView != null) {
                                loginView.dismissLoading();
                                loginView.showToast(error.getMessage());
                            }
                            // The error is logged whether or not the view is still attached.
                            Logger.d("real name Exception: " + error.getMessage());
                        }
                    }
            );
        }
    }

    /**
     * Reports a successful login to the host through loginCallBack using the values stored in
     * mSession. It then shows the login notice if the init result has one.
     */
    @Override
    public void callBackLoginResult() {//只回调用户信息,然后显示登陆通知
        if (CallbackResultService.mSession != null && CallbackResultService.loginCallBack != null) {
            // The callback receives code 0, oldId turned into a string, timestamp, sign, a success
            // message, age, realNameStatus and isVisitor, in that order.
            CallbackResultService.loginCallBack.callback(0, "" + CallbackResultService.mSession.oldId,
                    CallbackResultService.mSession.timestamp, CallbackResultService.mSession.sign, "登录成功",
                    CallbackResultService.mSession.age, CallbackResultService.mSession.realNameStatus,
                    CallbackResultService.mSession.isVisitor);
            // isLogin is set only when both the session and the callback exist. If either is null,
            // the login stays unmarked.
            CallbackResultService.isLogin = true;
        }
        // The notice check runs even when the callback above was skipped.
        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getLoginNotice() != null) {
            loginView.showLoginNotice();
        }
    }

    /**
     * Must run before any request method, because those pass mContext to ApiClient and to the
     * result handler.
     */
    @Override
    public void start() {
        mContext = SdkCenterManger.getInstance().getApplication();
    }

    /**
     * Checks the username and password, with the username rule chosen by flag: 0 and 6 use the
     * login rule, all others the registration rule. The password rule is the same for every flag.
     */
    protected boolean userNameAndPasswordValidation(int flag, String userName, String psw) {
        //判断账号，密码是否为空
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(psw)) {
            //判断第一个字符是否为_
            String startLetter = String.valueOf(userName.charAt(0));
            // The leading-underscore check runs for every flag and comes before the format checks.
            // It is reached only after both fields are known to be non-empty, so charAt(0) cannot
            // go out of range.
            if ("_".equals(startLetter)) {
                loginView.showToast("用户名不能以_开头");
                return false;
            } else if (flag == 0 || flag == 6) {//账号登录
                //判断账号的合法性
                if (!Utils.usernameValidationForLogin(userName)) {
                    // For login the text says 5–20 letters or digits. The exact rule is
                    // Utils.usernameValidationForLogin.
                    loginView.showToast("用户名需为5-20位字母或数字");
                    return false;
                }
            } else {//注册流程
                //判断账号的合法性
                if (!Utils.usernameValidationForRegister(userName)) {
                    // For registration the text asks for a letter-and-digit mix of 5–20
                    // characters. The rule itself is Utils.usernameValidationForRegister.
                    loginView.showToast("用户名需为5-20位字母与数字组合");
                    return false;
                }
            }
            //判断密码的合法性
            if (!Utils.passwordValidation(psw)) {
                // The password is checked last, so a bad username always wins the single toast.
                loginView.showToast("登录密码需为6-20位字母或数字");
                return false;
            }
        } else {
            // Either field being empty gives one combined message.
            loginView.showToast("用户名密码不能为空");
            return false;
        }
        return true;
    }
    //=========================================弹出相应的界面================================================

    /**
     * 流程登录结果的处理
     *
     * @param flag
     * @param context
     * @param result
     * @return
     */
    public boolean dealLoginOrRegisterResult(int flag, Context context, String result) {
        // An empty result returns false with no toast and no callback. Errors for these calls are
        // shown by the request error listeners instead.
        if (TextUtils.isEmpty(result)) {
            //result 返回为null,表示用户登录失败
            return false;
        }
        // Any JSONException in the steps below, including a failed decrypt parse or a missing
        // riskTipsCfg key, goes to toastFailedResult.
        try {
            JSONObject jo = new JSONObject(result);
            int code = jo.getInt("code");
            // A nonzero server code is shown as its msg. The session is not touched.
            if (code != 0) {
                String msg = jo.getString("msg");
                loginView.showToast(msg);
                return false;
            }
            //登录成功
            String data = decryptResponseResult(result);
            // Hands the decrypted payload and flag to ApiClient.saveData. The mSession check below
            // runs only after this call.
            ApiClient.getInstance(context).saveData(flag, data);

            // With no session there is nothing to report on, so the flow stops without a success
            // toast.
            if (CallbackResultService.mSession == null) {
                return false;
            }

            // The user id is read from the decrypted payload, not from the session, and is used
            // for the registration/login log calls below.
            String userId = (String) new JSONObject(data).get("user_id");

            // Clears the phoneLoginAuth preference after every successful login or registration
            // that gets this far.
            SpUtils.setBooleanValue(context, "phoneLoginAuth", false);
            //登录类业务
            if (flag == 0 || flag == 2 || flag == 6) {
                // The login flags 0, 2 and 6 record log type 3. If the session's loginRealNameCfg
                // is nonzero, the real-name pop-up is shown in place of the success view.
                ApiClient.getInstance(context).userRegLog(userId, 3);//登录成功记录
                if (CallbackResultService.mSession.loginRealNameCfg != 0) {//登录补填实名
                    loginView.showRealNamePop(false);
                    return true;
                }
            } else if (flag == 1 || flag == 3) {
                // checkSelfPermission exists only from API 23 (M), so on older devices the
                // screenshot notice is skipped entirely.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The screenshot success notice is shown only when write-storage permission is
                    // already granted.
                    int permission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission == PackageManager.PERMISSION_GRANTED) {//表示已经开启了存储卡权限
                        loginView.showScreenShotSucc();
                    }
                }
                // The registration flags 1 and 3 record log type 2.
                ApiClient.getInstance(context).userRegLog(userId, 2);//注册成功记录
                // When the init config's reg UI value is 2, a local counter under "log2_8" is
                // raised by one (for example 4 becomes 5) and the real-name pop-up opens with
                // true. This returns before the loginRealNameCfg check.
                if (CallbackResultService.initResult != null && CallbackResultService.initResult.getRegUiCfg() == 2) {
                    SpUtils.setIntValue(context, "log2_8", SpUtils.getIntValue(context, "log2_8") + 1);
                    loginView.showRealNamePop(true);
                    return true;
                }
                // Otherwise a nonzero loginRealNameCfg opens the real-name pop-up with false, just
                // as on the login path.
                if (CallbackResultService.mSession.loginRealNameCfg != 0) {//登录补填实名
                    loginView.showRealNamePop(false);
                    return true;
                }
            }
            // Reached by flags 4 and 5, and by the others when no real-name pop-up returned early.
            // riskTipsCfg must hold "mode" and "showtype", or JSONException sends control to the
            // failure path.
            Logger.d("JSONject:" + CallbackResultService.mSession.riskTipsCfg, "lm_sdk");
            int mode = CallbackResultService.mSession.riskTipsCfg.getInt("mode");
            int showType = CallbackResultService.mSession.riskTipsCfg.getInt("showtype");
            // The bind-phone prompt applies only to flags 0, 6 and 1 with mode 1 or 2. The mode !=
            // 0 test adds nothing once mode is known to be 1 or 2.
            if ((flag == 0 || flag == 6 || flag == 1) && mode != 0 && (mode == 1 || mode == 2)) {
                //判断当前是每次弹出还是每日首次弹出
                if (showType != 0) {
                    loginView.showBindPhonePop();
                    return true;
                }
                // With showtype 0, isTodayFirstLogin returns false on the first login of the day,
                // which shows the prompt. Later logins that day return true and fall through to
                // the success display.
                if (!isTodayFirstLogin(context)) {
                    Logger.d("不当天");
                    loginView.showBindPhonePop();
                    return true;
                }
                Logger.d("当天");
            }
            // Every path that reaches here ends with the view's success display.
            toastSuccessResult(flag);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            toastFailedResult(flag, result);
            return false;
        }

    }

    /**
     * 如果返回登录接口的信息内容与约定不符
     *
     * @param flag
     * @param data
     */
    private void toastFailedResult(int flag, String data) {
        // Builds the failure text: an optional "network error" prefix, a per-flag label, then ", "
        // and the server msg when it can be parsed.
        StringBuilder sb = new StringBuilder();
        String msg = "";
        // Stays 1 if the response cannot be parsed. Otherwise it is the server's code, which can
        // be 0 when the failure came after a successful envelope, such as a bad decrypted body.
        int errorCode = 1;
        //data为null
        if (TextUtils.isEmpty(data)) {
            // This prefix is added only for null or empty data. In that case the parse below also
            // fails, so msg stays empty.
            sb.append("网络异常, ");
        }
        try {
            // Example: {"code":1003,"msg":"x"} with flag 0 gives the text "账号登录失败, x" and a
            // callback code of 1003.
            JSONObject jo = new JSONObject(data);
            errorCode = jo.getInt("code");
            msg = ", " + jo.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Maps each flag to its label: 0 account login, 1 account register, 2 phone login, 3 phone
        // register, 4 account real-name register, 5 phone real-name register, 6 auto login. Any
        // other flag adds no label.
        switch (flag) {
            case 0://账号登录
                sb.append("账号登录失败");
                break;
            case 1://账号注册
                sb.append("账号注册失败");
                break;
            case 2://手机登录
                sb.append("手机登录失败");
                break;
            case 3://手机注册
                sb.append("手机注册失败");
                break;
            case 4://账号实名注册
                sb.append("账户实名注册失败");
                break;
            case 5:// 手机实名注册
                sb.append("手机实名注册失败");
                break;
            case 6://自动登录
                sb.append("自动登录失败");
                break;
            default:
                break;
        }
        // msg already starts with ", " when present, so no separator is added here.
        sb.append(msg);
        if (CallbackResultService.loginCallBack != null) {
            // The host gets the error code and text with null id, timestamp and sign, age and
            // real-name status of 0, and the last argument as 1.
            CallbackResultService.loginCallBack.callback(errorCode, null, null, null, sb.toString(), 0, 0, 1);
        }
        // The toast is shown only if the view still exists, while the host callback above fires
        // regardless.
        if (loginView != null) {
            loginView.showToast(sb.toString());
        }
    }

    /**
     * 如果返回内容与约定的一致
     *
     * @param flag
     */
    private void toastSuccessResult(int flag) {

        // The per-flag text is only written to the log. What the user sees comes from the view's
        // showLoginSuccess.
        String showResult = "";
        //显示提示登录或注册成功的信息
        switch (flag) {
            case 0:
                showResult = "账号登录成功";
                break;
            case 1:
                showResult = "账号注册成功";
                break;
            case 2:
                showResult = "手机登录成功";
                break;
            case 3:
                showResult = "手机注册成功";
                break;
            case 4:
                showResult = "账户实名注册成功";
                break;
            case 5:
                showResult = "手机实名注册成功";
                break;
            case 6:
                showResult = "自动登录成功";
                break;
            default:
                break;
        }
        // Both branches call the same view method and differ only in what they log.
        if (flag == 1) {
            //显示注册结果
            Logger.d("账号注册成功");
            loginView.showLoginSuccess();
        } else {
            //显示登录结果
            Logger.d(showResult);
            loginView.showLoginSuccess();
        }
    }

    /**
     * Opens the "data" object of a response. The key is EncoderUtil.encodeByMD5 applied to "ts",
     * that hash joined to itself, and the result passed through StrUtil.getEvenStr.
     * Encryption.decrypt then uses this key on "d".
     */
    public String decryptResponseResult(String result) throws JSONException {
        // The caller's full response string is parsed again here, so a missing "data", "d" or "ts"
        // throws JSONException to the caller.
        JSONObject dataResult = new JSONObject(result);
        dataResult = dataResult.getJSONObject("data");
        String d = dataResult.getString("d");
        String ts = dataResult.getString("ts");
        ts = EncoderUtil.encodeByMD5(ts);
        // Doubling the hash before StrUtil.getEvenStr is part of the key derivation, so changing
        // the order or the steps changes the key.
        ts = ts + ts;
        ts = StrUtil.getEvenStr(ts);

        String data = Encryption.decrypt(d, ts);
        Logger.d("decrypt result: " + data);
        return data;
    }

    //判断是不是用户每天首次登录,返回false表示当天首次
    private boolean isTodayFirstLogin(Context context) {
        // Uses the default shared preferences with the keys "lastTime" (a yyyy-MM-dd date) and
        // "todayFirst". Dates come from the device clock and default time zone.
        SharedPreferences mPrefer = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mPrefer.edit();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd");
        String todayTime = time.format(new Date());
        // With no stored date the default is today, so the very first call takes the same-day
        // branch and sees todayFirst as true.
        String lastTime = mPrefer.getString("lastTime", todayTime);
        boolean isTodayFirst = mPrefer.getBoolean("todayFirst", true);
        Logger.d("lastTime:" + lastTime + "," + "todayTime:" + todayTime);
        // First call of a day with the flag still true: the flag is set to false, the date is
        // stored, and the method returns false. Later calls that day find the flag false and
        // return true.
        if (lastTime.equals(todayTime)) {//当天登陆
            if (isTodayFirst) {
                mEditor.putBoolean("todayFirst", false);
                mEditor.putString("lastTime", todayTime);
                mEditor.apply();
                return false;
            } else {
                return true;
            }
        } else {//当天首次登陆
            // A new day only rewrites the date and returns false. todayFirst keeps its earlier
            // false value, so the second call that day returns true.
            mEditor.putString("lastTime", todayTime);
            mEditor.apply();
            return false;
        }
    }

    //=========================================弹出相应的界面 结束================================================
}
