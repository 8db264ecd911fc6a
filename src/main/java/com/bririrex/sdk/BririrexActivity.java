/*
 * Hosts the cocos2d-x game view and forwards each lifecycle event, activity result, new intent,
 * back key and permission result to GameSDKProxy. onCreate stores the app version from the
 * version.manifest asset into local storage. It also builds platConfig from plat_info.json plus a
 * package id read from juhe_config.xml, and the script side reads that through getPlatConfig.
 * Script callbacks posted while the activity lacks focus wait in the static glThreadRunableList
 * and are flushed to the GL thread in onResume. setSdkPlatform must run before the first onStart,
 * because the proxy calls sdkPlat and onResume locks the list that setSdkPlatform creates.
 */
package com.bririrex.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.DorsaZo.DorsaZo;
import com.gartavia.utils.JuHeXmlTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class BririrexActivity extends Cocos2dxActivity {

	public static final String TAG = BririrexActivity.class.getName();
	private static int Day = 24*60*60*1000;
	private MyOrientoinListener myOrientoinListener;
	/**
	 * True from the queue flush in onResume until onPause. GameSDKProxy.addRunable reads it
	 * without the lock to choose between running an action at once and queueing it, hence
	 * volatile.
	 */
	public volatile boolean isFourcous = false;
	/**
	 * Created, or replaced with a new empty list, on each setSdkPlatform call. It is also the lock
	 * object shared by onResume and GameSDKProxy.addRunable.
	 */
	public static List<Runnable> glThreadRunableList;
	private static HashMap<String, Integer> notificationPool = new HashMap<String, Integer>();

	// 游戏的平台配置，会传给js脚本
	private String platConfig = "";

	public static void registerNotification(String title, String msg, String url, int notify_id, boolean ondate) {

	}

	public static void unRegisterNotification(String noityID) {
		if (!notificationPool.containsKey(noityID))
			return;
	}
	
	public static void unRegisterNotificationAll() {

		for (Map.Entry<String, Integer> entry : notificationPool.entrySet()) {
			String noityID = entry.getKey();
			unRegisterNotification(noityID);
		}
	}

	static boolean isActive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before saveAppVersion, which writes AppVersion into this storage.
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		hideBottomUIMenu();
		// hideBottomUIMenu runs again on every system UI visibility change, so an override of it
		// is reapplied whenever the bars reappear.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
			new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					hideBottomUIMenu();
				}
			});
		Log.i("bririrex", "*************p14 start*************");

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置不锁屏
		myOrientoinListener = new MyOrientoinListener(BririrexActivity.this);
		// The listener starts only when the system auto-rotate setting reads 1. A missing setting
		// defaults to 0, which leaves it off.
		boolean autoRotateOn = (Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
		if (autoRotateOn) {
			Log.d(TAG, "autoRotateOn");

			myOrientoinListener.enable();
		}
		DorsaZo.initSDK(this, "YOUR_BUGLY_APP_ID");

		// Each loader catches its own exceptions, so a failure in one does not stop the other. A
		// missing asset gives an empty string from getJson, the JSONObject constructor then
		// throws, and AppVersion stays unset or platConfig stays empty.
		saveAppVersion();
		loadPlatConfig();
	}

	private void saveAppVersion() {
		try {
			String versionInfo = getJson("version.manifest");
			JSONObject versionJson = new JSONObject(versionInfo);
			String appVer = versionJson.getString("version");
			Log.d(TAG, "java: appVer" + appVer);
			Cocos2dxLocalStorage.setItem("AppVersion", appVer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadPlatConfig() {
		try {
			JuHeXmlTools.readXmlMsg(this, "juhe_config.xml", "JuHe_AppId");
			String packageId = JuHeXmlTools.readXmlMsg(this, "juhe_config.xml", "JuHe_Package_Id");
			String platParamsStr= getJson("plat_info.json");
			JSONObject platParamsJson = new JSONObject(platParamsStr);
			// platConfig is the asset JSON with packageId added, serialized once here.
			platParamsJson.put("packageId", packageId);
			platConfig = platParamsJson.toString();
			Log.d(TAG, "platParams:" + platConfig);
			// These reads throw if a key is missing. platConfig has already been assigned by then,
			// so it keeps its value.
			platParamsJson.getString("SDK_FLAG");
			platParamsJson.getString("SL_TRACKING");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	// 读取 assets 中的文件内容
	private String getJson(String fileName){
		// Lines are appended without separators, so line breaks in the asset are dropped. On
		// IOException any partial text is discarded and an empty string is returned.
		StringBuilder stringBuilder = new StringBuilder();
		AssetManager assetManager = getAssets();
		try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
		}catch(IOException e){
			e.printStackTrace();
			stringBuilder.delete(0,stringBuilder.length());
		}
		return stringBuilder.toString().trim();
	}
	public String getPlatConfig() {
		return platConfig;
	}

	public void setSdkPlatform(PlatformSDKInterface sdkPlatform)
	{
		// Installs the platform into the static proxy and calls its init at once, so this must
		// precede every lifecycle call that reaches sdkPlat.
		GameSDKProxy.onCreate(this, sdkPlatform);
		BririrexActivity.glThreadRunableList = new ArrayList<Runnable>();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests 5/6/5 bits of red, green and blue, no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		hideBottomUIMenu();
		GameSDKProxy.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideBottomUIMenu();
		GameSDKProxy.onResume(this);
		if (!BririrexActivity.isActive)
			BririrexActivity.isActive = true;

		// Queued script calls run before isFourcous turns true, under the same lock that
		// GameSDKProxy.addRunable takes, so no call is queued after the list is drained.
		synchronized (glThreadRunableList) {
			for (Runnable runnable : glThreadRunableList) {
				this.runOnGLThread(runnable);
			}
			glThreadRunableList.clear();
			isFourcous = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameSDKProxy.onPause(this);
		// Cleared after the SDK has paused, so addRunable calls from now on are queued until the
		// next onResume.
		isFourcous = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		GameSDKProxy.onStop(this);
	}

	@Override
	protected void onStart() {
		// Unlike the other lifecycle methods, the SDK is notified before super runs.
		GameSDKProxy.onStart(this);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// disable is called even when the listener was never enabled because auto-rotate was off.
		myOrientoinListener.disable();
		GameSDKProxy.onDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameSDKProxy.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GameSDKProxy.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// The back key is consumed in dispatchKeyEvent before super can see it, so a hardware back
		// press reaches the SDK from there and not through this method.
		super.onBackPressed();
		GameSDKProxy.onBackPressed();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The back key is consumed on both down and up. Only the up reaches the SDK, so it sees one
		// back press per key press, and super.dispatchKeyEvent never handles the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if(event.getAction() == KeyEvent.ACTION_UP)
				GameSDKProxy.onBackPressed();

			return true;
		}
		else
			return super.dispatchKeyEvent(event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		// super is not called, so permission results go only to the SDK.
		GameSDKProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	protected void hideBottomUIMenu() {
	}

	/**
	 * Keeps the last orientation bucket and reports a change to GameSDKProxy only for landscape
	 * (code 3) and reverse landscape (code 4). The portrait buckets update the state without a
	 * call. Readings of exactly 45, 135, 225 or 315, and -1 for an unknown angle, match no branch
	 * and are ignored.
	 */
	class MyOrientoinListener extends OrientationEventListener {
		private int screenOrientation;

		public MyOrientoinListener(Context context) {
			super(context);
			// Seeding from the current configuration keeps the first reading in the same
			// orientation from firing a change.
			int oir = getResources().getConfiguration().orientation;
			// Configuration's orientation, in the ActivityInfo values compared below.
			screenOrientation = oir == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		public MyOrientoinListener(Context context, int rate) {
			super(context, rate);
			int oir = getResources().getConfiguration().orientation;
			// Configuration's orientation, in the ActivityInfo values compared below.
			screenOrientation = oir == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// 只检测是否有四个角度的改变
			if (orientation >= 0 && orientation < 45 || orientation > 315) {
				if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientation != 9){
					screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}

			} else if (orientation > 225 && orientation < 315) {
				// For example, a reading of 270 while in portrait calls changeOrientation(3) once.
				// A following 260 finds LANDSCAPE already set and sends nothing.
				if(screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					GameSDKProxy.changeOrientation(3);
					screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}

			} else if (orientation > 45 && orientation < 135) {
				if(screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					GameSDKProxy.changeOrientation(4);
					screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}

			} else if (orientation > 135 && orientation < 225) {
				if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				}
			}

		}

	}
}
