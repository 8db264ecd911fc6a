package cn.lm.sdk;

import cn.lm.sdk.apiAndCallback.ChargeCallback;
import cn.lm.sdk.apiAndCallback.CommonCallBack;
import cn.lm.sdk.apiAndCallback.LoginCallback;
import cn.lm.sdk.entry.InitResult;
import cn.lm.sdk.entry.Session;

/**
 * 账号 SDK 的状态: the game's callbacks and what init and login brought, shared by the SDK's
 * screens.
 */
public class CallbackResultService {
    /** the backend's init answer, null until init succeeded */
    public static InitResult initResult;
    /** the signed-in (or last saved) account */
    public static Session mSession;
    /** true once the game was told of a login, false after a logout */
    public static boolean isLogin;
    /** the saved account logged in by phone number: a new login shows the phone auth screen */
    public static boolean isAutoPhoneLogin;
    public static String channelName = "";

    public static LoginCallback loginCallBack;
    public static ChargeCallback chargeCallBack;
    public static CommonCallBack commonCallBack;
}
