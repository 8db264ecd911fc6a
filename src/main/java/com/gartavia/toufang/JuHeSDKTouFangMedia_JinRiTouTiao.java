/*
 * Reports install, registration, role-login and payment events to the AppLog SDK, but only after a
 * remote check on the ad server answers that the event should be reported. For each event the code
 * builds a query of device and user fields, Base64-encodes it and signs it with SHA-256 over the
 * encoded text plus a shared secret. It then hands the query to adStatusCheck_V2, which waits
 * three seconds on a new thread and maps the server's code to onSuccess (skip) or onFail (report).
 * AppLog is started on the first report answer and tracked by jrtt_isInited; an event that arrives
 * in that same answer is posted three seconds later. Payments must also pass adPayStatusCheck. The
 * AID read from juhe_config.xml gates every method.
 */
package com.gartavia.toufang;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.gartavia.callback.JHCommonCb;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeSHA256;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeXmlTools;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeSDKTouFangMedia_JinRiTouTiao implements IMedia {
    /**
     * Null until initTouFangSDK finds a usable AID, then false until AppLog.init runs. Whichever
     * callback starts AppLog first sets it to true. jrtt_aid only becomes non-blank at the same
     * moment this field is set to false, so the AID guard in each method keeps the later unboxing
     * reads from meeting null.
     */
    private Boolean jrtt_isInited;

    /**
     * Application ID read from the JuHe_JRTT_AID key; also the first argument of every InitConfig
     * built here.
     */
    private String jrtt_aid;
    /**
     * server_id and role_id are saved by roleLogin and sent in the pay query. Before any roleLogin
     * both are null, and string concatenation then writes the text null into the query.
     */
    private String server_id;
    private String role_id;

    @Override
    public void initTouFangSDKInApplication(Context context) {
        Log.d("toufang", "toutiao initTouFangSDKInApplication");
    }

    /**
     * Reads the AID, and only when JuHeUtils.IsInstalled is false sends a do=active check. On an
     * installed device no check is made, filterCallBack is never called, and AppLog stays
     * unstarted until a later register, roleLogin or pay gets a report answer. The context is
     * cast, so it must be an Activity.
     */
    @Override
    public void initTouFangSDK(final Context context, final FilterCallBack filterCallBack) {
        Log.d("toufang", "toutiao initTouFangSDK");
        jrtt_aid = JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_JRTT_AID");
        // An empty value, "null" or "0" counts as no AID. jrtt_isInited then stays null, and every
        // other method returns early on the same test.
        if (jrtt_aid == null || jrtt_aid.equals("") || jrtt_aid.equals("null")|| jrtt_aid.equals("0")){
            return;
        }
        jrtt_isInited = false;
        final Activity activity = ((Activity) context);
        if (!JuHeUtils.IsInstalled(activity)) {
        // idfa and idfv both carry the getImei value. The exact text built here, field order
        // included, is what gets encoded and signed.
        String doNewAdInstall = "do=active&is_crack=0&gid=" + JuHeUtils.getAdGid(activity) + "&net_isp=" + JuHeUtils.getNetIsp(activity) + "&os_ver=" + Build.VERSION.RELEASE + "&netconn_type=" + JuHeUtils.getNetworkStatus(activity)
                + "&machine_version=" + Build.MODEL + "&mac=" + JuHeUtils.getMacAddr(activity) + "&idfa=" + JuHeUtils.getImei(activity) + "&idfv=" + JuHeUtils.getImei(activity)
                + "&os=android&adid=" + JuHeUtils.getAdId(activity) + "&oaid=" + JuHeUtils.getOaid();
        Log.d("toufang", "doNewAdInstall, data = " + doNewAdInstall);
        // Base64.DEFAULT wraps lines every 76 characters and ends with a newline.
        // The sign below covers exactly this text, newlines included.
        String doNewAdInstall_base64 = Base64.encodeToString(doNewAdInstall.getBytes(), Base64.DEFAULT);
        // The sign is the SHA-256 of the Base64 text followed by the shared secret, so the server
        // can recompute it from the data field alone.
        String adinstall_query_str = "data=" +  doNewAdInstall_base64 + "&sign=" + JuHeSHA256.shaEncrypt( doNewAdInstall_base64 + JuHeConstants.SJJH_NEW_AD_API_SECRET );
            // onSuccess means the server said not to report (filter 1). onFail means report
            // (filter 0) and starts AppLog.
            adStatusCheck_V2(adinstall_query_str, new JHCommonCb() {
                @Override
                public void onSuccess(String result) {
                    Log.d("toufang", "toutiao jrtt init not report");
                    filterCallBack.filterResult(1);//不上报
                }

                @Override
                public void onFail(String result) {
                    Log.d("toufang", "toutiao jrtt init report");
                    filterCallBack.filterResult(0);//上报
                    // The same AppLog setup is repeated in register, roleLogin and pay, so a
                    // change to this config has to be mirrored in all four places.
                    InitConfig config = new InitConfig(jrtt_aid, "default");
                    config.setUriConfig(0);
                    config.setAbEnable(true);
                    config.setAutoStart(true);
                    config.setEnablePlay(true);
                    // Forwards AppLog's own log lines to logcat under the tag "jrtt: "; the
                    // Throwable argument is not logged.
                    config.setLogger(new ILogger() {
                        @Override
                        public void log(String s, Throwable throwable) {
                            Log.d("jrtt: ", s);
                        }
                    });
                    AppLog.init(activity, config);
                    Log.d("toufang", "start jrtt init 1");
                    // Marks AppLog as started, so later events skip both their own init and the
                    // delayed first send.
                    jrtt_isInited = true;
                }
            });
        }
    }

    /**
     * Sends a do=reg check with server_id fixed at 0. When told to report, it records a
     * registration with onEventRegister, starting AppLog first if nothing has started it yet.
     */
    @Override
    public void register(final Context context, String userid, final FilterCallBack filterCallBack) {
        Log.d("toufang", "toutiao register, userid = " + userid);
        if (jrtt_aid == null || jrtt_aid.equals("") || jrtt_aid.equals("null")|| jrtt_aid.equals("0")){
            return;
        }
        final Activity activity = ((Activity) context);
        String doNewAdRegister = "do=reg&is_crack=0&gid=" + JuHeUtils.getAdGid(activity) + "&user_name=" + userid + "&server_id=0&net_isp=" + JuHeUtils.getNetIsp(activity) + "&os_ver=" + Build.VERSION.RELEASE
                + "&netconn_type=" + JuHeUtils.getNetworkStatus(activity) + "&machine_version=" + Build.MODEL
                + "&mac=" + JuHeUtils.getMacAddr(activity)
                + "&idfa=" + JuHeUtils.getImei(activity) + "&idfv=" + JuHeUtils.getImei(activity) + "&os=android&adid=" + JuHeUtils.getAdId(activity) + "&platform=juhe&oaid=" + JuHeUtils.getOaid();
        Log.d("toufang", "doNewAdRegister, data = " + doNewAdRegister);
        String doNewAdRegister_base64 = Base64.encodeToString(doNewAdRegister.getBytes(), Base64.DEFAULT);
        String adRegister_query_str = "data=" + doNewAdRegister_base64 + "&sign=" + JuHeSHA256.shaEncrypt(doNewAdRegister_base64 + JuHeConstants.SJJH_NEW_AD_API_SECRET);
        adStatusCheck_V2(adRegister_query_str, new JHCommonCb() {
            @Override
            public void onSuccess(String result) {
                Log.d("toufang", "toutiao register not report");
                filterCallBack.filterResult(1);
            }

            @Override
            public void onFail(String result) {
                Log.d("toufang", "toutiao register report");
                filterCallBack.filterResult(0);
                // Example: on an installed device the install check was skipped, so jrtt_isInited
                // is still false here. AppLog starts now and onEventRegister fires 3000 ms later;
                // if init had already run, it fires at once.
                if (!jrtt_isInited) {
                    Log.d("toufang", "toutiao jrtt init at register");
                    InitConfig config = new InitConfig(jrtt_aid, "default");
                    config.setUriConfig(0);
                    config.setAbEnable(true);
                    config.setAutoStart(true);
                    config.setEnablePlay(true);
                    config.setLogger(new ILogger() {
                        @Override
                        public void log(String s, Throwable throwable) {
                            Log.d("jrtt: ", s);
                        }
                    });
                    AppLog.init(activity, config);
                    Log.d("toufang", "start jrtt init  at register 1");
                    // Set before the delayed post, so an event that arrives during the
                    // three-second wait reports directly instead of starting AppLog a second time.
                    // new Handler() needs a Looper on the thread that runs this callback.
                    jrtt_isInited = true;
                    (new Handler()).postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            GameReportHelper.onEventRegister("jh", true);
                        }
                    }, 3000);
                }else {
                    GameReportHelper.onEventRegister("jh", true);
                }
            }
        });
    }

    /**
     * Only logs and checks the AID; no event is sent for an account login.
     */
    @Override
    public void login(Context context, String userid) {
        Log.d("toufang", "toutiao login, userid = " + userid);
        if (jrtt_aid == null || jrtt_aid.equals("") || jrtt_aid.equals("null")|| jrtt_aid.equals("0")){
            return;
        }
    }

    /**
     * Reports role creation directly, without a server check, and only when AppLog is already
     * running; otherwise the event is dropped.
     */
    @Override
    public void roleCreate(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        Log.d("toufang", "toutiao roleCreate, " + userid + ", " + roleId+ ", " + roleName+ ", " + serverId+ ", " + serverName+ ", " + roleLevel);
        if (jrtt_aid == null || jrtt_aid.equals("") || jrtt_aid.equals("null")|| jrtt_aid.equals("0")){
            return;
        }
        if (jrtt_isInited) {
            GameReportHelper.onEventCreateGameRole("jh");
        }
    }

    /**
     * Saves serverId and roleId for later pay queries, then runs the same check-then-report flow
     * as register with do=login, reporting onEventLogin.
     */
    @Override
    public void roleLogin(final Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel, final FilterCallBack filterCallBack) {
        Log.d("toufang", "toutiao roleLogin, " + userid + ", " + roleId + ", " + roleName+ ", " + serverId+ ", " + serverName+ ", " + roleLevel);
        if (jrtt_aid == null || jrtt_aid.equals("") || jrtt_aid.equals("null")|| jrtt_aid.equals("0")){
            return;
        }
        // Stored before the check, so pay queries carry the latest role even when this login is
        // not reported.
        this.server_id = serverId;
        this.role_id = roleId;
        final Activity activity = ((Activity) context);
        String doNewAdRoleLogin = "do=login&is_crack=0&gid=" + JuHeUtils.getAdGid(activity) + "&user_name=" + userid + "&server_id=" + serverId + "&role_id=" + roleId +
                "&net_isp=" + JuHeUtils.getNetIsp(activity) + "&os_ver=" + Build.VERSION.RELEASE + "&netconn_type=" + JuHeUtils.getNetworkStatus(activity)
                + "&machine_version=" + Build.MODEL + "&mac=" + JuHeUtils.getMacAddr(activity) + "&idfa=" + JuHeUtils.getImei(activity) + "&idfv=" + JuHeUtils.getImei(activity)
                + "&os=android&adid=" + JuHeUtils.getAdId(activity) + "&platform=juhe&oaid=" + JuHeUtils.getOaid();

        Log.d("toufang", "doNewAdRoleLogin, data = " + doNewAdRoleLogin);
        String doNewAdRoleLogin_base64 = Base64.encodeToString(doNewAdRoleLogin.getBytes(), Base64.DEFAULT);
        String adroleLogin_query_str = "data=" + doNewAdRoleLogin_base64 + "&sign=" + JuHeSHA256.shaEncrypt(doNewAdRoleLogin_base64 + JuHeConstants.SJJH_NEW_AD_API_SECRET);
        adStatusCheck_V2(adroleLogin_query_str, new JHCommonCb() {
            @Override
            public void onSuccess(String result) {
                Log.d("toufang", "toutiao login  not report");
                filterCallBack.filterResult(1);
            }

            @Override
            public void onFail(String result) {
                Log.d("toufang", "toutiao login report");
                filterCallBack.filterResult(0);
                if (!jrtt_isInited) {
                    Log.d("toufang", "toutiao jrtt init at login");
                    InitConfig config = new InitConfig(jrtt_aid, "default");
                    config.setUriConfig(0);
                    config.setAbEnable(true);
                    config.setAutoStart(true);
                    config.setEnablePlay(true);
                    config.setLogger(new ILogger() {
                        @Override
                        public void log(String s, Throwable throwable) {
                            Log.d("jrtt: ", s);
                        }
                    });
                    AppLog.init(activity, config);
                    Log.d("toufang", "start jrtt init  at login 1");
                    jrtt_isInited = true;
                    (new Handler()).postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            GameReportHelper.onEventLogin("jh", true);
                        }
                    }, 3000);
                }else {

                    GameReportHelper.onEventLogin("jh", true);
                }
            }
        });
    }

    /**
     * Reported only when AppLog is running. roleLevel must be a decimal integer string such as
     * "12", because Integer.parseInt throws NumberFormatException on anything else.
     */
    @Override
    public void roleLevelup(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        Log.d("toufang", "toutiao roleLevelup, " + userid + ", " + roleId+ ", " + roleName+ ", " + serverId+ ", " + serverName+ ", " + roleLevel);
        if (jrtt_aid == null || jrtt_aid.equals("") || jrtt_aid.equals("null")|| jrtt_aid.equals("0")){
            return;
        }
        if (jrtt_isInited) {
            GameReportHelper.onEventUpdateLevel(Integer.parseInt(roleLevel));
        }
    }

    /**
     * Runs two checks in series: the signed do=pay check, then, on a report answer,
     * adPayStatusCheck. The purchase is sent only when both answer report. productPrice must parse
     * as a double, since it is parsed before any request is made.
     */
    @Override
    public void pay(final Context context, String userid, String productName, String productId, String productPrice, String orderid) {
        Log.d("toufang", "toutiao pay, " + userid + ", " + productName + ", " + productId + ", " + productPrice + ", " + orderid);
        if (jrtt_aid == null || jrtt_aid.equals("") || jrtt_aid.equals("null")|| jrtt_aid.equals("0")){
            return;
        }
        final Activity activity = ((Activity) context);
        // the purchase event takes whole yuan: "6" and "6.5" give 6
        final int priceInYuan = (int) Double.parseDouble(productPrice);
        // server_id and role_id come from the last roleLogin, whereas register always sends
        // server_id=0.
        String orderid_data = "do=pay&is_crack=0&gid=" + JuHeUtils.getAdGid(activity) + "&user_name=" + userid + "&server_id=" + server_id + "&role_id=" + role_id
                + "&net_isp=" + JuHeUtils.getNetIsp(activity) + "&os_ver=" + Build.VERSION.RELEASE + "&netconn_type=" + JuHeUtils.getNetworkStatus(activity)
                + "&machine_version=" + Build.MODEL + "&mac=" + JuHeUtils.getMacAddr(activity) + "&idfa=" + JuHeUtils.getImei(activity) + "&idfv=" + JuHeUtils.getImei(activity)
                + "&os=android&adid=" + JuHeUtils.getAdId(activity) + "&platform=juhe&oaid=" + JuHeUtils.getOaid() + "&order_id=" + orderid;
        Log.d("toufang", "pay, check_new data = " + orderid_data);
        String orderid_data_base64 = Base64.encodeToString(orderid_data.getBytes(), Base64.DEFAULT);
        String adorderid_query_str = "data=" + orderid_data_base64 + "&sign=" + JuHeSHA256.shaEncrypt(orderid_data_base64 + JuHeConstants.SJJH_NEW_AD_API_SECRET);
        // Here onSuccess only logs, because pay has no filter callback to notify.
        adStatusCheck_V2(adorderid_query_str, new JHCommonCb() {
            @Override
            public void onSuccess(String result) {
                Log.d("toufang", "toutiao pay check_new  not report");
            }

            @Override
            public void onFail(String result) {
                Log.d("toufang", "toutiao pay check_new report");
                // The meaning of this second check's answer is inverted relative to
                // adStatusCheck_V2, but its callbacks are wired the same way: onFail leads to
                // reporting the purchase.
                adPayStatusCheck(activity, productName, productId, productPrice, orderid, new JHCommonCb() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("toufang", "toutiao pay check_pay_method not report");
                    }

                    @Override
                    public void onFail(String result) {
                        Log.d("toufang", "toutiao pay check_pay_method report");
                        if (!jrtt_isInited) {
                            Log.d("toufang", "toutiao jrtt init at pay");
                            InitConfig config = new InitConfig(jrtt_aid, "default");
                            config.setUriConfig(0);
                            config.setAbEnable(true);
                            config.setAutoStart(true);
                            config.setEnablePlay(true);
                            config.setLogger(new ILogger() {
                                @Override
                                public void log(String s, Throwable throwable) {
                                    Log.d("jrtt: ", s);
                                }
                            });
                            AppLog.init(activity, config);
                            Log.d("toufang", "start jrtt init  at pay 1");
                            jrtt_isInited = true;
                            (new Handler()).postDelayed(new Runnable(){
                                @Override
                                public void run(){
                                    // The price is passed both as the amount and as the final
                                    // integer argument. productName fills both of the first two slots.
                                    GameReportHelper.onEventPurchase(productName, productName, productId, priceInYuan, "39", "RMB", true, priceInYuan);
                                }
                            }, 3000);
                        }else {
                            // This is the path when AppLog is already running; its arguments match
                            // the delayed call exactly.
                            GameReportHelper.onEventPurchase(productName, productName, productId, priceInYuan, "39", "RMB", true, priceInYuan);
                        }
                    }
                });
            }
        });
    }

    /**
     * Lifecycle calls reach AppLog only after it has started; before that, pause and resume are
     * ignored.
     */
    @Override
    public void onPause(Context context) {
        Log.d("toufang", "toutiao onPause");
        if (jrtt_aid == null || jrtt_aid.equals("") || jrtt_aid.equals("null")|| jrtt_aid.equals("0")){
            return;
        }
        if (jrtt_isInited) {
            AppLog.onPause(context);
        }
    }

    @Override
    public void onResume(Context context) {
        Log.d("toufang", "toutiao onResume");
        if (jrtt_aid == null || jrtt_aid.equals("") || jrtt_aid.equals("null")|| jrtt_aid.equals("0")){
            return;
        }
        if (jrtt_isInited) {
            AppLog.onResume(context);
        }
    }

    /**
     * Only logs; AppLog is not stopped here.
     */
    @Override
    public void onDestroy(Context context) {
        Log.d("toufang", "toutiao onDestroy");
    }

    /**
     * Only logs and checks the AID; permission results are not passed on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("toufang", "toutiao onRequestPermissionsResult");
        if (jrtt_aid == null || jrtt_aid.equals("") || jrtt_aid.equals("null")|| jrtt_aid.equals("0")){
            return;
        }
    }

    /**
     * Starts a new thread for each call, sleeps 3000 ms, then reads code from the JSON reply. A
     * code of 1 calls onSuccess (do not report). Any other value, a missing code (optInt returns
     * 0) or unreadable JSON calls onFail. A null response calls neither, so the caller's filter
     * callback never fires.
     */
    public void adStatusCheck_V2(final String adParams, final JHCommonCb cb){
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt during the sleep is only printed, and the request is then sent
                    // at once.
                    Thread.currentThread().sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                JuHeWebAction.getInstance().doJuHeCheckAdStatus_V2(adParams, new JuHeWebResult() {
                    @Override
                    public void result(String response) {
                        if (response != null) {
                            Log.d("kxd", "doJuHeCheckAdStatus + " + response);
                            try {
                                JSONObject retObj = new JSONObject(response);

                                // code 1: do not report
                                if (retObj.optInt("code") == 1){
                                    cb.onSuccess("not report");
                                }else {
                                    cb.onFail("report");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                cb.onFail("report");
                            }
                        }
                    }
                });
            }
        });
        initThread.start();
    }

    /**
     * Uses the same thread-and-sleep pattern as adStatusCheck_V2, but the server's code has the
     * opposite meaning here, and the callbacks are mapped to match. The query is built inside the
     * thread, so JuHeUtils and JuHeUserInfo are read after the three-second wait. A null response
     * calls neither callback.
     */
    public void adPayStatusCheck(final Activity activity, final String productName, final String productId, final String productPrice, String order_id, final JHCommonCb cb){
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // user_name is the account id that JuHeUserInfo holds at send time, not the userid
                // passed to pay. server_id is fixed at 0, and order_id is the same id sent in the
                // do=pay check. This query is passed on as built.
                String doNewAdPay = "gid=" + JuHeUtils.getAdGid(activity) + "&user_name=" + JuHeUserInfo.getInstance().getJuhe_userid() + "&server_id=0&net_isp=" + JuHeUtils.getNetIsp(activity) + "&os_ver=" + Build.VERSION.RELEASE
                        + "&netconn_type=" + JuHeUtils.getNetworkStatus(activity) + "&machine_version=" + Build.MODEL + "&mac=" + JuHeUtils.getMacAddr(activity)
                        + "&idfa=" + JuHeUtils.getImei(activity) + "&idfv=" + JuHeUtils.getImei(activity) + "&os=android&adid=" + JuHeUtils.getAdId(activity) + "&platform=juhe&oaid=" + JuHeUtils.getOaid() + "&order_id=" + order_id;
                Log.d("toufang", "check_pay_method, data = " + doNewAdPay);
                JuHeWebAction.getInstance().doJuHeCheckAdPayStatus(doNewAdPay, new JuHeWebResult() {
                    @Override
                    public void result(String response) {
                        if (response != null) {
                            Log.d("kxd", "doJuHeCheckAdStatus + " + response);
                            try {
                                JSONObject retObj = new JSONObject(response);

                                // here code 1 means the payment is reported; a missing or
                                // non-integer code counts as report, as unreadable JSON does
                                int result = Integer.parseInt(retObj.optString("code"));
                                // Example: {"code":"1"} and {"code":1} both give 1 through
                                // optString, so both report; {"code":"0"} skips reporting.
                                if (result == 1) {
                                    cb.onFail("report");
                                }else {
                                    cb.onSuccess("not report");
                                }

                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                cb.onFail("report");
                            }
                        }
                    }
                });
            }
        });
        initThread.start();
    }
}
