/*
 * Asks a server, for each install, register, role login and purchase event, whether it should go
 * to GDTAction, and reports it only when the answer is not code 1. Each event's query string of
 * device and user fields is Base64-encoded and signed by SHA-256 over the encoded text plus a
 * shared secret. adStatusCheck_V2 then sends it after a 3-second wait on a new thread, and
 * purchases must also pass adPayStatusCheck. The first reporting callback initialises GDTAction,
 * tracked by gdt_isInited, and logs its own event 3 seconds later. initTouFangSDK must run first,
 * as it alone reads the config.
 */
package com.gartavia.toufang;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.qq.gdt.action.GDTAction;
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

public class JuHeSDKTouFangMedia_GuangDianTong implements IMedia {
    /**
     * Read only in initTouFangSDK. While it is null, empty, "null" or "0", every event method
     * returns before any request is made.
     */
    private String gdt_actionSetId;
    private String gdt_secretKey;
    /**
     * Set to false in initTouFangSDK only after the config test passes, so it is non-null whenever
     * another method gets past that test. The unboxing in the callbacks depends on this. It
     * becomes true in the first report callback that calls GDTAction.init.
     */
    private Boolean gdt_isInited;
    /**
     * Server and role ids from the latest roleLogin, sent with the pay check. Before any roleLogin
     * they are null, and string concatenation puts the text "null" into the query.
     */
    private String server_id;
    private String role_id;

    @Override
    public void initTouFangSDKInApplication(Context context) {
        // Only logs. The GDT config is read in initTouFangSDK instead.
        Log.d("toufang", "GuangDianTong initTouFangSDKInApplication");
    }

    @Override
    public void initTouFangSDK(Context context, FilterCallBack filterCallBack) {
        Log.d("toufang", "GuangDianTong initTouFangSDK");
        gdt_actionSetId = JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_GDT_SetId");
        gdt_secretKey = JuHeXmlTools.readXmlMsg(context, "juhe_config.xml", "JuHe_GDT_SecretKey");

        if (gdt_actionSetId == null || gdt_actionSetId.equals("") || gdt_actionSetId.equals("null") || gdt_actionSetId.equals("0")){
            return;
        }

        // Reset before the install check. If this check does not report, a later report in
        // register, roleLogin or pay initialises GDTAction itself.
        gdt_isInited = false;

        // On the installed branch nothing is requested and filterCallBack is never called. When
        // the app id test fails above, it is not called either.
        if (!JuHeUtils.IsInstalled(((Activity)context))) {
            String data = "do=active&is_crack=0&gid=" + JuHeUtils.getAdGid((Activity)context) + "&net_isp=" + JuHeUtils.getNetIsp((Activity)context) +
                    "&os_ver=" + android.os.Build.VERSION.RELEASE + "&netconn_type=" + JuHeUtils.getNetworkStatus((Activity)context) +
                    "&machine_version=" + android.os.Build.MODEL + "&mac=" + JuHeUtils.getMacAddr((Activity)context) + "&idfa=" + JuHeUtils.getImei((Activity)context) +
                    "&idfv=" + JuHeUtils.getImei((Activity)context) + "&os=android&adid=" + JuHeUtils.getAdId((Activity)context) +
                    "&oaid="+JuHeUtils.getOaid();

            Log.d("toufang", "doNewAdInstall, data = " + data);
            // Base64.DEFAULT wraps lines and ends with a newline. The sign is computed over that
            // exact encoded text followed by the secret, so changing the flags changes both the
            // data and the sign.
            data = Base64.encodeToString(data.getBytes(),Base64.DEFAULT);
            String sign = data + JuHeConstants.SJJH_NEW_AD_API_SECRET;
            sign = JuHeSHA256.shaEncrypt(sign);

            data = "data=" + data + "&sign=" + sign;

            // onSuccess means the server answered code 1 (do not report) and gives filter result
            // 1. onFail means report: it gives 0, initialises GDTAction and logs START_APP. A null
            // response calls neither, so the filter callback gets no answer.
            adStatusCheck_V2(data, new JHCommonCb() {
                @Override
                public void onSuccess(String msg) {
                    Log.d("toufang", "gdt init not report");
                    filterCallBack.filterResult(1);
                }

                @Override
                public void onFail(String msg) {
                    Log.d("toufang", "gdt init report");
                    filterCallBack.filterResult(0);
                    GDTAction.init(context, gdt_actionSetId, gdt_secretKey);
                    JSONObject extInfo = new JSONObject();
                    try {
                        extInfo.put("audience_type", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GDTAction.logAction("START_APP", extInfo);

                    // Marks the SDK as started, so register, roleLogin and pay log their events at
                    // once instead of initialising again.
                    gdt_isInited = true;
                }
            });
        }
    }

    @Override
    public void register(Context context, final String userid, final FilterCallBack filterCallBack) {
        Log.d("toufang", "GuangDianTong register, userid = " + userid);

        if (gdt_actionSetId == null || gdt_actionSetId.equals("") || gdt_actionSetId.equals("null") || gdt_actionSetId.equals("0")){
            return;
        }

        // Same encoding and signing as the install check. The user id goes in as user_name, and
        // server_id is always 0 for registration.
        String data = "do=reg&is_crack=0&gid=" + JuHeUtils.getAdGid((Activity)context) + "&user_name=" + userid + "&server_id=0&net_isp=" + JuHeUtils.getNetIsp((Activity)context) +
                "&os_ver=" + android.os.Build.VERSION.RELEASE + "&netconn_type=" + JuHeUtils.getNetworkStatus((Activity)context) +
                "&machine_version=" + android.os.Build.MODEL + "&mac=" + JuHeUtils.getMacAddr((Activity)context) + "&idfa=" + JuHeUtils.getImei((Activity)context) +
                "&idfv=" + JuHeUtils.getImei((Activity)context) + "&os=android&adid=" + JuHeUtils.getAdId((Activity)context) +"&platform=juhe"+
                "&oaid="+JuHeUtils.getOaid();

        Log.d("toufang", "doNewAdRegister, data = " + data);
        data = Base64.encodeToString(data.getBytes(),Base64.DEFAULT);
        String sign = data + JuHeConstants.SJJH_NEW_AD_API_SECRET;
        sign = JuHeSHA256.shaEncrypt(sign);

        data = "data=" + data + "&sign=" + sign;

        adStatusCheck_V2(data, new JHCommonCb() {
            @Override
            public void onSuccess(String msg) {
                Log.d("toufang", "gdt register not report");
                filterCallBack.filterResult(1);
            }

            @Override
            public void onFail(String msg) {
                Log.d("toufang", "gdt register report");
                filterCallBack.filterResult(0);

                // If the install check did not report, GDTAction has not been started. This branch
                // starts it, logs the same START_APP event and delays REGISTER.
                if (!gdt_isInited) {
                    Log.d("toufang", "gdt init at register");
                    GDTAction.init(context, gdt_actionSetId, gdt_secretKey);

                    JSONObject extInfo = new JSONObject();
                    try {
                        extInfo.put("audience_type", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GDTAction.logAction("START_APP", extInfo);
                    Log.d("toufang", "start gdt init  at register 1");

                    gdt_isInited = true;
                    // new Handler() binds to the Looper of the thread running this callback.
                    // REGISTER is posted to run 3 seconds after init and START_APP.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject extInfo = new JSONObject();
                            try {
                                extInfo.put("userid", userid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            GDTAction.logAction("REGISTER", extInfo);
                        }
                    }, 3 * 1000);
                } else {
                    JSONObject extInfo = new JSONObject();
                    try {
                        extInfo.put("userid", userid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GDTAction.logAction("REGISTER", extInfo);
                }
            }
        });
    }

    @Override
    public void login(Context context, String userid) {
        Log.d("toufang", "GuangDianTong login, userid = " + userid);

        if (gdt_actionSetId == null || gdt_actionSetId.equals("") || gdt_actionSetId.equals("null") || gdt_actionSetId.equals("0")){
            return;
        }
    }

    @Override
    public void roleCreate(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        Log.d("toufang", "GuangDianTong roleCreate, " + userid + ", " + roleId + ", " + roleName + ", " + serverId + ", " + serverName + ", " + roleLevel);

        if (gdt_actionSetId == null || gdt_actionSetId.equals("") || gdt_actionSetId.equals("null") || gdt_actionSetId.equals("0")){
            return;
        }
    }

    @Override
    public void roleLogin(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel,
                          FilterCallBack filterCallBack) {
        Log.d("toufang", "GuangDianTong roleLogin, " + userid + ", " + roleId + ", " + roleName + ", " + serverId + ", " + serverName + ", " + roleLevel);

        if (gdt_actionSetId == null || gdt_actionSetId.equals("") || gdt_actionSetId.equals("null") || gdt_actionSetId.equals("0")){
            return;
        }
        // Saved before the check, so pay can send them even when this login is not reported.
        this.server_id = serverId;
        this.role_id = roleId;

        String data = "do=login&is_crack=0&gid=" + JuHeUtils.getAdGid((Activity)context) + "&user_name=" + userid + "&server_id=" + serverId + "&role_id=" + roleId + "&net_isp=" + JuHeUtils.getNetIsp((Activity)context) +
                "&os_ver=" + android.os.Build.VERSION.RELEASE + "&netconn_type=" + JuHeUtils.getNetworkStatus((Activity)context) +
                "&machine_version=" + android.os.Build.MODEL + "&mac=" + JuHeUtils.getMacAddr((Activity)context) + "&idfa=" + JuHeUtils.getImei((Activity)context) +
                "&idfv=" + JuHeUtils.getImei((Activity)context) + "&os=android&adid=" + JuHeUtils.getAdId((Activity)context) +"&platform=juhe"+
                "&oaid="+JuHeUtils.getOaid();

        Log.d("toufang", "doNewAdRoleLogin, data = " + data);
        data = Base64.encodeToString(data.getBytes(),Base64.DEFAULT);
        String sign = data + JuHeConstants.SJJH_NEW_AD_API_SECRET;
        sign = JuHeSHA256.shaEncrypt(sign);

        data = "data=" + data + "&sign=" + sign;

        // onSuccess (code 1) answers the filter with 1. onFail answers 0 and ties the GDT user to
        // userid through setUserUniqueId. That call is delayed 3 seconds when this callback had to
        // initialise GDTAction first.
        adStatusCheck_V2(data, new JHCommonCb() {
            @Override
            public void onSuccess(String msg) {
                Log.d("toufang", "gdt login  not report");
                filterCallBack.filterResult(1);
            }

            @Override
            public void onFail(String msg) {
                Log.d("toufang", "gdt login report");
                filterCallBack.filterResult(0);
                if (!gdt_isInited) {
                    Log.d("toufang", "gdt init at login");
                    GDTAction.init(context, gdt_actionSetId, gdt_secretKey);

                    JSONObject extInfo = new JSONObject();
                    try {
                        extInfo.put("audience_type", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GDTAction.logAction("START_APP", extInfo);
                    Log.d("toufang", "start gdt init  at login 1");

                    gdt_isInited = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GDTAction.setUserUniqueId(userid);
                        }
                    }, 3 * 1000);
                } else {
                    GDTAction.setUserUniqueId(userid);
                }
            }
        });
    }

    @Override
    public void roleLevelup(Context context, String userid, String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        Log.d("toufang", "GuangDianTong roleLevelup, " + userid + ", " + roleId + ", " + roleName + ", " + serverId + ", " + serverName + ", " + roleLevel);

        if (gdt_actionSetId == null || gdt_actionSetId.equals("") || gdt_actionSetId.equals("null") || gdt_actionSetId.equals("0")){
            return;
        }
    }

    @Override
    public void pay(Context context, final String userid, final String productName, final String productId, final String productPrice, final String orderId) {
        Log.d("toufang", "GuangDianTong pay, " + userid + ", " + productName + ", " + productId + ", " + productPrice + ", " + orderId);
        Log.d("toufang", "gdt_actionSetId = " + gdt_actionSetId);

        if (gdt_actionSetId == null || gdt_actionSetId.equals("") || gdt_actionSetId.equals("null") || gdt_actionSetId.equals("0")){
            return;
        }

        // The cast and the price parse just below both run before any request. A context that is
        // not an Activity throws ClassCastException, a non-numeric price throws
        // NumberFormatException, and then nothing is sent.
        final Activity activity = (Activity)context;
        // price and value of the PURCHASE event: the yuan price in fen, as text: "6" becomes "600"
        // and "6.5" becomes "650".
        final String priceInFen = Math.round(Double.parseDouble(productPrice) * 100) + "";
        // First of two checks. The do=pay query carries server_id and role_id from the last
        // roleLogin, plus the order id. adPayStatusCheck runs only when this check answers report,
        // and PURCHASE is logged only when that second check also answers report. pay has no
        // filter callback to answer.
        String check_new_data = "do=pay&is_crack=0&gid=" + JuHeUtils.getAdGid(activity) + "&user_name=" + userid + "&server_id="+server_id+"&role_id="+role_id+"&net_isp=" + JuHeUtils.getNetIsp(activity) +
                "&os_ver=" + android.os.Build.VERSION.RELEASE + "&netconn_type=" + JuHeUtils.getNetworkStatus(activity) +
                "&machine_version=" + android.os.Build.MODEL + "&mac=" + JuHeUtils.getMacAddr(activity) + "&idfa=" + JuHeUtils.getImei(activity) +
                "&idfv=" + JuHeUtils.getImei(activity) + "&os=android&adid=" + JuHeUtils.getAdId(activity) +"&platform="+"juhe"+
                "&oaid="+JuHeUtils.getOaid()+"&order_id="+orderId;

        Log.d("toufang", "pay, check_new data = " + check_new_data);
        String data = Base64.encodeToString(check_new_data.getBytes(), Base64.DEFAULT);
        String sign = data + JuHeConstants.SJJH_NEW_AD_API_SECRET;
        sign = JuHeSHA256.shaEncrypt(sign);

        adStatusCheck_V2("data=" + data + "&sign=" + sign, new JHCommonCb() {
            @Override
            public void onSuccess(String msg) {
                Log.d("toufang", "toutiao pay check_new  not report");
            }

            @Override
            public void onFail(String msg) {
                Log.d("toufang", "toutiao pay check_new report");

                adPayStatusCheck(activity, productName, productId, productPrice, orderId, new JHCommonCb() {
                    @Override
                    public void onSuccess(String msg) {
                        Log.d("toufang", "toutiao pay check_pay_method not report");
                    }

                    @Override
                    public void onFail(String msg) {
                        Log.d("toufang", "toutiao pay check_pay_method report");

                        // Same lazy start as in register: init and START_APP here, then PURCHASE 3
                        // seconds later. If GDTAction is already started, PURCHASE is logged at
                        // once with the same fields.
                        if (!gdt_isInited) {
                            Log.d("toufang", "start gdt init at pay");
                            GDTAction.init(context, gdt_actionSetId, gdt_secretKey);

                            JSONObject extInfo = new JSONObject();
                            try {
                                extInfo.put("audience_type", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            GDTAction.logAction("START_APP", extInfo);
                            Log.d("toufang", "start gdt init  at pay 1");

                            gdt_isInited = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject extInfo = new JSONObject();
                                    try {
                                        extInfo.put("price", priceInFen);
                                        extInfo.put("value", priceInFen);
                                        extInfo.put("ordernum", orderId);
                                        extInfo.put("userid", userid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    GDTAction.logAction("PURCHASE", extInfo);
                                }
                            }, 3 * 1000);

                        } else {
                            JSONObject extInfo = new JSONObject();
                            try {
                                extInfo.put("price", priceInFen);
                                extInfo.put("value", priceInFen);
                                extInfo.put("ordernum", orderId);
                                extInfo.put("userid", userid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            GDTAction.logAction("PURCHASE", extInfo);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPause(Context context) {
        Log.d("toufang", "GuangDianTong onPause");

        if (gdt_actionSetId == null || gdt_actionSetId.equals("") || gdt_actionSetId.equals("null") || gdt_actionSetId.equals("0")){
            return;
        }
    }

    @Override
    public void onResume(Context context) {
        Log.d("toufang", "GuangDianTong onResume");

        if (gdt_actionSetId == null || gdt_actionSetId.equals("") || gdt_actionSetId.equals("null") || gdt_actionSetId.equals("0")){
            return;
        }
    }

    @Override
    public void onDestroy(Context context) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("toufang", "GuangDianTong onRequestPermissionsResult");

        if (gdt_actionSetId == null || gdt_actionSetId.equals("") || gdt_actionSetId.equals("null") || gdt_actionSetId.equals("0")){
            return;
        }
    }

    /**
     * Starts a new thread for each call and returns at once. That thread sleeps 3000 ms and then
     * sends the signed data. cb is called later from the response, on whatever thread
     * JuHeWebAction delivers it.
     */
    public void adStatusCheck_V2(final String data, final JHCommonCb cb) {
        Thread my_thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                JuHeWebAction.getInstance().doJuHeCheckAdStatus_V2(data, new JuHeWebResult() {
                    @Override
                    public void result(String response) {
                        // A null response calls neither cb method, so the caller's event is
                        // neither reported nor skipped.
                        if (response == null) {
                            return;
                        }
                        Log.d("kxd", "doJuHeCheckAdStatus + " + response);

                        try {
                            JSONObject retObj = new JSONObject(response);
                            // optInt gives 0 when code is missing, so such an answer counts as
                            // report.
                            int code = retObj.optInt("code");

                            // code 1 means this event should not be reported
                            if (code == 1) {
                                cb.onSuccess("not report");
                            } else {
                                cb.onFail("report");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cb.onFail("report");
                        }
                    }
                });
            }
        });
        my_thread.start();
    }

    /**
     * Second pay check, sent as a plain query string that is not Base64-encoded or signed. Its
     * user name comes from JuHeUserInfo rather than the user id given to pay, and its server_id is
     * 0. Like adStatusCheck_V2 it waits 3000 ms on a new thread, but here code 1 means report
     * rather than skip.
     */
    public void adPayStatusCheck(final Activity activity, final String productName, final String productId, final String productPrice, final String order_id, final JHCommonCb cb) {
        Thread my_thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                String data = "gid=" + JuHeUtils.getAdGid(activity) + "&user_name=" + JuHeUserInfo.getInstance().getJuhe_userid() + "&server_id=0&net_isp=" + JuHeUtils.getNetIsp(activity) +
                        "&os_ver=" + android.os.Build.VERSION.RELEASE + "&netconn_type=" + JuHeUtils.getNetworkStatus(activity) +
                        "&machine_version=" + android.os.Build.MODEL + "&mac=" + JuHeUtils.getMacAddr(activity) + "&idfa=" + JuHeUtils.getImei(activity) +
                        "&idfv=" + JuHeUtils.getImei(activity) + "&os=android&adid=" + JuHeUtils.getAdId(activity) +"&platform=juhe"+
                        "&oaid="+JuHeUtils.getOaid()+"&order_id="+order_id;

                Log.d("kxd", "onJrttEventPurchase, data = " + data);

                JuHeWebAction.getInstance().doJuHeCheckAdPayStatus(data, new JuHeWebResult() {
                    @Override
                    public void result(String response) {
                        // A null response calls neither method, so no PURCHASE is logged for this
                        // order.
                        if (response == null) {
                            return;
                        }
                        Log.d("kxd", "doJuHeCheckAdStatus + " + response);

                        try {
                            JSONObject retObj = new JSONObject(response);
                            // code is read as a string and parsed, so it is read the same way
                            // whether the JSON holds it as text or as a number. A missing or
                            // non-integer code counts as report, as unreadable JSON does.
                            String codeStr = retObj.optString("code");
                            int code = Integer.parseInt(codeStr);

                            // code 1 means this payment should be reported
                            if (code == 1) {
                                cb.onFail("report");
                            } else {
                                cb.onSuccess("not report");
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            cb.onFail("report");
                        }
                    }
                });
            }
        });
        my_thread.start();
    }

}
