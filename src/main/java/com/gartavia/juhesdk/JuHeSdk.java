/*
 * Game calls reach one lazily created singleton, which hands them to the container. The
 * container's answers are wrapped, so successes are also reported to the attribution media.
 * onCreate, doJuHeInit and onResume set the current activity, which later callbacks use for
 * config, preferences and media calls. onCreate has to run first, because it is where the
 * container is created. The logged-in user lives in the JuHeUserInfo singleton, where pay and
 * game-data reports look up the user id.
 */
package com.gartavia.juhesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.container.IContainer;
import com.gartavia.toufang.FilterCallBack;
import com.gartavia.toufang.IMedia;
import com.gartavia.toufang.JuHeSDKTouFangMedia_BaiDu;
import com.gartavia.toufang.JuHeSDKTouFangMedia_GuangDianTong;
import com.gartavia.toufang.JuHeSDKTouFangMedia_JinRiTouTiao;
import com.gartavia.toufang.JuHeSDKTouFangMedia_KuaiShou;
import com.gartavia.toufang.JuHeSDKTouFangMedia_UC;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeXmlTools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The JuHe aggregator. It keeps the game's current activity, creates the channel container that
 * juhe_config.xml names (JuHe_Container) and hands the game's calls and the activity lifecycle to
 * it; on the way it drives the ad-attribution media, each of which reports only while its keys
 * are set in juhe_config.xml.
 */
public class JuHeSdk {

    private static final String TAG = "JuHeSdk";
    private static final String CONFIG = "juhe_config.xml";

    /**
     * Created under the class lock by getInstance and never reset, so container and media last for
     * the process.
     */
    private static JuHeSdk instance;

    /**
     * The login, pay and game-data callbacks read this when they fire, so they use whichever
     * activity was set last.
     */
    private Activity currentActivity;
    private IContainer container;
    /**
     * Filled once in the constructor. Every media call loops over all five in that order.
     */
    private final List<IMedia> medias = new ArrayList<IMedia>();
    private final Random random = new Random();

    public static synchronized JuHeSdk getInstance() {
        if (instance == null) {
            instance = new JuHeSdk();
        }
        return instance;
    }

    /**
     * The media are built before any activity exists; their application-level start waits for the
     * first onCreate.
     */
    private JuHeSdk() {
        medias.add(new JuHeSDKTouFangMedia_BaiDu());
        medias.add(new JuHeSDKTouFangMedia_GuangDianTong());
        medias.add(new JuHeSDKTouFangMedia_JinRiTouTiao());
        medias.add(new JuHeSDKTouFangMedia_KuaiShou());
        medias.add(new JuHeSDKTouFangMedia_UC());
    }

    /**
     * First call from the game activity: keeps the activity and, the first time, creates the
     * container and starts the media's application part.
     */
    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
        currentActivity = activity;
        // Only the first onCreate creates the container and starts the media. Later or recreated
        // activities reuse them and get only container.onCreate.
        if (container == null) {
            container = createContainer(activity);
            for (IMedia media : medias) {
                media.initTouFangSDKInApplication(activity.getApplication());
            }
        }
        container.onCreate(activity);
    }

    private IContainer createContainer(Activity activity) {
        // JuHe_Container must hold a fully qualified class name whose class has a public
        // no-argument constructor, as newInstance needs.
        String name = JuHeXmlTools.readXmlMsg(activity, CONFIG, "JuHe_Container");
        try {
            return (IContainer) Class.forName(name).newInstance();
        } catch (Exception e) {
            Log.e(TAG, "can't create the container '" + name + "' (JuHe_Container in " + CONFIG + ")", e);
            return null;
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Starts the media (the install is checked once per device) and the channel. A success
     * carries {"channel_sdk_version": ...} when the container gives no result of its own.
     */
    public void doJuHeInit(Activity activity, final OnInitCallBack callBack) {
        Log.d(TAG, "doJuHeInit");
        currentActivity = activity;
        for (IMedia media : medias) {
            // Each media gets its own filter callback, which only logs whether the init event was
            // reported.
            media.initTouFangSDK(activity, filter("init"));
        }
        JuHeUtils.setInstalled(activity);

        container.doChannelInit(activity, new OnInitCallBack() {
            @Override
            public void onInitSuccess(JSONObject result) {
                // A container's own result object is passed on unchanged; only a null result is
                // replaced.
                JSONObject answer = result;
                if (answer == null) {
                    answer = new JSONObject();
                    try {
                        answer.put("channel_sdk_version", container.getChannelSdkVersion());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callBack.onInitSuccess(answer);
            }

            @Override
            public void onInitFailed(String errorCode, String errorMsg, String errorExt) {
                callBack.onInitFailed(errorCode, errorMsg, errorExt);
            }
        });
    }

    /**
     * Logs in through the channel. The JuHe user is the channel user: its id is the channel user
     * id and its token the channel token. The media see a register the first time a user id logs
     * in on this device, and a login every time.
     */
    public void doJuHeLogin(final OnLoginCallBack callBack) {
        Log.d(TAG, "doJuHeLogin");
        container.doChannelLogin(new OnChannelLoginCallback() {
            @Override
            public void onLoginSuccess(ChannelUserInfo channelUser) {
                // The shared user is overwritten on every login. Pay and game-data reports after
                // this read its id.
                JuHeUserInfo user = JuHeUserInfo.getInstance();
                user.setCode(0);
                user.setMsg("login success");
                // Channel id and name come from the config file, not from the channel, and are
                // read through currentActivity.
                user.setChannel_id(JuHeXmlTools.readXmlMsg(currentActivity, CONFIG, "JuHe_Channel_Id"));
                user.setChannel_name(JuHeXmlTools.readXmlMsg(currentActivity, CONFIG, "JuHe_Channel_Name"));
                user.setChannel_userid(channelUser.getChannel_userid());
                // The JuHe id is the channel id, and both username and nickname take the channel
                // username.
                user.setJuhe_userid(channelUser.getChannel_userid());
                user.setJuhe_username(channelUser.getChannel_username());
                user.setJuhe_nickname(channelUser.getChannel_username());
                user.setJuhe_token(channelUser.getChannel_token());
                // The game is told first; the media are told after its callback returns.
                callBack.onLoginSuccess(user);

                String userid = user.getJuhe_userid();
                // isNewUser stores the id, so a register reaches the media only on that id's first
                // login on this device.
                if (isNewUser(userid)) {
                    for (IMedia media : medias) {
                        media.register(currentActivity, userid, filter("register"));
                    }
                }
                for (IMedia media : medias) {
                    media.login(currentActivity, userid);
                }
            }

            @Override
            public void onLoginFailed(String errorCode, String errorMsg, String errorExt) {
                // The shared user is cleared before the game hears of the failure; a later logout
                // does the same.
                JuHeUserInfo.getInstance().clear();
                callBack.onLoginFailed(errorCode, errorMsg, errorExt);
            }

            @Override
            public void onLogoutSuccess(String message) {
                JuHeUserInfo.getInstance().clear();
                callBack.onLogoutSuccess(message);
            }
        });
    }

    /** True the first time the user id is seen on this device; remembers it. */
    private boolean isNewUser(String userid) {
        // Seen ids live in the "juhe_sdk" preferences file under "users".
        SharedPreferences prefs = currentActivity.getSharedPreferences("juhe_sdk", Activity.MODE_PRIVATE);
        // The set from getStringSet must not be modified, so it is copied. Writing back a new set
        // object also makes the change save.
        Set<String> users = new HashSet<String>(prefs.getStringSet("users", new HashSet<String>()));
        // add returns false for a duplicate. For example, the first "u1" saves {"u1"} and gives
        // true; the next "u1" gives false and writes nothing.
        if (!users.add(userid)) {
            return false;
        }
        prefs.edit().putStringSet("users", users).apply();
        return true;
    }

    /** The logout is reported through the login callback of doJuHeLogin. */
    public void doJuHeLogout(OnLogoutCallBack callBack) {
        Log.d(TAG, "doJuHeLogout");
        container.doChannelLogout(callBack);
    }

    /**
     * Gives the payment a new JuHe order id and hands it to the channel. A paid order is reported
     * to the media.
     */
    public void doJuHePay(final JuHePayInfo payInfo, final OnPayCallBack callBack) {
        // Each call overwrites the order id on the caller's object, so retrying with the same
        // JuHePayInfo gives a new id.
        payInfo.setJuHeOrderId(newOrderId());
        Log.d(TAG, "doJuHePay juheOrderId = " + payInfo.getJuHeOrderId() + ", cpOrderId = " + payInfo.getCpOrderId()
                + ", extra = " + payInfo.getExtra());
        container.doChannelPay(payInfo, new OnPayCallBack() {
            @Override
            public void onPaySuccess(String message) {
                callBack.onPaySuccess(message);
                String userid = JuHeUserInfo.getInstance().getJuhe_userid();
                for (IMedia media : medias) {
                    // The media get the JuHe order id, not the game's cpOrderId, and the id of the
                    // shared user at the time the payment succeeds.
                    media.pay(currentActivity, userid, payInfo.getProductName(), payInfo.getProductId(),
                            payInfo.getProductPrice(), payInfo.getJuHeOrderId());
                }
            }

            @Override
            public void onPayFailed(String errorCode, String errorMsg, String errorExt) {
                callBack.onPayFailed(errorCode, errorMsg, errorExt);
            }
        });
    }

    /** "JH", the time in milliseconds and four random digits. */
    private String newOrderId() {
        // With 1234567890123 ms and random 42, the id is "JH12345678901230042"; %04d pads the
        // random part to four digits.
        return "JH" + System.currentTimeMillis() + String.format("%04d", random.nextInt(10000));
    }

    /** type: one of the JuHeConstants.JUHE_DATA_* values. */
    public void doJuHeSubmitGameData(JuHeGameData data, String type) {
        Log.d(TAG, "doJuHeSubmitGameData " + type);
        // The container gets the data for every type. Only the three role types below are also
        // reported to the media.
        container.doChannelSubmitGameData(data, type);

        String userid = JuHeUserInfo.getInstance().getJuhe_userid();
        for (IMedia media : medias) {
            // Calling equals on the constant means a null type matches nothing instead of
            // throwing.
            if (JuHeConstants.JUHE_DATA_CREATE_ROLE.equals(type)) {
                media.roleCreate(currentActivity, userid, data.getRoleId(), data.getRoleName(), data.getServerId(),
                        data.getServerName(), data.getRoleLevel());
            } else if (JuHeConstants.JUHE_DATA_ROLE_LOGIN.equals(type)) {
                // Only role login passes a filter callback, which logs the media's answer.
                media.roleLogin(currentActivity, userid, data.getRoleId(), data.getRoleName(), data.getServerId(),
                        data.getServerName(), data.getRoleLevel(), filter("roleLogin"));
            } else if (JuHeConstants.JUHE_DATA_ROLE_LEVELUP.equals(type)) {
                media.roleLevelup(currentActivity, userid, data.getRoleId(), data.getRoleName(), data.getServerId(),
                        data.getServerName(), data.getRoleLevel());
            }
        }
    }

    public void doJuHeAppExit(OnAppExitCallBack callBack) {
        Log.d(TAG, "doJuHeAppExit");
        // The container decides between GameExit and ChannelSDKExit on the callback.
        container.doChannelAppExit(callBack);
    }

    private FilterCallBack filter(final String event) {
        return new FilterCallBack() {
            @Override
            public void filterResult(int result) {
                // Result 0 is logged as reported; any other value as not reported.
                Log.d(TAG, "toufang " + event + (result == 0 ? " reported" : " not reported"));
            }
        };
    }

    // ---- activity lifecycle ----

    public void onStart(Activity activity) {
        container.onStart(activity);
    }

    public void onResume(Activity activity) {
        // The resumed activity becomes current, so later callbacks use the one in front.
        currentActivity = activity;
        container.onResume(activity);
        // The container is resumed before the media; pause and destroy use the same order.
        for (IMedia media : medias) {
            media.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        container.onPause(activity);
        for (IMedia media : medias) {
            media.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        container.onStop(activity);
    }

    public void onRestart(Activity activity) {
        container.onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        container.onDestroy(activity);
        for (IMedia media : medias) {
            media.onDestroy(activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        container.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        container.onNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        container.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every media sees the permission result after the container, whether or not it made the
        // request.
        for (IMedia media : medias) {
            media.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
