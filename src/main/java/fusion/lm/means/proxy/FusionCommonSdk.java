/*
 * Provides one singleton through which a game drives a channel SDK module. Application hooks store
 * the Application and its context. FusionInit then finishes startup: it calls JLibrary.InitEntry,
 * forwards to FusionPlatformLifecycle, loads the channel module through ModuleFactory in the main
 * process only, and hands the activity and listener to the module's initModule. Login, logout,
 * pay, data submission, real-name and channel queries delegate to that module; when it is null
 * they log and return early or give a fixed default. Activity and application lifecycle calls go
 * to FusionPlatformLifecycle, and onPause and onResume also refresh the stored context.
 */
package fusion.lm.means.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;

import fusion.lm.communal.bean.CheckRealNameInfo;
import fusion.lm.communal.primary.listenercallbacks.RealNameCallback;
import fusion.lm.communal.utils.various.CommonUtil;
import fusion.lm.communal.utils.various.FLogger;
import fusion.lm.communal.utils.various.OaidUtils;
import fusion.lm.communal.utils.various.PhoneInfo;
import fusion.lm.communal.utils.various.SdkFileUtil;
import fusion.lm.communal.utils.various.SharePreferencesUtil;
import fusion.lm.means.callback.FusionsdkListener;
import fusion.lm.means.module.CommonInterface;
import fusion.lm.means.module.ModuleFactory;

import java.lang.reflect.Method;

public class FusionCommonSdk {

    private static final String TAG = "fusion_sdk";

    private static volatile FusionCommonSdk instance;

    /**
     * Holds the last context seen from the application hooks, startInit, onPause or onResume.
     * getContext returns it, and it is null until one of those has run.
     */
    private Context context;
    /**
     * Set only by onApplicationCreate(). It stays null outside the main process or when
     * ModuleFactory cannot load the class, and each method that calls the module checks it first.
     */
    private CommonInterface channelModule;
    private Application application;
    /**
     * The init path reads this pair. onApplicationCreate() dereferences myapplication, so it must
     * be set before that method runs.
     */
    private Application myapplication;
    private Context myapplicationContext;

    /**
     * 获取sdk的单例对象
     *
     * @return FusionCommonSdk实例
     */
    public static FusionCommonSdk getInstance() {
        // Double-checked locking over the volatile field, so the lock is taken only while no
        // instance exists.
        if (instance == null) {
            synchronized (FusionCommonSdk.class) {
                if (instance == null) {
                    instance = new FusionCommonSdk();
                }
            }

        }
        return instance;
    }

    /**
     * 私有化构造器
     */
    private FusionCommonSdk() {

    }

    /**
     * 平台一次接口整合，方便cp 接入方法
     *
     * @param activity 游戏的activity
     * @param listener 监听器
     */
    public void FusionInit(Activity activity, final FusionsdkListener listener) {
        // Without an earlier onApplicationCreate(Application), the activity's Application is used.
        if (this.myapplication == null && activity != null) {
            onApplicationCreate(activity.getApplication());
        }
        // 初始化参数
        onApplicationAttachBaseContextInApplication();
        // Runs after the attach step, so JLibrary.InitEntry and the lifecycle attach call come
        // before module loading. If activity was null and no Application was registered earlier,
        // myapplication is still null and this call throws NullPointerException.
        onApplicationCreate();

        startInit(activity,listener);
    }

    /**
     * 开始初始化渠道sdk
     *
     * @param activity
     * @param listener
     */
    private void startInit(Activity activity, final FusionsdkListener listener) {
        // A null activity ends init with only a log line, so the listener hears nothing.
        if (activity == null) {
            Log.e(TAG, "FusionCommonSdk -> init, activity 参数为空!");
            return;
        }
        // The preference flag is written before the listener check, so it is set even when init
        // stops because the listener is null.
        SharePreferencesUtil.setBoolean(activity,"GANKAGREE",true);
        context = activity.getApplicationContext();
        if (listener == null) {
            Log.e(TAG, "FusionCommonSdk -> init listener 参数为空!");
            return;
        }
        context = activity.getApplicationContext();
        // initFailed is the only signal when the module is missing, which happens outside the main
        // process or when the class failed to load.
        if (channelModule == null) {
            listener.initFailed("拉起 渠道sdk失败");
            return;
        }
        SdkFileUtil.getInstence().write("1.init    初始化动作",activity);
        // From here the module reports the result of channel init through the same listener.
        channelModule.initModule(activity, listener);
    }

    /**
     * 退出接口
     *
     * @param activity
     */
    public void FusionExit(Activity activity) {
        // Calling exit before a module is loaded only logs.
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> exit,channelModule == null");
            return;
        }
        channelModule.exit(activity);
        SdkFileUtil.getInstence().write("25.EXIT    退出接口",activity);
    }

    /**
     * 登录
     *
     * @param activity
     */
    public void FusionLogin(Activity activity) {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> login,channelModule == null");
            return;
        }
        SdkFileUtil.getInstence().write("2.login    登录动作",activity);
        channelModule.login(activity);
    }

    /**
     * 登出，区分回调场景
     *
     * @param activity
     */
    public void FusionLogout(Activity activity, boolean isSwitch) {
        // isSwitch goes unchanged to the module, which decides which logout callback scenario
        // applies.
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> logout,channelModule == null");
            return;
        }
        SdkFileUtil.getInstence().write("4.logout    登出接口",activity);
        channelModule.logout(activity, isSwitch);
    }

    /**
     * 游戏数据上报
     *
     * @param activity  activity
     * @param extraData fusionUserExtraData
     */
    public void FusionSubmitData(Activity activity, FusionUserExtraData extraData) {

        // The parameter is checked before the module, so a null extraData logs the parameter
        // message even when no module is loaded.
        if (extraData == null) {
            Log.e(TAG, "FusionCommonSdk -> submitData,参数为空!");
            return;
        }
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> submitExtraData,channelModule == null");
            return;
        }
        SdkFileUtil.getInstence().write("4.logout    登出接口",activity);
        channelModule.submitData(activity, extraData);
    }

    /**
     * 支付
     *
     * @param activity
     * @param payParams
     */
    public void FusionPay(Activity activity, FusionPayParams payParams) {
        if (payParams == null) {
            Log.e(TAG, "FusionCommonSdk -> pay,参数为空!");
            return;
        }
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> pay,channelModule == null");
            return;
        }
        // The step record is written after the module call, so if pay throws, the record is not
        // written.
        channelModule.pay(activity, payParams);

        SdkFileUtil.getInstence().write("3.pay    支付动作",activity);
    }

    /**
     * 获取渠道id
     *
     * @return
     */
    public int getChannelId() {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> getChannelId,channelModule == null");
            // Returns 0 when no module is loaded, so callers cannot tell this apart from a channel
            // whose id is 0.
            return 0;
        }
        return channelModule.getChannelId();
    }

    /**
     * 获取渠道名称
     *
     * @return
     */
    public String getChannelName() {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> getChannelName,channelModule == null");
            // Returns an empty string when no module is loaded.
            return "";
        }
        return channelModule.getChannelName();
    }

    /**
     * 获取版本号
     *
     * @return
     */
    public String getChannelVersion() {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> getChannelVersion,channelModule == null");
            // Returns "0" when no module is loaded; getPackageId uses the same fallback.
            return "0";
        }
        return channelModule.getChannelVersion();
    }

    /**
     * 获取渠道包的id
     * @return
     */
    public String getPackageId(){
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> getChannelVersion,channelModule == null");
            return "0";
        }
        return channelModule.getGamePackageId();
    }

    /**
     * 获取utma值
     */
    public String getUtma(Context context) throws Exception {
        // instanceof is false for null as well, so a null context also gets the checked Exception
        // rather than a NullPointerException.
        if (context instanceof Activity) {
            return PhoneInfo.getInstance(context).generateUtma();
        } else {
            throw new Exception("FusionCommonSdk -> getUtma,context 不是一个Activity对象");
        }
    }

    /**
     * checkRealNameInfo接口
     */
    public void checkRealNameInfo(Activity activity, CheckRealNameInfo checkRealNameInfo) {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> checkRealNameInfo,channelModule == null");
            return;
        }
        // The module receives the CheckRealNameInfo as given; it is not checked for null here.
        channelModule.checkRealNameInfo(activity,checkRealNameInfo);
        SdkFileUtil.getInstence().write("22.checkRealNameInfo    checkRealNameInfo接口",activity);
    }

    /**
     * uploadAccountTimes接口
     */
    public void uploadAccountTimes(Activity activity,long timeStamp) {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> uploadAccountTimes,channelModule == null");
            return;
        }
        channelModule.uploadAccountTimes(activity,timeStamp);
        SdkFileUtil.getInstence().write("23.uploadAccountTimes    uploadAccountTimes接口",activity);
    }

    /**
     * onGetRealNameInfo接口
     */
    public void onGetRealNameInfo(Activity activity, RealNameCallback realNameCallback) {
        if (channelModule == null) {
            Log.e(TAG, "FusionCommonSdk -> onGetRealNameInfo,channelModule == null");
            return;
        }
        channelModule.onGetRealNameInfo(activity,realNameCallback);
        SdkFileUtil.getInstence().write("24.onGetRealNameInfo    onGetRealNameInfo接口",activity);
    }

    /**
     * 移动至自定义的application
     *
     * @param application
     * @param context
     */
    public void onApplicationAttachBaseContextInApplication(Application application, Context context) {
        // Stores the base context from the Application hook. The application argument is not
        // stored, so myapplication still comes from onApplicationCreate(Application) or
        // FusionInit.
        this.myapplicationContext = context;
        this.context = context;
    }

    public void onApplicationAttachBaseContextInApplication() {
        //联运sdk 的OAID-InitEntry方法初始化
        try {
            // Uses whatever myapplicationContext the hooks stored. Only Exception is caught, so an
            // Error thrown here propagates out of FusionInit.
            JLibrary.InitEntry(this.myapplicationContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Forwards the stored pair rather than fresh arguments, so it sees whatever the last
        // onApplicationCreate(Application) or two-argument attach call stored.
        FusionPlatformLifecycle.getInstance().onApplicationAttachBaseContext(this.myapplication, this.myapplicationContext);
    }

    /**
     * 移动至自定义的application
     *
     * @param application
     */
    public void onApplicationCreate(Application application) {
        // Overwrites any context stored by the two-argument attach hook with the application
        // context.
        this.myapplicationContext = application.getApplicationContext();
        this.context = application.getApplicationContext();
        this.myapplication = application;
        this.application = application;
    }

    public void onApplicationCreate() {
        // Runs only in the main process, whose name equals the package name. Other processes skip
        // OAID setup, module loading and lifecycle forwarding, and channelModule stays null.
        if (!this.myapplication.getPackageName().equals(CommonUtil.getCurrentProcessName(this.myapplication))) {
            return;
        }
        // The identifier helper is initialised before the channel module is built. The platform
        // lifecycle hears onApplicationCreate only after the module exists.
        OaidUtils.getInstance(this.myapplicationContext).init();
        channelModule = ModuleFactory.getInstance().getChannelModule(this.myapplication);
        FusionPlatformLifecycle.getInstance().onApplicationCreate(this.myapplication);
    }


    public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        // The application argument is passed through and not stored.
        FusionPlatformLifecycle.getInstance().onApplicationConfigurationChanged(application, newConfig);
    }

    public void onApplicationTerminate(Application application) {
        FusionPlatformLifecycle.getInstance().onTerminate(application);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        FusionPlatformLifecycle.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onBackPressed(Activity activity) {
        FusionPlatformLifecycle.getInstance().onBackPressed(activity);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        FusionPlatformLifecycle.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public void onStart(Activity activity) {
        FusionPlatformLifecycle.getInstance().onStart(activity);
    }

    public void onPause(Activity activity) {
        FusionPlatformLifecycle.getInstance().onPause(activity);
        // Refreshed after forwarding. It takes the activity's application context, not the
        // activity itself.
        context = activity.getApplicationContext();
    }

    public void onResume(Activity activity) {
        FusionPlatformLifecycle.getInstance().onResume(activity);
        context = activity.getApplicationContext();
    }

    public void onNewIntent(Activity activity, Intent newIntent) {
        FusionPlatformLifecycle.getInstance().onNewIntent(activity, newIntent);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        FusionPlatformLifecycle.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onStop(Activity activity) {
        FusionPlatformLifecycle.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        FusionPlatformLifecycle.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        FusionPlatformLifecycle.getInstance().onRestart(activity);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        FusionPlatformLifecycle.getInstance().onWindowFocusChanged(activity, hasFocus);

    }

    public Context getContext() {
        // May be null before any hook, startInit, onPause or onResume has run.
        return context;
    }

    /**
     * SDK 扩展方法
     *
     * @param functionName
     * @param params
     */
    public void optcApi(String functionName, String params) {
        // Does nothing, and logs nothing, when no module is loaded.
        if (channelModule != null) {
            try {
                String moduleName = channelModule.getModuleName();
                Class<?> clazz = Class.forName(moduleName);
                // getMethod finds only public methods, inherited ones included, that take exactly
                // one String. For example, optcApi("share", "{}") calls share(String) on the
                // module. The return value is discarded.
                Method method = clazz.getMethod(functionName, String.class);
                // Exceptions thrown inside the invoked method arrive wrapped in
                // InvocationTargetException. The catch logs them like lookup failures, so nothing
                // reaches the caller.
                method.invoke(channelModule, params);
            } catch (Exception e) {
                FLogger.e(TAG, "执行渠道特殊api异常");
                FLogger.Ex(TAG, e);
            }
        }

    }


}
