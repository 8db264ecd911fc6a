package cn.lm.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.apiAndCallback.ChargeCallback;
import cn.lm.sdk.apiAndCallback.CommonCallBack;
import cn.lm.sdk.apiAndCallback.ExitCallback;
import cn.lm.sdk.apiAndCallback.InitCallback;
import cn.lm.sdk.apiAndCallback.LoginCallback;
import cn.lm.sdk.apiAndCallback.SdkCallBack;
import cn.lm.sdk.db.UserDataBase;
import cn.lm.sdk.entry.InitResult;
import cn.lm.sdk.entry.LongMaoinitInfo;
import cn.lm.sdk.entry.PayInfo;
import cn.lm.sdk.http.HttpRequestManager;
import cn.lm.sdk.http.ResponseErrorListener;
import cn.lm.sdk.http.ResponseListener;
import cn.lm.sdk.ui.floatView.FlyingBall;
import cn.lm.sdk.util.Logger;
import cn.lm.sdk.util.SpUtils;

import fusion.lm.means.proxy.FusionUserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号 SDK 入口: init at the backend, the login, payment and exit screens, the float ball, role
 * data and the signed-in account's real-name state.
 */
public class SdkCenterManger {
    private static final String TAG = "lm_sdk";
    private static SdkCenterManger instance;

    private Application mApplication;
    /** the last role data the game submitted (the account centre shows it) */
    public FusionUserExtraData roleData = new FusionUserExtraData();

    private SdkCenterManger() {
    }

    public static synchronized SdkCenterManger getInstance() {
        if (instance == null) {
            instance = new SdkCenterManger();
        }
        return instance;
    }

    public void onAppCreate(Application application) {
        mApplication = application;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setDebuggable(boolean debuggable) {
        Logger.setDebuggable(debuggable);
    }

    public void setChannelName(String channelName) {
        CallbackResultService.channelName = channelName;
        ApiClient.getInstance(mApplication).setChannelName(channelName);
    }

    public void setCommonSdkCallBack(CommonCallBack commonCallBack) {
        CallbackResultService.commonCallBack = commonCallBack;
    }

    /**
     * Asks the backend to init. On success the answer is kept in CallbackResultService.initResult,
     * the float ball is bound and its logos loaded, and callback gets 0; otherwise the backend's
     * code and message (or -1 when it can't be reached or understood).
     */
    public void init(final Activity activity, LongMaoinitInfo initInfo, final InitCallback callback) {
        ApiClient apiClient = ApiClient.getInstance(activity);
        apiClient.setInitInfo(initInfo);
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, apiClient.init(), null,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        int code;
                        String msg;
                        InitResult result = null;
                        try {
                            JSONObject json = new JSONObject(response);
                            code = json.getInt("code");
                            msg = json.optString("msg");
                            if (code == 0) {
                                result = new InitResult(new JSONObject(ApiClient.decryptData(json)));
                            }
                        } catch (JSONException e) {
                            Logger.e(TAG, "init answer unreadable: " + e.getMessage());
                            code = -1;
                            msg = "初始化失败, 数据异常";
                        }
                        if (result != null) {
                            CallbackResultService.initResult = result;
                            FlyingBall.getInstance().init(activity);
                            FlyingBall.getInstance().load(activity, result);
                            msg = "初始化成功";
                        }
                        Logger.d(TAG, "init code:" + code + " msg:" + msg);
                        if (callback != null) {
                            callback.callback(code, msg);
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        if (callback != null) {
                            callback.callback(-1, "初始化失败, " + error.getMessage());
                        }
                    }
                });
    }

    /**
     * Opens the login screen; callback gets the result. The saved account (if any) becomes the
     * session, which LoginActivity logs in again automatically unless phone auth was asked for
     * after a logout.
     */
    public void showloginView(Activity activity, LoginCallback callback) {
        CallbackResultService.loginCallBack = callback;
        if (CallbackResultService.mSession == null) {
            CallbackResultService.mSession = UserDataBase.getInstance(activity).getLastSession();
        }
        CallbackResultService.isAutoPhoneLogin = SpUtils.getBooleanValue(activity, "isPhoneLoginAuth");
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /** Opens the payment page for info; callback gets the result. */
    public void showChargeView(Activity activity, PayInfo info, ChargeCallback callback) {
        CallbackResultService.chargeCallBack = callback;
        PaymentActivity.startChargeActivity(activity, info);
    }

    /** Asks whether to leave the game: confirm answers code 0, cancel 1. */
    public void showExitView(Activity activity, final ExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onFinish("退出游戏", 0);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onFinish("取消退出", 1);
                    }
                })
                .show();
    }

    /** Shows (full size) or hides the float ball. */
    public void controlFlowView(Activity activity, boolean show) {
        if (show) {
            FlyingBall.getInstance().displayFull(activity);
        } else {
            FlyingBall.getInstance().disappear();
        }
    }

    public void submitRoleData(Activity activity, FusionUserExtraData extraData) {
        if (extraData != null) {
            roleData = extraData;
        }
    }

    /** Reports the time played by uid; callback gets the backend's code and message. */
    public void uploadAccountTimes(Activity activity, String uid, String gameId, long time, final SdkCallBack callback) {
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(activity).accountTimes(uid, gameId, time), null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        int code;
                        String msg;
                        try {
                            JSONObject json = new JSONObject(response);
                            code = json.getInt("code");
                            msg = json.optString("msg");
                        } catch (JSONException e) {
                            code = -1;
                            msg = "数据异常";
                        }
                        if (callback != null) {
                            callback.callback(code, msg);
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        if (callback != null) {
                            callback.callback(-1, error.getMessage());
                        }
                    }
                });
    }

    /** @return true when the signed-in account has given its real name */
    public boolean isRealName() {
        return CallbackResultService.mSession != null && CallbackResultService.mSession.realNameStatus == 1;
    }

    /** @return the signed-in account's age, 0 when unknown */
    public int getUserAge() {
        return CallbackResultService.mSession == null ? 0 : CallbackResultService.mSession.age;
    }

    /** Releases what the SDK holds for the game's activity: the float ball. */
    public void DoRelease(Activity activity) {
        FlyingBall.getInstance().destroy();
    }
}
