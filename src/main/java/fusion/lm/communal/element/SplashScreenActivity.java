/*
 * Acts as a launch screen: on create it either runs the SDK initialisation at once, when a stored
 * agreement flag is true, or first shows a privacy dialog whose accept button runs it. After
 * initialisation, dealSplash lets the channel module, when it implements IwelcomeActivityProxy,
 * take part through a lifecycle proxy, and can also show a fading splash image, depending on a
 * manifest flag. The normal paths end in goCpLauncherActivity, which opens the entry activity
 * named in manifest meta-data and finishes this one, guarded by hasEnter so it acts at most once.
 * Each lifecycle callback is forwarded to the proxy once that proxy has been set.
 */
package fusion.lm.communal.element;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import fusion.lm.communal.dialog.PrivateDialog;
import fusion.lm.communal.ui.PermissionDialog;
import fusion.lm.communal.utils.various.FLogger;
import fusion.lm.communal.utils.various.ManifestUtil;
import fusion.lm.communal.utils.various.ResUtils;
import fusion.lm.communal.utils.various.SharePreferencesUtil;
import fusion.lm.means.callback.ICommonCallBack;
import fusion.lm.means.module.CommonInterface;
import fusion.lm.means.module.ModuleFactory;
import fusion.lm.means.proxy.FusionCommonSdk;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SplashScreenActivity extends Activity {
	private String TAG = "fusion_sdk";
	/**
	 * Set in dealSplash from the channel module; it stays null when the module does not implement
	 * IwelcomeActivityProxy, which is why every forwarding override checks it first.
	 */
	private IwelcomeActivityProxy.IwelcomeActivityLifeCycle proxy;
	/**
	 * Decides what launches the entry activity: with true the end of the splash animation does it,
	 * with false the proxy callbacks or dealSplash's else branch do.
	 */
	private boolean hasPic = false;
	/**
	 * Checked one by one in setPermission; READ_PHONE_STATE is the only entry.
	 */
	String permissions[] = {
			Manifest.permission.READ_PHONE_STATE
	};

	List<String> mPermissionList = new ArrayList<>();
	/**
	 * Matched in onRequestPermissionsResult so that only this class's own request resumes the
	 * splash flow.
	 */
	private final int mRequestCode = 100;
	CommonInterface channelPlugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Resolved here because dealSplash later tests this module for IwelcomeActivityProxy.
		channelPlugin = ModuleFactory.getInstance().getChannelModule(this);

		FLogger.e("fusion_sdk", "onCreate");
		FLogger.e("fusion_sdk", "渠道sdk对接实例化成功,类名:" + channelPlugin.getModuleName());
		Log.e(getClass().getName(), "");

		hasPic = ManifestUtil.getMetaBoolean(this, "fusion_lm_splash_pic", false);
		// Stored agreement flag: when true the privacy dialog is skipped and initialisation runs
		// straight away.
		if (SharePreferencesUtil.getBoolean(this, "GANKAGREE")) {
			sdkinit();
		} else {
			showPrivate(this);
		}
	}

	/**
	 * Passes this activity's Application and base context to the SDK's application-level hooks,
	 * then continues to the splash flow; reached either from onCreate or from the dialog's accept
	 * button.
	 */
	private void sdkinit() {

		FusionCommonSdk.getInstance().onApplicationAttachBaseContextInApplication(getApplication(), getBaseContext());
		FusionCommonSdk.getInstance().onApplicationCreate(getApplication());

		dealSplash();
	}

	/**
	 * Accept runs sdkinit, decline ends the app's processes, and the two link buttons open the
	 * user agreement page and the privacy page in a browser through ACTION_VIEW intents.
	 */
	private void showPrivate(final Activity mActivity) {
		PrivateDialog.getInstace().message("").sure("同意").cancle("不同意").setOnTipItemClickListener(new PrivateDialog.OnTipItemClickListener() {
			@Override
			public void cancleClick() {
				killAppProcess(mActivity);

			}

			@Override
			public void sureClick() {
				sdkinit();
			}

			@Override
			public void userClick() {
				Uri uri = Uri.parse("https://agreement.example/res/agreement/user_agreement.html");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mActivity.startActivity(it);
			}

			@Override
			public void termsClick() {
				Uri uri = Uri.parse("https://agreement.example/res/agreement/privacy.html");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mActivity.startActivity(it);

			}
		}).create(mActivity);
	}

	/**
	 * Walks each process that getRunningAppProcesses reports and kills all whose pid differs from
	 * this one.
	 */
	public void killAppProcess(Activity mActivity) {
		//注意：不能先杀掉主进程，否则逻辑代码无法继续执行，需先杀掉相关进程最后杀掉主进程
		ActivityManager mActivityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> mList = mActivityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : mList) {
			if (runningAppProcessInfo.pid != Process.myPid()) {
				Process.killProcess(runningAppProcessInfo.pid);
			}
		}
		// Only after the loop has finished is this process killed, followed by System.exit(0).
		Process.killProcess(Process.myPid());

		System.exit(0);

	}


	/**
	 * Collects the permissions that checkSelfPermission reports as not granted; if any are missing
	 * it requests the whole permissions array and the answer resumes in
	 * onRequestPermissionsResult, otherwise it goes straight to dealSplash.
	 */
	private void setPermission(Context mContext) {

		Log.e("SplashScreenActivity", "setPermission");

		//逐个判断你要的权限是否已经通过
		mPermissionList.clear();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(SplashScreenActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}

		if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
			ActivityCompat.requestPermissions(this, permissions, mRequestCode);
		} else {
			//说明权限都已经通过，可以做你想做的事情
			dealSplash();
		}
	}


	/**
	 * Has two independent parts: the proxy hand-off and the image splash. With hasPic false the
	 * proxy callbacks and the else branch at the end can each call goCpLauncherActivity; hasEnter
	 * lets only the first call take effect.
	 */
	public void dealSplash() {

		if (channelPlugin != null) {
			if (channelPlugin instanceof IwelcomeActivityProxy) {

				IwelcomeActivityProxy welcomeActivityProxy = ((IwelcomeActivityProxy) channelPlugin);

				FLogger.d("welcomeActivityProxy", String.valueOf(welcomeActivityProxy));

				if (welcomeActivityProxy != null) {

					// Stored in the field so the lifecycle overrides below start forwarding to it
					// from this point on.
					proxy = welcomeActivityProxy.getProxy();

					FLogger.d("welcomeActivityProxy", String.valueOf(proxy));

					// Success and failure are handled alike: with no splash picture either one
					// opens the entry activity, with a picture the animation's end does it
					// instead.
					proxy.welcomeActivityOnCreate(this,

							new ICommonCallBack() {
								@Override
								public void onSuccess(int code, String msg) {
									FLogger.d(TAG, "code:" + code + " msg:" + msg);
									// 开屏页关闭回调  带图片不用回调 由引导页触发  不带图片回调走进入游戏
									if (!hasPic) {
										goCpLauncherActivity();
									}
								}

								@Override
								public void onFailed(int code, String msg) {
									FLogger.e(TAG, "code:" + code + " msg:" + msg);
									if (!hasPic) {
										goCpLauncherActivity();
									}
								}
							});
				}

			}
		}

		// Fades from half to full opacity over 1500 ms; the listener's end callback launches the
		// entry activity.
		if (hasPic) {
			//设置开屏页
			//设置一个渐渐显示的动画
			Animation animation = new AlphaAnimation(0.5f, 1.0f);
			//设置动画显示时间
			animation.setDuration(1500);
			animation.setAnimationListener(new Animation.AnimationListener() {
				//当动画结束时调用
				@Override
				public void onAnimationEnd(Animation animation) {
					FLogger.d(TAG, "onAnimationEnd");
					//页面跳转
					goCpLauncherActivity();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				//当动画开始时调用
				@Override
				public void onAnimationStart(Animation animation) {

				}
			});

			Drawable drawable = null;

			// Chooses the landscape or portrait image by the current orientation; any other
			// orientation value leaves drawable null.
			int ori = getResources().getConfiguration().orientation;
			FLogger.d(TAG, "ori:" + ori);

			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				drawable = ResUtils.getInstance().getDrawable("fusion_commonsdk_welecome_land");
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				drawable = ResUtils.getInstance().getDrawable("fusion_commonsdk_welecome");
			}

			// No image for this orientation, so the splash is skipped and the entry activity opens
			// directly.
			if (drawable == null) {

				FLogger.e(TAG, "drawable == null");

				goCpLauncherActivity();
				return;
			} else {
				FLogger.e(TAG, "drawable:" + drawable);
			}

			FrameLayout layout = new FrameLayout(this);
			layout.setBackground(drawable);
			// The animation is attached to the layout before the layout becomes the content view.
			layout.setAnimation(animation);
			setContentView(layout);
		} else {

			FLogger.e(TAG, " this channel hasPic :" + false);

			goCpLauncherActivity();
		}
	}


	/**
	 * Reads the entry activity's class name from the "fusion_lm_entryactivity" meta-data, loads it
	 * with Class.forName, starts it and finishes this activity. Any exception, such as an unknown
	 * class name, is only logged, which leaves this screen open with hasEnter already true.
	 */
	private void goCpLauncherActivity() {
		try {
			if (hasEnter) {
				FLogger.e(TAG, "goCpLauncherActivity return!");
				return;
			}

			// Set before the launch work so that a later trigger, for example a proxy callback
			// after the else branch in dealSplash, returns early.
			hasEnter = true;

			String launcherActivityName = ManifestUtil.getMetaString(SplashScreenActivity.this, "fusion_lm_entryactivity");
			Class<?> launcherActivity = Class.forName(launcherActivityName);

			Intent intent = new Intent();
			intent.setClass(this, launcherActivity);
			startActivity(intent);

			this.finish();
		} catch (Exception e) {
			FLogger.Ex(TAG, e);
		}
	}

	/**
	 * Guard for goCpLauncherActivity; no code here ever sets it back to false.
	 */
	private boolean hasEnter = false;

	@Override
	protected void onStart() {
		super.onStart();
		FLogger.e(TAG, "onStart");
		if (proxy != null) {
			proxy.welcomeActivityOnStart(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FLogger.e(TAG, "welcomeActivityOnResume");
		if (proxy != null) {
			proxy.welcomeActivityOnResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		FLogger.e(TAG, "onPause");
		if (proxy != null) {
			proxy.welcomeActivityOnPause(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FLogger.e(TAG, "onStop");
		if (proxy != null) {
			proxy.welcomeActivityOnStop(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		FLogger.e(TAG, "onRestart");
		if (proxy != null) {
			proxy.welcomeActivityOnRestart(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (mRequestCode == requestCode) {
			boolean hasPermissionDismiss = false;//有权限没有通过
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					hasPermissionDismiss = true;
				}
			}
			if (hasPermissionDismiss) {//如果有没有被允许的权限
				dealSplash();
			} else {
				//权限已经都通过了，可以将程序继续打开了
				dealSplash();
			}
		}

		if (proxy != null) {
			proxy.welcomeActivityOnRequestPermissionResult(this, requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onBackPressed() {

		// The default Activity handling finishes the activity before the proxy is told about the
		// back press.
		super.onBackPressed();
		if (proxy != null) {
			proxy.onBackPressed(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (proxy != null) {
			proxy.welcomeActivityOnNewIntent(this, intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (proxy != null) {
			proxy.welcomeActivityOnDestroy(this);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (proxy != null) {
			proxy.welcomeActivityOnWindowFocusChanged(this, hasFocus);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (proxy != null) {
			proxy.welcomeActivityOnConfigurationChanged(this, newConfig);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (proxy != null) {
			proxy.welcomeActivityOnActivityResult(this, requestCode, resultCode, data);
		}

	}

	private void showPermissionDialog(Activity activity) {

		new PermissionDialog(activity).show();
	}
}
