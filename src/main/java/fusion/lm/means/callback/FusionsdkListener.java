package fusion.lm.means.callback;

/**
 * The game's listener for everything the channel module reports: init, login (a JSON text with
 * userId, new_sign, timestamp, cp_ext, guid, channelId, channelVersion, packageId, age,
 * realNameStatus and isVisitors), logout, pay, exit and other results by code.
 */
public interface FusionsdkListener {

    void initSuc(String s);

    void initFailed(String errorMsg);

    void onLoginSuc(String loginJson);

    void onLoginFailed(String msg);

    void onLogout(boolean isSwitchAccount);

    void onPaySuc(String sInfo);

    void onPayFail(String sInfo);

    void onExit();

    void onResult(int codeId, String result);
}
