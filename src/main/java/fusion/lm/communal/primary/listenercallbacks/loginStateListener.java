package fusion.lm.communal.primary.listenercallbacks;

import java.util.Map;

/**
 * Login state reported by the channel SDK. onLoginSuc hands over the channel's login values
 * (uid, time, sign, channel, game_id, age, realNameStatus, isVisitors) for verification at the
 * backend; verifyListener is called once the backend accepts them.
 */
public interface loginStateListener {

    void onLoginSuc(Map<String, String> params, IverifyListener verifyListener);

    void onLoginFailed(String msg);

    void onLogout(boolean isSwitch);
}
