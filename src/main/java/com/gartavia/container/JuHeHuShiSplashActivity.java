/*
 * Shows a full-screen splash image for about two seconds, then starts the activity whose class
 * name is set in this activity's manifest meta-data, and finishes. onCreate loads the image and
 * reads the target name and the launch payload. It then starts a thread that sleeps and posts
 * message 0 to mHandler, which does the launch on the main thread. The payload is the incoming
 * intent's data string, or its "data" extra when that string is empty, and it is passed on as the
 * "data" extra.
 */
package com.gartavia.container;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;

public class JuHeHuShiSplashActivity extends Activity {

	private AssetManager assetManager = null;
	private ImageView iv = null;
	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * messages are handled there and the launch may touch the UI.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case 0:
				// A splash the user already left starts nothing.
				if (isFinishing()) {
					break;
				}
				Log.d("kxd", "targetClassName = " + targetClassName);
				// "empty" is the default given to getMetaDataStringFromActivity, so here the
				// meta-data key was absent; the splash then only shows a toast and stays open.
				if (targetClassName.equals("empty")) {
					Toast.makeText(JuHeHuShiSplashActivity.this,
							"检查AndroidManifest中闪屏设置！",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClassName(JuHeHuShiSplashActivity.this, targetClassName);
					intent.putExtra("data", pullupInfo);
					startActivity(intent);
					finish();
				}

			default:
				break;

			}

		};
	};

	private String targetClassName;
	private String pullupInfo;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout and view are looked up by name with getIdentifier, which returns 0 for a name
		// missing from the app package.
		setContentView(getResources().getIdentifier("juhe_splash", "layout",
				getPackageName()));

		hideBottomUIMenu();

		iv = (ImageView) findViewById(getResources().getIdentifier(
				"juhe_splash_imageview", "id", getPackageName()));

		assetManager = this.getAssets();

		// Any failure while opening or decoding the asset is swallowed, and the image view keeps
		// whatever the layout gives it.
		try {

			InputStream in = assetManager
					.open("juhe_splash_image/splash.png");
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			iv.setImageBitmap(bmp);

		} catch (Exception e) {
		}

		targetClassName = getMetaDataStringFromActivity(
				"JuHeGame.MainActivity.Path", "empty");

		Intent intent = getIntent();
		pullupInfo = intent.getDataString();

		if (TextUtils.isEmpty(pullupInfo)) {
			pullupInfo = intent.getStringExtra("data");
		}

		Log.d("kxd", "pullupInfo in splash, pullupInfo = "
				+ pullupInfo);
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					// An interrupt cuts the wait short, and the message is still sent.
					Thread.currentThread().sleep(2000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}

		}).start();
	}

	private String getMetaDataStringFromActivity(String key, String defValue) {

		String data = defValue;
		PackageManager packageManager = getPackageManager();
		ComponentName componentName = getComponentName();
		Bundle bundle = getActivityMetaDataBundle(packageManager, componentName);
		// Falls back to defValue when the activity has no meta-data bundle or the bundle lacks the
		// key.
		if (bundle != null && bundle.containsKey(key)) {
			data = bundle.getString(key);
		}

		return data;
	}

	private Bundle getActivityMetaDataBundle(PackageManager packageManager,
			ComponentName componentName) {

		Bundle bundle = null;
		try {

			ActivityInfo ai = packageManager.getActivityInfo(componentName,
					PackageManager.GET_META_DATA);
			bundle = ai.metaData;

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getMetaDataBundle", e.getMessage(), e);
		}

		return bundle;
	}

	/**
	 * Only calls super, so a new intent sent to a running splash leaves pullupInfo as onCreate
	 * read it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
	}

	@SuppressLint("NewApi")
	protected void hideBottomUIMenu() {

		// 隐藏虚拟按键，并且全屏
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}
}
