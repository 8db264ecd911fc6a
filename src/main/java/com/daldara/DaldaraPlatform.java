/*
 * Adapts the Bririrex platform interface to JuHeSdk for one game activity. init stores the
 * activity, forwards its creation to JuHeSdk and starts JuHe init. The init callbacks set isInit
 * or initFailed, and initSDK either answers from those flags or sets waitInit so that a callback
 * answers later. Login, logout, exit and pay calls go to JuHeSdk with callbacks. Init, login,
 * logout and channel-exit results go back to the game as codes or JSON strings through
 * GameSDKProxy's static methods. Role reports and pay orders arrive as JSON strings and are copied
 * field by field onto JuHe data objects.
 */
package com.daldara;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bririrex.sdk.GameSDKProxy;
import com.bririrex.sdk.PlatformSDKInterface;
import com.bririrex.sdk.SGHelper;
import com.bririrex.sdk.BririrexActivity;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Connects the Bririrex platform interface to JuHeSdk: lifecycle and game calls go out to
 * JuHeSdk, and results come back through GameSDKProxy.
 */
public class DaldaraPlatform implements PlatformSDKInterface {

    public static final String TAG = "JuhePlatform";

    /**
     * Set by init and read by every lifecycle forward, by initSdkEx, and by the login toast and
     * the exit dialog.
     */
    private BririrexActivity activity = null;
    private String userId = "";
    private String userName = "";
    private String payCbUrl = "";

    /**
     * isInit is set only by the init success callback, initFailed by the failure callback; waitInit
     * records that initSDK asked before either callback came, so the result is sent then.
     */
    private boolean isInit = false;
    private boolean initFailed = false;
    private boolean waitInit = false;

    /**
     * Order matters here: the activity field must be set before initSdkEx, because initSdkEx
     * passes that field to doJuHeInit. JuHeSdk.onCreate takes the activity straight from the
     * parameter. Every later lifecycle forward also reads the field, so those forwards pass null
     * until init has run.
     */
    @Override
    public void init(BririrexActivity activity) {

        JuHeSdk.getInstance().onCreate(activity);
        this.activity = activity;

        initSdkEx();
    }

    /**
     * Starts JuHe init. It is called from init and again from onRequestPermissionsResult once
     * every permission is granted. The callbacks only change the flags, and they report to
     * GameSDKProxy only when an initSDK call is already waiting.
     */
    private void initSdkEx() {
        JuHeSdk.getInstance().doJuHeInit(activity, new OnInitCallBack() {
            @Override
            public void onInitSuccess(JSONObject result) {
                Log.d("kxd", "Demo init result = " + result.toString());
                // A success that follows an earlier failure leaves initFailed true as well, but
                // initSDK checks isInit first, so it still answers 0.
                isInit = true;
                if (waitInit) {
                    GameSDKProxy.onInitSDKResult(0);
                }
            }

            @Override
            public void onInitFailed(String errorCode, String errorMsg, String errorExt) {
                // On failure isInit stays false, and a waiting or later initSDK call gets code 1.
                Log.d("kxd", "Demo init failed, errorCode= " + errorCode + ", errorMsg = " + errorMsg + ", errorExt = " + errorExt);
                initFailed = true;
                if (waitInit) {
                    GameSDKProxy.onInitSDKResult(1);
                }
            }
        });
    }

    private void initResultListener() {
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        // Like the other lifecycle forwards below, this passes the activity that init stored.
        JuHeSdk.getInstance().onStart(this.activity);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        JuHeSdk.getInstance().onResume(this.activity);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        JuHeSdk.getInstance().onPause(this.activity);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        JuHeSdk.getInstance().onStop(this.activity);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        JuHeSdk.getInstance().onDestroy(this.activity);
    }

    /**
     * Configuration changes and the saved-state pair are not forwarded to JuHeSdk; these three
     * methods do nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRestart() {
        Log.d(TAG, "onRestart");
        JuHeSdk.getInstance().onRestart(this.activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        JuHeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        JuHeSdk.getInstance().onNewIntent(intent);
    }


    /**
     * Returns false both while JuHe init is pending and after it has failed; only the code from
     * initSDK tells the two apart.
     */
    @Override
    public boolean sdkIsInit() {
        return isInit;
    }

    /**
     * Reports 0 right away if init already finished, 1 if it failed; otherwise the init callback
     * reports it.
     */
    @Override
    public void initSDK(String extData) {
        if (isInit) {
            GameSDKProxy.onInitSDKResult(0);
            return;
        } else if (initFailed) {
            GameSDKProxy.onInitSDKResult(1);
        } else {
            // Nothing is reported now; whichever init callback arrives next sends the code.
            // waitInit is never cleared, so that callback reports each time it fires.
            waitInit = true;
        }

    }

    /**
     * extData is not used. Success and failure both send a JSON string with the keys code, msg,
     * userId, account, name, token and timestamp. A JSONException while building that string is
     * only printed, so in that case no login result is sent.
     */
    @Override
    public void login(String extData) {

        JuHeSdk.getInstance().doJuHeLogin(new OnLoginCallBack() {

            @Override
            public void onLoginSuccess(JuHeUserInfo userInfo) {
                Log.d("kxd", "result , getChannel_id = " + userInfo.getChannel_id());
                Log.d("kxd", "result , getChannel_name = " + userInfo.getChannel_name());
                Log.d("kxd", "result , getChannel_userid = " + userInfo.getChannel_userid());
                Log.d("kxd", "result , getCode = " + userInfo.getCode());
                Log.d("kxd", "result , getMsg = " + userInfo.getMsg());
                Log.d("kxd", "result , getJuhe_nickname = " + userInfo.getJuhe_nickname());
                Log.d("kxd", "result , getJuhe_token = " + userInfo.getJuhe_token());
                Log.d("kxd", "result , getJuhe_userid = " + userInfo.getJuhe_userid());
                Log.d("kxd", "result , getJuhe_username = " + userInfo.getJuhe_username());
                // 成功回调

                Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
                try {
                    JSONObject data = new JSONObject();
                    data.put("code", 0);
                    data.put("msg", "登录成功");
                    // userId and account both carry the JuHe user id, and name carries the
                    // nickname; the channel fields are only logged.
                    data.put("userId", userInfo.getJuhe_userid());
                    data.put("account", userInfo.getJuhe_userid());
                    data.put("name", userInfo.getJuhe_nickname());
                    data.put("token", userInfo.getJuhe_token());
                    data.put("timestamp", "0");
                    GameSDKProxy.onLoginResult(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(String errorCode, String errorMsg, String errorExt) {
                Log.d("kxd", "onLoginFailed, errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                try {
                    JSONObject data = new JSONObject();
                    data.put("code", 1);
                    data.put("msg", errorMsg);
                    // On failure, code is 1 and msg is JuHe's errorMsg, and the four identity keys
                    // hold the fixed text "000", so every key is present just as on success.
                    data.put("userId", "000");
                    data.put("account", "000");
                    data.put("name", "000");
                    data.put("token", "000");
                    data.put("timestamp", "0");
                    GameSDKProxy.onLoginResult(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A logout signalled through the login callback is reported as logout code 0, the same
            // as the success path of the logout method.
            @Override
            public void onLogoutSuccess(String message) {
                GameSDKProxy.onLogoutResult(0);
            }
        });
    }

    @Override
    public void logout(String extData) {
        // Only a successful logout reports, with code 0; onLogoutFailed sends nothing.
        JuHeSdk.getInstance().doJuHeLogout(new OnLogoutCallBack() {

            @Override
            public void onLogoutSuccess(String message) {
                Log.d("kxd", "Demo logout success , msg = " + message);
                GameSDKProxy.onLogoutResult(0);
            }

            @Override
            public void onLogoutFailed(String message) {
            }
        });
    }

    @Override
    public void showAccountCenter(String extData) {

    }

    @Override
    public void exitGame() {
        // On GameExit this method shows its own confirm dialog. On ChannelSDKExit it only reports
        // exit code 0 to GameSDKProxy and builds no dialog.
        JuHeSdk.getInstance().doJuHeAppExit(new OnAppExitCallBack() {

            @Override
            public void GameExit() {

                Log.d("kxd", "GameExit");

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("退出游戏");
                builder.setMessage("确认现在退出游戏吗？");
                // The positive button has an empty handler, so it only closes the dialog and play
                // goes on.
                builder.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setNegativeButton("确认退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes the activity, then kills the process and calls System.exit(0).
                        // No exit result is sent to GameSDKProxy on this path.
                        activity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
                // Cancelable, so the back key dismisses the dialog without exiting.
                builder.setCancelable(true);
                builder.show();
            }

            @Override
            public void ChannelSDKExit() {

                Log.d("kxd", "ChannelSDKExit");
                GameSDKProxy.onExitGameResult(0);
            }

        });
    }

    /**
     * payInfo must be a JSON object string that holds every key read below. getString and getInt
     * throw JSONException when a key is missing or its value can't be read as the asked type. That
     * ends in the catch, and no order reaches JuHeSdk. coinNum is read only for this check.
     */
    @Override
    public void pay(String payInfo) {

        try {
            Log.d(TAG, "payInfo:" + payInfo);
            JSONObject json_param = new JSONObject(payInfo);
            String productName = json_param.getString("productName");//充值商品名称
            String productId = json_param.getString("productId");//充值商品Id
            String productDes = json_param.getString("productDes");//商品描述（可为空）
            String serverId = json_param.getString("serverId");
            String serverName = json_param.getString("serverName");//充值区服名称
            String roleId = json_param.getString("roleId");
            String roleName = json_param.getString("roleName");//	用户名称	游戏角色名
            int roleLevel = json_param.getInt("roleLevel");//int		游戏角色等级
            // Per the field comment, amount is in fen. The price is amount / 100 in yuan, so 600
            // gives "6" and 650 gives "6.5", and the product number carries the raw 600.
            int amount = json_param.getInt("amount");//充值金额 Int 游戏内商品价格 单位：分
            String extInfo = json_param.getString("extInfo");//透传自定义参数
            json_param.getInt("coinNum");//	Int	虚拟币数量	充值金额对应的虚拟币数量

            // A further trace: 1000 gives 10.00, which strips to 1E+1, and toPlainString prints
            // "10"; 5 gives "0.05".
            String money = BigDecimal.valueOf(amount, 2).stripTrailingZeros().toPlainString();
            // The order id is the current time in milliseconds, an underscore and the role id; for
            // example, role "r7" gives "<millis>_r7".
            String cpOrderId = System.currentTimeMillis() + "_" + roleId;
            SGHelper.createUUID();

            JuHePayInfo juHePayInfo = new JuHePayInfo();
            juHePayInfo.setProductName(productName);
            juHePayInfo.setProductId(productId);
            juHePayInfo.setCpOrderId(cpOrderId);
            juHePayInfo.setProductDesc(productDes);
            juHePayInfo.setProductPrice(money);
            juHePayInfo.setProductNumber(amount + "");
            juHePayInfo.setExtra(extInfo);//extInfo

            juHePayInfo.setRoleId(roleId);
            juHePayInfo.setRoleName(roleName);
            juHePayInfo.setRoleLevel(roleLevel + "");
            juHePayInfo.setServerId(serverId);
            juHePayInfo.setServerName(serverName);
            // Both pay callbacks only write to the log.
            JuHeSdk.getInstance().doJuHePay(juHePayInfo, new OnPayCallBack() {

                @Override
                public void onPaySuccess(String message) {
                    Log.d("kxd", "pay success , msg = " + message);
                }

                @Override
                public void onPayFailed(String errorCode, String errorMsg, String errorExt) {
                    Log.d("kxd", "failed, errorcode = " + errorCode + ", errorMsg = " + errorMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void submitData(String roleInfo) {
        // Runs the JuHe report first, then the Bririrex one.
        submitToHuanyu(roleInfo);
        submitToBririrex(roleInfo);
    }

    /**
     * Back presses go through the same exit flow as exitGame, and msgCode is ignored.
     */
    @Override
    public void onBackPressed(String msgCode) {
        exitGame();
    }

    /**
     * Parses the role JSON and forwards it to JuHe only for stateTag 0, 1 or 3. Any other tag,
     * such as 2 or 4, is parsed and then dropped. A JSONException from a missing key is printed,
     * and nothing is sent.
     */
    private void submitToHuanyu(String roleInfo) {

        try {
            JSONObject json_param = new JSONObject(roleInfo);
            // The JuHe role id comes from the "roleId" key. The "userId", "accountType" and "sex"
            // values are read only so that their absence aborts the report.
            String roleId = json_param.getString("roleId");//游戏角色ID
            json_param.getString("userId");
            String roleName = json_param.getString("roleName");//游戏角色名字
            json_param.getString("accountType");//账号类型（选填）
            json_param.getInt("sex");
            int roleLevel = json_param.getInt("roleLevel");//游戏角色等级
            String serverId = json_param.getString("serverId");//游戏区服ID
            String serverName = json_param.getString("serverName");//游戏区服名称
            int createTime = json_param.getInt("createTime");//角色创建时间
            int stateTag = json_param.getInt("stateTag");//上报数据相应的动作类型。如0创建角色，1登陆游戏角色，2退出角色，3升级角色，4选择区服
            int atkPwr = json_param.getInt("atkPwr");//攻击力

            // Numbers become strings with + "", so roleLevel 12 becomes "12". One JuHeGameData is
            // filled the same way for all three tags, and only the constant passed to
            // doJuHeSubmitGameData differs.
            if (stateTag == 0 || stateTag == 1 || stateTag == 3) {
                JuHeGameData juHeGameData = new JuHeGameData();
                juHeGameData.setRoleCreateTime(createTime + "");
                juHeGameData.setRoleId(roleId);
                juHeGameData.setRoleLevel(roleLevel + "");
                juHeGameData.setRoleName(roleName);
                juHeGameData.setServerId(serverId);
                juHeGameData.setServerName(serverName);
                juHeGameData.setRolePower(atkPwr + "");
                if (stateTag == 0) {
                    JuHeSdk.getInstance().doJuHeSubmitGameData(juHeGameData, JuHeConstants.JUHE_DATA_CREATE_ROLE);
                } else if (stateTag == 1) {
                    JuHeSdk.getInstance().doJuHeSubmitGameData(juHeGameData, JuHeConstants.JUHE_DATA_ROLE_LOGIN);
                } else if (stateTag == 3) {
                    JuHeSdk.getInstance().doJuHeSubmitGameData(juHeGameData, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void submitToBririrex(String roleInfo) {
    }

    private int getJuheSubmitType(int type) {
        return 1;
    }

    @Override
    public void afterPay(String result) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result is passed to JuHeSdk first, whatever the request code.
        JuHeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {//requestCode的值为100
            // Expects grantResults to line up index by index with permissions. Init runs once, when
            // every permission is granted, and any denial finishes the activity.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    //权限已允许
                    if (i == permissions.length - 1) {
                        initSdkEx();
                    }
                } else {
                    activity.finish();
                    //权限不允许，退出应用
                    return;
                }
            }
        }
    }

    @Override
    public void setPayCbUrl(String url) {
        this.payCbUrl = url;
    }
}
