package fusion.lm.communal.primary;

import android.app.Activity;
import android.text.TextUtils;

import fusion.lm.communal.bean.BaseOrderId;
import fusion.lm.communal.bean.BaseResultInfo;
import fusion.lm.communal.bean.CheckRealNameInfo;
import fusion.lm.communal.bean.ServerLoginResult;
import fusion.lm.communal.primary.listenercallbacks.IverifyListener;
import fusion.lm.communal.primary.listenercallbacks.RealNameCallback;
import fusion.lm.communal.primary.listenercallbacks.dialogListener;
import fusion.lm.communal.primary.listenercallbacks.initListener;
import fusion.lm.communal.primary.listenercallbacks.loginStateListener;
import fusion.lm.communal.primary.listenercallbacks.payListener;
import fusion.lm.communal.urlRequest.PolymerApiUtil;
import fusion.lm.communal.urlRequest.PolymerUrls;
import fusion.lm.communal.utils.various.FLogger;
import fusion.lm.means.callback.FusionsdkListener;
import fusion.lm.means.module.CommonInterface;
import fusion.lm.means.proxy.FusionPayParams;
import fusion.lm.means.proxy.FusionUserExtraData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fusion side of a channel module. It runs the game's calls and leaves the channel's own SDK
 * to the subclass (initChannel, loginChannel, logoutChannel, submitChannelData, payChannel,
 * exitChannel): a channel login is verified at the backend before the game hears of it, an order
 * is created at the backend before the channel's pay starts, and role data is posted to the
 * backend. Everything reaches the game through globalListener. Backend calls run off the main
 * thread and answer on it.
 */
public abstract class PolymerChannelSdk implements CommonInterface {
    protected static String TAG = "fusion_sdk";

    protected FusionsdkListener globalListener;

    private String moduleName;

    /** The user the backend verified at the last login; null before login and after logout. */
    private String user_id;

    protected abstract void initChannel(Activity activity, initListener listener);

    protected abstract void loginChannel(Activity activity, loginStateListener listener);

    protected abstract void logoutChannel(Activity activity, boolean isSwitch);

    protected abstract void submitChannelData(Activity activity, FusionUserExtraData extraData);

    protected abstract void payChannel(Activity activity, FusionPayParams payParams, payListener listener);

    /**
     * Shows the channel's exit dialog; its confirm and cancel go to listener.
     */
    protected abstract boolean exitChannel(Activity activity, dialogListener listener);

    /**
     * Statistics switch: 1 once a login is verified (the channel may hold its media activation
     * until then).
     */
    public abstract void initStatisticsSdkType(int type);

    @Override
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * The backend address, ending with "/".
     */
    public String getBaseUrl() {
        return PolymerUrls.getInstance().getBaseUrl();
    }

    @Override
    public String getGamePackageId() {
        return PolymerParams.getInstance().getFusionPackageId();
    }

    @Override
    public void initModule(Activity activity, FusionsdkListener listener) {
        globalListener = listener;
        PolymerParams.getInstance().init(activity);
        PolymerUrls.getInstance().init(activity);
        initChannel(activity, new initListener() {
            @Override
            public void initSuc(String msg) {
                FLogger.d(TAG, "channel init success");
                globalListener.initSuc(msg);
            }

            @Override
            public void initFailed(String msg) {
                FLogger.e(TAG, "channel init failed:" + msg);
                globalListener.initFailed(msg);
            }
        });
    }

    @Override
    public void login(final Activity activity) {
        loginChannel(activity, new loginStateListener() {
            @Override
            public void onLoginSuc(Map<String, String> params, IverifyListener verifyListener) {
                verifyLogin(params, verifyListener);
            }

            @Override
            public void onLoginFailed(String msg) {
                globalListener.onLoginFailed(msg);
            }

            @Override
            public void onLogout(boolean isSwitch) {
                user_id = null;
                globalListener.onLogout(isSwitch);
            }
        });
    }

    /**
     * Posts the channel's login values to fusion/user/verify; on success the channel's
     * verifyListener runs and the game gets the login JSON.
     */
    private void verifyLogin(final Map<String, String> params, final IverifyListener verifyListener) {
        Map<String, String> form = PolymerApiUtil.getHeadInfo(this);
        form.putAll(params);
        String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_FUSION, "user", "verify");
        PolymerApiUtil.postNafCommonApi(getChannelName(), url, form, ServerLoginResult.class, new PolymerApiUtil.Answer<ServerLoginResult>() {
            @Override
            public void onAnswer(ServerLoginResult result) {
                onVerified(params, result, verifyListener);
            }
        });
    }

    private void onVerified(Map<String, String> params, ServerLoginResult result, IverifyListener verifyListener) {
        FLogger.d(TAG, "login verify:" + result);
        if (result.getCode() != 0 || TextUtils.isEmpty(result.getUser_id())) {
            globalListener.onLoginFailed("登录校验失败:" + result.getMsg());
            return;
        }
        user_id = result.getUser_id();
        // Activation first: under delayed activation the channel's verify hook (which reports a
        // first login as a registration) then reaches the media.
        initStatisticsSdkType(1);
        Map<String, String> extra = verifyListener.onVerifySuccess(result);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", result.getUser_id());
            json.put("new_sign", result.getNew_sign());
            json.put("timestamp", result.getTimestamp());
            json.put("cp_ext", result.getCp_ext());
            json.put("guid", result.getGuid());
            json.put("channelId", String.valueOf(getChannelId()));
            json.put("channelVersion", getChannelVersion());
            json.put("packageId", getGamePackageId());
            json.put("age", valueOf(params, "age"));
            json.put("realNameStatus", valueOf(params, "realNameStatus"));
            json.put("isVisitors", valueOf(params, "isVisitors"));
            if (extra != null) {
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            FLogger.Ex(TAG, e);
        }
        globalListener.onLoginSuc(json.toString());
    }

    private static String valueOf(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    @Override
    public void logout(Activity activity, boolean isSwitch) {
        logoutChannel(activity, isSwitch);
    }

    @Override
    public void submitData(Activity activity, FusionUserExtraData extraData) {
        DataDispatcher.sendData2(this, extraData, getUser_id(), extraData.getDataType());
        submitChannelData(activity, extraData);
    }

    /**
     * Creates the order at fusion/order/create, sets it on payParams and only then starts the
     * channel's pay. A failed order creation is reported as a pay failure.
     */
    @Override
    public void pay(final Activity activity, final FusionPayParams payParams) {
        Map<String, String> form = PolymerApiUtil.getHeadInfo(this);
        form.put("user_id", getUser_id());
        form.put("cp_order_id", payParams.getOrderId());
        form.put("amount", String.valueOf(payParams.getTotalPrice()));
        form.put("product_id", payParams.getProductId());
        form.put("product_name", payParams.getProductName());
        form.put("product_desc", payParams.getProductDesc());
        form.put("buy_num", String.valueOf(payParams.getBuyNum()));
        form.put("server_id", payParams.getServerId());
        form.put("server_name", payParams.getServerName());
        form.put("role_id", payParams.getRoleId());
        form.put("role_name", payParams.getRoleName());
        form.put("role_level", String.valueOf(payParams.getRoleLevel()));
        form.put("callback_url", payParams.getCallBackUrl());
        form.put("extension", payParams.getExtension());
        String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_FUSION, "order", "create");
        PolymerApiUtil.postNafCommonApi(getChannelName(), url, form, BaseOrderId.class, new PolymerApiUtil.Answer<BaseOrderId>() {
            @Override
            public void onAnswer(BaseOrderId order) {
                FLogger.d(TAG, "order:" + order);
                if (order.getCode() != 0 || TextUtils.isEmpty(order.getOrder_id())) {
                    globalListener.onPayFail("下单失败:" + order.getMsg());
                    return;
                }
                payParams.setFusionOrder(order);
                payChannel(activity, payParams, new payListener() {
                    @Override
                    public void onPaySuc(String msg) {
                        globalListener.onPaySuc(msg);
                    }

                    @Override
                    public void onPayFail(String msg) {
                        globalListener.onPayFail(msg);
                    }
                });
            }
        });
    }

    /**
     * The channel's exit dialog: confirm ends the game through onExit, cancel goes back to it.
     */
    @Override
    public void exit(Activity activity) {
        exitChannel(activity, new dialogListener() {
            @Override
            public void clickConfirm() {
                globalListener.onExit();
            }

            @Override
            public void clickCancel() {
                FLogger.d(TAG, "exit canceled");
            }
        });
    }

    /**
     * Checks a real name and ID card number at fusion/user/real_name. The answer reaches
     * globalListener.onResult: code 5 with {"realNameStatus":..,"age":..} on success (the code the
     * channel's own real-name result uses), else the backend's code and message.
     */
    @Override
    public void checkRealNameInfo(Activity activity, CheckRealNameInfo checkRealNameInfo) {
        Map<String, String> form = PolymerApiUtil.getHeadInfo(this);
        form.put("user_id", getUser_id());
        form.put("real_name", checkRealNameInfo.getRealName());
        form.put("id_card", checkRealNameInfo.getIdCard());
        String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_FUSION, "user", "real_name");
        PolymerApiUtil.postNafCommonApi(getChannelName(), url, form, RealNameResult.class, new PolymerApiUtil.Answer<RealNameResult>() {
            @Override
            public void onAnswer(RealNameResult result) {
                if (result.getCode() != 0) {
                    globalListener.onResult(result.getCode(), result.getMsg());
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("realNameStatus", result.realNameStatus);
                    json.put("age", result.age);
                } catch (JSONException e) {
                    FLogger.Ex(TAG, e);
                }
                globalListener.onResult(5, json.toString());
            }
        });
    }

    /** The data of a real-name check answer. */
    public static class RealNameResult extends BaseResultInfo {
        int realNameStatus;
        int age;
    }

    /**
     * The channel answers the callback itself; this only logs the request.
     */
    @Override
    public void onGetRealNameInfo(Activity activity, RealNameCallback realNameCallback) {
        FLogger.d(TAG, "onGetRealNameInfo");
    }

    /**
     * Sends a record of the ad-attribution monitor to fusion/monitor/log.
     */
    public void uploadMonitorLog(Map<String, String> map) {
        PolymerApiUtil.postNafDataApi(this, PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_FUSION, "monitor", "log"), map);
    }
}
