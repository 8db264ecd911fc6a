package cn.lm.sdk.apiAndCallback;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.db.UserDataBase;
import cn.lm.sdk.download.ThreadManager;
import cn.lm.sdk.entry.LongMaoinitInfo;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.entry.UserInfo;
import cn.lm.sdk.http.HttpRequestManager;
import cn.lm.sdk.util.EncoderUtil;
import cn.lm.sdk.util.Encryption;
import cn.lm.sdk.util.FileUtil;
import cn.lm.sdk.util.Logger;
import cn.lm.sdk.util.StrUtil;
import cn.lm.sdk.util.UserFileUtil;

import fusion.lm.communal.utils.various.ManifestUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号接口: builds the request of each account call (the backend's address, "lm/" and the call,
 * with the call's fields and the common ones as query) and turns login answers into the session.
 * The address comes from the application meta-data lm_backend_url.
 */
public class ApiClient {
    public static final String SDK_VERSION = "2.8";
    private static final String META_BACKEND_URL = "lm_backend_url";

    private static ApiClient instance;
    private Context mContext;
    private LongMaoinitInfo initInfo;
    private String channelName = "";

    private ApiClient() {
    }

    /** @param context any of the app's: the calls read the manifest and the device through it */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    /** Kept from SdkCenterManger.init: the ids every call carries. */
    public void setInitInfo(LongMaoinitInfo initInfo) {
        this.initInfo = initInfo;
    }

    public LongMaoinitInfo getInitInfo() {
        return initInfo;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    // ================================ 请求地址 ================================

    /** 初始化 */
    public String init() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("game_name", initInfo == null ? "" : nonNull(initInfo.getGameName()));
        params.put("landscape", initInfo != null && initInfo.isLandS() ? "1" : "0");
        return url("init", params);
    }

    /** 发送验证码 to mobile; flag says what the code is for */
    public String sendCode(int flag, String mobile) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("type", String.valueOf(flag));
        return url("send_code", params);
    }

    /** 账号登录 */
    public String login(String userName, String psw) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("user_name", userName);
        params.put("password", psw);
        return url("login", params);
    }

    /** 手机验证码登录; sign and timeout come from the send code answer */
    public String login(String mobile, String code, String sign, String timeout) {
        return url("phone_login", phoneParams(mobile, code, sign, timeout));
    }

    /** 账号注册; type is the kind of register the screen offers, sent as reg_type */
    public String register(String userName, String psw, int type) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("user_name", userName);
        params.put("password", psw);
        params.put("reg_type", String.valueOf(type));
        return url("register", params);
    }

    /** 手机注册 */
    public String register(String mobile, String code, String sign, String timeout) {
        return url("phone_register", phoneParams(mobile, code, sign, timeout));
    }

    /** 账号实名注册 */
    public String registerRealName(String userName, String psw, String realName, String idNumber) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("user_name", userName);
        params.put("password", psw);
        params.put("real_name", realName);
        params.put("id_number", idNumber);
        return url("real_name_register", params);
    }

    /** 手机实名注册 */
    public String registerRealName(String mobile, String code, String sign, String timeout, String realName,
                                   String idNumber) {
        Map<String, String> params = phoneParams(mobile, code, sign, timeout);
        params.put("real_name", realName);
        params.put("id_number", idNumber);
        return url("phone_real_name_register", params);
    }

    /** 手机号登录认证: logs in, or signs up, the number with the code sent to it */
    public String phoneLoginAuth(String type, String mobile, String code) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", type);
        params.put("mobile", mobile);
        params.put("code", code);
        return url("phone_login_auth", params);
    }

    /** 绑定手机 to the signed-in account */
    public String bindPhone(String phone, String code, String sign, String timeout) {
        Map<String, String> params = phoneParams(phone, code, sign, timeout);
        params.put("user_id", CallbackResultService.mSession == null ? "" : nonNull(CallbackResultService.mSession.sessionId));
        return url("bind_phone", params);
    }

    /** 补填实名 for the account userId */
    public String addRealName(int businessType, String userId, String realName, String idNumber, String fromType) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("business_type", String.valueOf(businessType));
        params.put("user_id", userId);
        params.put("real_name", realName);
        params.put("id_number", idNumber);
        params.put("from_type", fromType);
        return url("add_real_name", params);
    }

    /** 在线时长上报 */
    public String accountTimes(String uid, String gameId, long time) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("uid", uid);
        params.put("game_id", gameId);
        params.put("time", String.valueOf(time));
        return url("account_times", params);
    }

    /**
     * 注册登录日志, sent without waiting for the answer.
     *
     * @param type 1 login screen opened, 2 registered, 3 logged in
     */
    public void userRegLog(String userId, int type) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("user_id", userId);
        params.put("type", String.valueOf(type));
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, url("reg_log", params),
                null, null, null);
    }

    private Map<String, String> phoneParams(String mobile, String code, String sign, String timeout) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("code_sign", nonNull(sign));
        params.put("timeout", nonNull(timeout));
        return params;
    }

    /** The call's address with its fields and the common ones as query. */
    private String url(String call, Map<String, String> params) {
        Map<String, String> all = new LinkedHashMap<>(params);
        if (!all.containsKey("game_id")) {
            all.put("game_id", initInfo == null ? "" : nonNull(initInfo.getGameId()));
        }
        all.put("from_id", initInfo == null ? "" : nonNull(initInfo.getFromId()));
        all.put("plan_id", initInfo == null ? "" : nonNull(initInfo.getPlanId()));
        all.put("channel", channelName);
        all.put("device_id", getDeviceId());
        all.put("sdk_version", SDK_VERSION);
        all.put("os", "android");
        all.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        return ManifestUtil.getMetaString(mContext, META_BACKEND_URL) + "lm/" + call + "?" + HttpRequestManager.encodeForm(all);
    }

    private String getDeviceId() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    // ================================ 应答 ================================

    /**
     * The data of an encrypted answer {"code":0,"data":{"d":..,"ts":..}}: d decrypted with the key
     * made from ts (as LoginPresenter.decryptResponseResult does).
     */
    public static String decryptData(JSONObject answer) throws JSONException {
        JSONObject data = answer.getJSONObject("data");
        String ts = EncoderUtil.encodeByMD5(data.getString("ts"));
        return Encryption.decrypt(data.getString("d"), StrUtil.getEvenStr(ts + ts));
    }

    /**
     * Turns the decrypted data of a login or register answer into CallbackResultService.mSession
     * and keeps the account for the next, automatic, login.
     *
     * @param flag what was done (0 account login, 1 register, 2 phone login, 3 phone register,
     *             4/5 real-name register, 6 auto login)
     */
    public void saveData(int flag, String data) {
        Session session;
        try {
            JSONObject json = new JSONObject(data);
            session = new Session();
            session.sessionId = json.getString("user_id");
            session.oldId = session.sessionId;
            session.userName = json.optString("user_name");
            session.password = json.optString("password");
            session.mobile = json.optString("mobile");
            session.email = json.optString("email");
            session.gameId = json.optString("game_id");
            session.timestamp = json.optString("time");
            session.sign = json.optString("sign");
            session.age = json.optInt("age");
            session.realNameStatus = json.optInt("real_name_status");
            session.loginRealNameCfg = json.optInt("login_real_name_cfg");
            session.chargeLimit = json.optInt("charge_limit");
            session.chargeLimitViewCfg = json.optInt("charge_limit_view_cfg");
            session.isVisitor = json.optInt("is_visitor");
            session.attentionHavePrizeStatus = json.optInt("attention_have_prize_status");
            JSONObject risk = json.optJSONObject("risk_tips_cfg");
            if (risk == null) {
                risk = new JSONObject("{\"mode\":0,\"showtype\":0}");
            }
            session.riskTipsCfg = risk;
        } catch (JSONException e) {
            Logger.e("login data unreadable (flag " + flag + "): " + e.getMessage());
            return;
        }
        CallbackResultService.mSession = session;
        UserDataBase.getInstance(mContext).save(session);
        final UserInfo userInfo = new UserInfo();
        userInfo.setUserName(session.userName);
        userInfo.setUserPassword(session.password);
        final Context context = mContext;
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String path = Environment.getExternalStorageDirectory() + FileUtil.INFO_DIR + FileUtil.QIANXI_USERINF_NEW;
                UserFileUtil.getInstance(path).saveUser(userInfo, context);
            }
        });
    }

    // ================================ 账号中心 ================================

    /** 渠道信息 for the account centre page */
    public void getWebviewCommonsdkParms(JSONObject json) throws JSONException {
        json.put("channel", channelName);
        json.put("from_id", initInfo == null ? "" : nonNull(initInfo.getFromId()));
        json.put("plan_id", initInfo == null ? "" : nonNull(initInfo.getPlanId()));
        if (!json.has("game_id") && initInfo != null) {
            json.put("game_id", nonNull(initInfo.getGameId()));
        }
    }

    /** 设备及 SDK 信息 for the account centre page */
    public void getCommonsdkParms(JSONObject json) throws JSONException {
        json.put("device_id", getDeviceId());
        json.put("os", "android");
        json.put("os_version", Build.VERSION.RELEASE);
        json.put("model", Build.MODEL);
        json.put("sdk_version", SDK_VERSION);
        json.put("package_name", mContext.getPackageName());
    }
}
