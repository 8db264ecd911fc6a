/*
 * Adapts the polymer channel base class to the login, payment and exit screens run by
 * SdkCenterManger, and forwards lifecycle and account events to MonitorManage for statistics.
 * Application onCreate reads the deferred-activation flag and may start monitoring; initChannel
 * then initialises the SDK core, registers the account-change receiver and hooks the real-name
 * callback. loginChannel stores the user id that payChannel later puts into the signed, encrypted
 * pay URL built by getPayUrl. The floating view is shown only after a role enters the game and is
 * hidden on pause, logout or account change. Subclasses supply only the payment notify URL.
 */
package cn.lm.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.apiAndCallback.ChargeCallback;
import cn.lm.sdk.apiAndCallback.CommonCallBack;
import cn.lm.sdk.apiAndCallback.ExitCallback;
import cn.lm.sdk.apiAndCallback.InitCallback;
import cn.lm.sdk.apiAndCallback.LoginCallback;
import cn.lm.sdk.apiAndCallback.SdkCallBack;
import cn.lm.sdk.entry.LongMaoinitInfo;
import cn.lm.sdk.entry.PayInfo;
import cn.lm.sdk.util.EncoderUtil;
import cn.lm.sdk.util.Encryption;
import cn.lm.sdk.util.Logger;

import com.valtato.monitor.lmsdk.MonitorManage;
import com.google.gson.Gson;

import fusion.lm.communal.ReleaseSwitch;
import fusion.lm.communal.bean.ServerLoginResult;
import fusion.lm.communal.primary.PolymerChannelSdk;
import fusion.lm.communal.primary.PolymerParams;
import fusion.lm.communal.primary.listenercallbacks.IverifyListener;
import fusion.lm.communal.primary.listenercallbacks.RealNameCallback;
import fusion.lm.communal.primary.listenercallbacks.dialogListener;
import fusion.lm.communal.primary.listenercallbacks.initListener;
import fusion.lm.communal.primary.listenercallbacks.loginStateListener;
import fusion.lm.communal.primary.listenercallbacks.payListener;
import fusion.lm.communal.urlRequest.PolymerApiUtil;
import fusion.lm.communal.urlRequest.PolymerUrls;
import fusion.lm.communal.utils.various.FLogger;
import fusion.lm.communal.utils.various.ManifestUtil;
import fusion.lm.means.callback.ActivityCallback;
import fusion.lm.means.callback.Appication;
import fusion.lm.means.proxy.FusionPayParams;
import fusion.lm.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameSdk extends PolymerChannelSdk implements Appication, ActivityCallback {
    private PolymerChannelSdk iCommonInterface = this;

    /**
     * Login listener saved by loginChannel; the account-change receiver and logoutChannel report
     * logouts through it, and both skip the report while it is still null.
     */
    private loginStateListener listener;

    /**
     * Channel user id from the last successful login; it stays null until a login succeeds, and
     * payChannel sends it as the uid of every order.
     */
    private String userId;

    private ChangeUserRevice changeUserRevice;

    /**
     * Treats a broadcast with action cn.lm.change.user as an account switch: it reports a
     * switch-logout to the game and hides the floating view. The registered filter also admits the
     * pay action, which passes through here with no effect.
     */
    private class ChangeUserRevice extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.lm.change.user")) {
                Logger.d(TAG, "ChangeUserRevice onReceive");
                if (listener != null) {
                    listener.onLogout(true);
                    SdkCenterManger.getInstance().controlFlowView(mActivity, false);
                }
            }
        }
    }

    /**
     * Set when a role reports entering the game and cleared on logout; onResume shows the floating
     * view only while this is true and a session is logged in.
     */
    private boolean hasEnterGame;

    private Activity mActivity;

    private Application mApplication;

    /**
     * Read from the manifest meta-data fusion_statistics_active in onCreate, false when absent;
     * when true, monitor activation waits for initStatisticsSdkType(1) instead of running in
     * onCreate and onResume.
     */
    private boolean put_off_activity;

    @Override
    protected void initChannel(Activity activity, final initListener initListener) {
        // Kept for later calls that get no activity argument or use this one instead, such as the
        // receiver, logoutChannel, payChannel, getPayUrl and getLandscape.
        mActivity = activity;
        //sdk初始化
        SdkCenterManger.getInstance().onAppCreate(mActivity.getApplication());
        // The screen size sets the floating view's start position: full width as x and half the
        // height as y, so a 1080x2340 display gives (1080, 1170); with no display both stay 0.
        final Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        if (display != null) {
            display.getSize(point);
        } else {
            point.x = 0;

            point.y = 0;
        }
        LongMaoinitInfo initInfo=new LongMaoinitInfo();
        initInfo.setFromId(PolymerParams.getInstance().getFusionPackageId());
        initInfo.setGameId(PolymerParams.getInstance().getFusionPfGameId());
        initInfo.setGameName(PolymerParams.getInstance().getFusionGameName());
        initInfo.setPlanId(PolymerParams.getInstance().getTf_planId());

        initInfo.setLandS(getLandscape(activity));
        initInfo.setxLocation(point.x);
        initInfo.setyLocation(point.y/2);

        SdkCenterManger sdkCenterManger= SdkCenterManger.getInstance();
        sdkCenterManger.setDebuggable(ReleaseSwitch.SHOW_LOG);
        // Init code 0 is reported as success; any other code is passed on as a failure carrying
        // the message text.
        sdkCenterManger.init(activity, initInfo,new InitCallback() {
            @Override
            public void callback(int code, String msg) {
                Logger.d(TAG, "code:" + code + " msg:" + msg);
                if(code==0){
                    initListener.initSuc(null);
                }else{
                    initListener.initFailed(""+msg);
                }
            }
        });
        SdkCenterManger.getInstance().setChannelName(getChannelName());


        // Registered on the activity and removed in onDestroy; from Android 13 the
        // RECEIVER_NOT_EXPORTED flag keeps broadcasts from other apps out.
        changeUserRevice = new ChangeUserRevice();
        IntentFilter intentFilter = new IntentFilter("cn.lm.change.user");
        intentFilter.addAction("cn.lm.sdk.pay.action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(changeUserRevice, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(changeUserRevice, intentFilter);
        }
        // Real-name completion is forwarded to the game's global listener with result code 5 and
        // the raw data string.
        SdkCenterManger.getInstance().setCommonSdkCallBack(new CommonCallBack() {
            @Override
            public void realNameOnFinish(String data) {
                globalListener.onResult(5, data);
            }
        });


        MonitorManage.getInstance().onLaunchApp(activity);
    }


    @Override
    public void initStatisticsSdkType(int type) {
        FLogger.v("fusion_sdk", "gamesdk initStatisticsSdkType status :"+ type+" 客户端延迟激活开关："+put_off_activity);
        if (put_off_activity&&type==1){

            if (PolymerParams.getInstance().getTf_pfname().equals("kuaishou")){

                MonitorManage.getInstance().addMonitorListener(new MonitorManage.uploadMonitorLogListener() {
                    @Override
                    public void uploadData(Map<String, String> map) {
                        uploadMonitorLog(map);
                    }
                });
                MonitorManage.getInstance().collectInit(mApplication, getChannelName(), getChannelVersion());

            }
            MonitorManage.getInstance().onResume(mActivity);

        }
    }

    @Override
    public void uploadAccountTimes(Activity activity, long time) {
        SdkCenterManger.getInstance().uploadAccountTimes(activity, getUser_id(), PolymerParams.getInstance().getFusionPfGameId(), time, new SdkCallBack() {
            @Override
            public void callback(int code, String msg) {
                if (globalListener != null) {
                    globalListener.onResult(code, msg);
                }
            }
        });
    }

    @Override
    public void onPause(Activity activity) {
        MonitorManage.getInstance().onPause(activity);
        Logger.d(TAG, "onPause");
        try {
            SdkCenterManger.getInstance().controlFlowView(activity, false);
        } catch (Exception e) {
            Logger.Ex(TAG, e);
        }
    }

    @Override
    public void onResume(Activity activity) {
        Logger.d(TAG, "onResume");
        Logger.d(TAG,"onResume put_off_activity="+put_off_activity);
        // With activation deferred, the monitor resume is left to initStatisticsSdkType.
        if (!put_off_activity){
            Logger.d(TAG,"正常激活媒体sdk");
            MonitorManage.getInstance().onResume(activity);
        }

        try {
            // Not logged in hides the view; logged in shows it only once a role has entered the
            // game, and otherwise leaves it as it is.
            if (!CallbackResultService.isLogin) {
                SdkCenterManger.getInstance().controlFlowView(activity, false);
            } else {
                if (hasEnterGame) {
                    SdkCenterManger.getInstance().controlFlowView(activity, true);
                }
            }

        } catch (Exception e) {
            Logger.Ex(TAG, e);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        Logger.d(TAG, "onDestroy");
        // All steps share one try block, so if unregistering throws, the release and the uid reset
        // are skipped and the error is only logged.
        try {
            activity.unregisterReceiver(changeUserRevice);
            //sdk回收
            SdkCenterManger.getInstance().DoRelease(activity);
            // Clears the stored sdk_uid to an empty string in the default preferences; commit
            // writes synchronously before returning.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("sdk_uid", "");
            edit.commit();
        } catch (Exception e) {
            Logger.Ex(TAG, e);
        }
    }

    @Override
    protected void loginChannel(Activity activity, final loginStateListener listener) {
        this.listener = listener;
        Logger.d(TAG, "listener:" + listener + " loginChannel:");
        ApiClient.getInstance(activity).userRegLog("", 1);
        SdkCenterManger.getInstance().showloginView(activity, new LoginCallback() {
            @Override
            public void callback(int code, String userId, String time, String sign, String msg, int age, int isRealName, int isVisitors) {
                Logger.d(TAG, "code:" + code + " userid:" + userId + " timer:" + time + " sign:" + sign);
                if (code == 0) {
                    Map<String, String> params = new HashMap<>();
                    // Stored before reporting success so the registration event and later pay
                    // orders use this id.
                    GameSdk.this.userId = userId;
                    MonitorManage.getInstance().collectLogin("zhanghao", GameSdk.this.userId);
                    //实名认证状态
                    params.put("realNameStatus", String.valueOf(isRealName));
                    params.put("age", String.valueOf(age));
                    params.put("uid", userId);
                    params.put("time", time);
                    params.put("sign", sign);
                    params.put("channel", getChannelName());
                    params.put("game_id", PolymerParams.getInstance().getFusionGameId());
                    params.put("isVisitors", isVisitors + "");
                    listener.onLoginSuc(params, new IverifyListener() {
                        @Override
                        public Map<String, String> onVerifySuccess(ServerLoginResult serverLoginResult) {

                            // ext is read without a null check, so verification must supply a map;
                            // an empty map skips the registration event.
                            Map<String, String> ext = serverLoginResult.getExt();

                            if (!ext.isEmpty()) {

                                Logger.d(TAG, "具有特殊参数 :" + ext);

                                String type = ext.get("type");

                                if ("registerAndLogin".equals(type)) {

                                    Logger.d(TAG, "register");
                                    MonitorManage.getInstance().collectRegister("zhanghao", GameSdk.this.userId);
                                }
                            }

                            return null;
                        }
                    });
                } else {
                    listener.onLoginFailed("code:" + code + " message:" + msg);
                }
            }
        });
    }

    @Override
    protected void logoutChannel(Activity activity, boolean isSwitch) {
        SdkCenterManger.getInstance().controlFlowView(mActivity, false);
        hasEnterGame = false;
        if (listener != null) {
            listener.onLogout(isSwitch);
        }

    }

    @Override
    protected void submitChannelData(Activity activity, FusionUserExtraData extraData) {
        SdkCenterManger.getInstance().submitRoleData(activity, extraData);
        if (extraData != null && extraData.getDataType() == FusionUserExtraData.TYPE_ENTER_GAME) {
            hasEnterGame = true;
            SdkCenterManger.getInstance().controlFlowView(activity, true);
        }
    }

    @Override
    protected void payChannel(final Activity activity, FusionPayParams payParams, final payListener listener) {
        PayInfo info = new PayInfo();
        info.setUid(userId);
        info.setAmount(payParams.getTotalPrice());
        //订单号
        info.setCallbackInfo(payParams.getOrderId());
        info.setServerId(payParams.getServerId() + "");
        info.setServerName(payParams.getServerName());
        info.setRoleId(payParams.getRoleId());
        info.setRoleName(payParams.getRoleName());
        info.setTimesTamp(System.currentTimeMillis() + "");
        info.setOrder_id(payParams.getFusionOrder().getOrder_id());
        String payUrl = getPayUrl(info);
        Logger.d(TAG, "url:" + payUrl);
        info.setPayUrl(payUrl);
        String payOrderQuery = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_FUSION, "order", "check_h5");
        info.setPayOrderQuery(payOrderQuery);
        MonitorManage.getInstance().collectOrderId(activity, payParams.getFusionOrder().getOrder_id(), "", "CNY", payParams.getTotalPrice());
        SdkCenterManger.getInstance().showChargeView(mActivity, info, new ChargeCallback() {
            @Override
            public void callback(int code, final String msg) {

                Log.e("fusion_sdk", msg);
                Logger.d(TAG, "code:" + code + " msg:" + msg);
                if (listener == null) {
                    return;
                }
                // These defaults stay when the JSON cannot be parsed, so a success is still
                // reported, with an empty order id and a zero amount in the purchase record.
                String equal_data = "";
                String orderId = "";
                String payManner = "";
                float payAmount = 0;
                float yuanAmount = 0;

                try {

                    JSONObject object = new JSONObject(msg);
                    equal_data = object.getString("equal_date");
                    orderId = object.getString("orderId");
                    // type is read through String.valueOf, so it parses whether the JSON holds a
                    // number or a numeric string; codes 0 and 12 map to the two payment manner
                    // names and any other code leaves payManner empty.
                    int typeInt = Integer.parseInt(String.valueOf(object.get("type")));

                    if (typeInt == 0) {
                        payManner = "weixinpay";
                    } else if (typeInt == 12) {
                        payManner = "alipay";
                    }
                    // amount and money are parsed the same way; money, not amount, is the value
                    // passed to the purchase record.
                    payAmount = Float.parseFloat(String.valueOf(object.get("amount")));
                    //人民币金额
                    yuanAmount = Float.parseFloat(String.valueOf(object.get("money")));
                    Logger.e("Fusion_sdk", orderId + "---" + payManner + "---" + payAmount);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 0) {
                    listener.onPaySuc("支付成功");
                    MonitorManage.getInstance().collectPay(activity,payParams.getProductDesc(),payParams.getProductName(),payParams.getProductId(),payParams.getBuyNum(),orderId,payManner,"CNY",yuanAmount,true);
                    Logger.e(TAG, equal_data);

                } else {
                    listener.onPayFail("支付失败");
                }
            }
        });
    }

    /**
     * Builds the pay page URL: it signs the order fields, serialises them to JSON, encrypts that
     * with a key derived from the current second, and appends the cipher text and that second as p
     * and ts. It also registers this instance with PaymentActivity.
     */
    public String getPayUrl(PayInfo info) {
        PaymentActivity.setICommonInterface(this);
        Map<String, String> headInfo = PolymerApiUtil.getHeadInfo(this);
        headInfo.put("uid", info.getUid());
        headInfo.put("server_id", info.getServerId() + "");
        headInfo.put("server_name", info.getServerName());
        headInfo.put("role_id", info.getRoleId());
        headInfo.put("user_name", info.getRoleName());
        headInfo.put("fee", info.getAmount() + "");
        // callback_info carries the fusion order id and cpOrderId the game's own order id, the
        // opposite pairing to the PayInfo field names.
        headInfo.put("callback_info", info.getOrder_id());
        headInfo.put("cpOrderId", info.getCallbackInfo());
        headInfo.put("timestamp", info.getTimesTamp());
        headInfo.put("sdk", "android");
        // device copies whatever the head info holds under deviceId, null if that entry is absent.
        headInfo.put("device", headInfo.get("deviceId"));
        //关键信息 游戏包名
        headInfo.put("app_name", mActivity.getPackageName());
        headInfo.put("notify_url", getNotifyUrl());
        //Fusion游戏号
        headInfo.put("game_id", PolymerParams.getInstance().getFusionPfGameId());
        //app_key
        headInfo.put("app_key", PolymerParams.getInstance().getFusionAppKey());

        //签名
        String sign = EncoderUtil.encodeByMD5(
                headInfo.get("uid") +
                        headInfo.get("server_id") +
                        headInfo.get("server_name") +
                        headInfo.get("role_id") +
                        headInfo.get("callback_info") +
                        headInfo.get("notify_url") +
                        headInfo.get("timestamp") +
                        headInfo.get("app_key")

        );
        // The signature is the MD5 of uid, server_id, server_name, role_id, callback_info,
        // notify_url, timestamp and app_key joined with no separator in that order; changing the
        // order or the field set changes the signature.
        headInfo.put("sign", sign);

        Gson gson = new Gson();
        String param = gson.toJson(headInfo);

        // ts is in whole seconds, unlike the millisecond timestamp among the signed fields, and is
        // sent as the ts parameter, so the key can be derived again from it.
        String ts = System.currentTimeMillis() / 1000 + "";
        String tsMd5 = EncoderUtil.encodeByMD5(ts);

        // 密钥取自时间戳MD5重复串中每隔5位的字符，共16位
        String keyTemp = tsMd5 + tsMd5;
        // The digest is repeated eight times so the stepping below can reach 16 characters: picks
        // at indices 0, 5, 10 up to 75 need 76 characters, which eight copies provide for any
        // digest of at least 10 characters.
        String keyLongTemp = keyTemp + keyTemp + keyTemp + keyTemp;
        String key = new String();
        int mn = 5;
        int end = 16;
        for (int i = 0; i <= keyLongTemp.length() - 1; i += mn) {
            if (key.length() < end) {
                key = key + keyLongTemp.charAt(i);
            } else {
                break;
            }
        }
        String encrypt = Encryption.encrypt(param, key);
        StringBuffer buffer = new StringBuffer();
        // With an empty base URL the result begins directly with &p=; otherwise it takes the form
        // base/v1/pay?&p=...&ts=....
        buffer.append(!TextUtils.isEmpty(PolymerUrls.PARPY_URL) ? PolymerUrls.PARPY_URL + "/v1/pay?" : "").append("&p=" + encrypt).append("&ts=" + ts);
        return buffer.toString();
    }

    /**
     * Subclasses return the server notification URL that is sent and signed with every pay
     * request.
     */
    public abstract String getNotifyUrl();


    @Override
    protected boolean exitChannel(final Activity activity, final dialogListener listener) {
        SdkCenterManger.getInstance().showExitView(activity, new ExitCallback() {
            @Override
            public void onFinish(String message, int code) {
                Logger.d(TAG, "code:" + code + " msg:" + message);
                if (code == 0) {
                    MonitorManage.getInstance().onExit(activity);
                    listener.clickConfirm();
                } else {
                    listener.clickCancel();
                }
            }
        });
        return true;
    }

    /**
     * Returns false for a null context; otherwise reads the orientation from mActivity's
     * configuration, so mActivity must already be set, as initChannel does before calling it.
     */
    protected boolean getLandscape(Context context) {
        if (context == null) {
            return false;
        }
        boolean isLandscape = false;

        //通过配置获取屏幕方向
        Configuration config = mActivity.getResources().getConfiguration();
        int orientation = config.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }

        return isLandscape;
    }

    @Override
    public String getChannelName() {

        return "daqian";
    }

    @Override
    public int getChannelId() {
        return 0;
    }

    @Override
    public String getChannelVersion() {

        return "2.1";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onAttachBaseContext(Application application, Context base) {

    }

    @Override
    public void onCreate(Application application) {
        SdkCenterManger.getInstance().onAppCreate(application);
        Logger.d(TAG, "application  onCreate");

        put_off_activity = ManifestUtil.getMetaBoolean(application, "fusion_statistics_active", false);
        Logger.d(TAG, "put_off_activity=" + put_off_activity);

        mApplication = application;

        if (PolymerParams.getInstance().getTf_pfname().equals("kuaishou")) {
            if (!put_off_activity) {
                Logger.d(TAG, "正常激活媒体sdk");
                //上报监测日志
                MonitorManage.getInstance().addMonitorListener(new MonitorManage.uploadMonitorLogListener() {
                    @Override
                    public void uploadData(Map<String, String> map) {
                        uploadMonitorLog(map);
                    }
                });
                MonitorManage.getInstance().collectInit(application, getChannelName(), getChannelVersion());
            }
        } else {
            //上报监测日志
            MonitorManage.getInstance().addMonitorListener(new MonitorManage.uploadMonitorLogListener() {
                @Override
                public void uploadData(Map<String, String> map) {
                    uploadMonitorLog(map);
                }
            });
            MonitorManage.getInstance().collectInit(application, getChannelName(), getChannelVersion());
        }


    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onGetRealNameInfo(Activity activity, RealNameCallback realNameCallback) {
        super.onGetRealNameInfo(activity, realNameCallback);
        if (realNameCallback != null) {
            realNameCallback.onGetRealNameResult(SdkCenterManger.getInstance().isRealName(), SdkCenterManger.getInstance().getUserAge());
        }

    }
}
