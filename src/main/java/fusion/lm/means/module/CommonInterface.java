/*
 * Sets out what the fusion layer calls on a channel module. initModule hands over the game's
 * listener, which later results go back through. login, logout, submitData, pay, exit and the
 * real-name calls each act on an Activity, and the getters report the channel's identity. Through
 * IModule, each implementation also carries the class name it was loaded under.
 */
package fusion.lm.means.module;

import android.app.Activity;

import fusion.lm.communal.bean.CheckRealNameInfo;
import fusion.lm.communal.primary.listenercallbacks.RealNameCallback;
import fusion.lm.means.callback.FusionsdkListener;
import fusion.lm.means.proxy.FusionPayParams;
import fusion.lm.means.proxy.FusionUserExtraData;

/**
 * The channel module that FusionCommonSdk drives; ModuleFactory loads the class named by the
 * manifest meta-data fusion_lm_userimp.
 */
public interface CommonInterface extends IModule {

    void initModule(Activity activity, FusionsdkListener listener);

    void login(Activity activity);

    void logout(Activity activity, boolean isSwitch);

    void submitData(Activity activity, FusionUserExtraData extraData);

    void pay(Activity activity, FusionPayParams payParams);

    void exit(Activity activity);

    int getChannelId();

    String getChannelName();

    String getChannelVersion();

    String getGamePackageId();

    void checkRealNameInfo(Activity activity, CheckRealNameInfo checkRealNameInfo);

    void uploadAccountTimes(Activity activity, long time);

    void onGetRealNameInfo(Activity activity, RealNameCallback realNameCallback);
}
