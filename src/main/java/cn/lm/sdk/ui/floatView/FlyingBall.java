/*
 * Keeps a process-wide singleton that caches floating-ball logo images and forwards display calls
 * to a bound FloatBallService. load() checks the init result to decide whether online logos are
 * used. For each PNG logo URL it records a cache path and starts a background download if that
 * file is not cached yet. init() binds the service through an Activity, and until
 * onServiceConnected runs every display call does nothing and isDisappear() reports true.
 * destroy() tears down the service, unbinds it and clears the singleton, so the next getInstance()
 * builds a fresh one.
 */
package cn.lm.sdk.ui.floatView;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import cn.lm.sdk.download.SmallFileDownLoader;
import cn.lm.sdk.download.ThreadManager;
import cn.lm.sdk.entry.InitResult;
import cn.lm.sdk.util.EncoderUtil;
import cn.lm.sdk.util.Logger;

import java.io.File;

public class FlyingBall {

	private static volatile FlyingBall flyingBall;

	private FloatBallService flyingBallService = null;
	private Activity mContext = null;
	private Intent intent = null;

	private String lightLogoPath = null;
	private String darkLogoPath = null;
	private String leftLogoPath = null;
	private String rightLogoPath = null;

	public String getLightLogoPath() {
		return lightLogoPath;
	}

	public String getDarkLogoPath() {
		return darkLogoPath;
	}

	public String getLeftLogoPath() {
		return leftLogoPath;
	}

	public String getRightLogoPath() {
		return rightLogoPath;
	}

	public boolean hasOnlineLogo() {
		return hasOnlineLogo;
	}

	/**
	 * Only load() sets this, and only to true, so it stays true for this instance even if a later
	 * load() has display turned off.
	 */
	private boolean hasOnlineLogo = false;

	private FlyingBall() {

	}

	/**
	 * Double-checked locking on a volatile field, so only one instance is built even when threads
	 * race.
	 */
	public static FlyingBall getInstance() {
		if (flyingBall == null) {
			synchronized (FlyingBall.class) {
				if (flyingBall == null) {
					flyingBall = new FlyingBall();
				}
			}
		}
		return flyingBall;
	}

	public void load(Activity activity, InitResult result) {
		File cacheFileSodir = new File(activity.getCacheDir(), "imgcache");
		if (!cacheFileSodir.exists()) {
			cacheFileSodir.mkdir();
		}

		// Only an isdisplay value of exactly "1" turns on online logos; any other value, including
		// null, leaves the recorded paths as they were.
		if ("1".equals(result.getIsdisplay())) {
			hasOnlineLogo = true;
			File imgFile;
			// The path is recorded before its download finishes, so the file at that path may not
			// exist yet.
			imgFile = buildFile(cacheFileSodir, result.getLight_logo());
			if (imgFile != null) {
				lightLogoPath = imgFile.getAbsolutePath();
				loadImage(activity, result.getLight_logo());
			}
			imgFile = buildFile(cacheFileSodir, result.getDark_logo());
			if (imgFile != null) {
				darkLogoPath = imgFile.getAbsolutePath();
				loadImage(activity, result.getDark_logo());
			}
			imgFile = buildFile(cacheFileSodir, result.getLeft_logo());
			if (imgFile != null) {
				leftLogoPath = imgFile.getAbsolutePath();
				loadImage(activity, result.getLeft_logo());
			}
			imgFile = buildFile(cacheFileSodir, result.getRight_logo());
			if (imgFile != null) {
				rightLogoPath = imgFile.getAbsolutePath();
				loadImage(activity, result.getRight_logo());
			}

			// The login logo is downloaded into the cache, but no path is kept for it.
			loadImage(activity, result.getLogin_logo());
		}
	}

	/**
	 * Names the file by the MD5 of the URL plus ".png", the same name loadImage() uses. It returns
	 * null for an empty URL or one not ending in "png", which leaves that path unset.
	 */
	private File buildFile(File cacheFileSodir, String logo) {
		File imgFile = null;

		if (!TextUtils.isEmpty(logo) && logo.endsWith("png")) {
			String imgName = EncoderUtil.encodeByMD5(logo);
			imgFile = new File(cacheFileSodir, imgName + ".png");
		}
		return imgFile;
	}

	private void loadImage(Activity activity, String imgUrl) {
		if (!TextUtils.isEmpty(imgUrl) && imgUrl.endsWith("png")) {
			String imgName = EncoderUtil.encodeByMD5(imgUrl);
			File cacheFileSodir = new File(activity.getCacheDir(), "imgcache");
			if (!cacheFileSodir.exists()) {
				cacheFileSodir.mkdir();
			}
			final File imgFile = new File(cacheFileSodir, imgName + ".png");
			// An existing .png means the download already completed, so nothing is fetched.
			if (imgFile.exists()) {
				return;
			}

			// Downloads into a ".tmpl" file and renames it on completion, so the .png name appears
			// only after a completed download; a leftover partial file is deleted first.
			final File tmpFile = new File(cacheFileSodir, imgName + ".tmpl");
			if (tmpFile.exists()) {
				tmpFile.delete();
			}

			SmallFileDownLoader sd = new SmallFileDownLoader(imgUrl, tmpFile.getAbsolutePath(), new SmallFileDownLoader.DownLoadListener() {
				@Override
				public void progress(int progress) {
					Logger.d("progress:" + progress);
				}

				@Override
				public void onComplete() {
					Logger.d("download onComplete:");
					tmpFile.renameTo(imgFile);
				}

				@Override
				public void onFailure() {
					tmpFile.delete();
				}

			});
			ThreadManager.getInstance().execute(sd);
		}
	}

    private ServiceConnection serviceConnection = new ServiceConnection() {
		/**
		 * 服务启动并绑定成功后调用
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Expects the binder from FloatBallService to be its FlyingBallServiceBinder; the
			// service is initialised with the Activity from the latest init().
			flyingBallService = ((FloatBallService.FlyingBallServiceBinder) service).getService();

			flyingBallService.init(mContext);
		}

		/**
		 * 服务因异外情况被销毁时调用
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			flyingBallService = null;
		}
	};

    /**
     * 全局初始值
     *
     * @param context 调用Activity
     */
    public void init(Activity context) {
		mContext = context;
		// Skips binding when a service is already connected, but mContext is still replaced, which
		// changes the Activity that destroy() unbinds through.
		if (flyingBallService == null) {
			synchronized (FlyingBall.class) {
				intent = new Intent(mContext, FloatBallService.class);
				mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * 展示全尺寸悬浮球
	 *
	 * @param activity 调用Activity
	 */
	public void displayFull(Activity activity) {
		if (flyingBallService != null) {
			flyingBallService.displayFull(activity);
		}
	}

	/**
	 * 展示小尺寸悬浮球
	 */
	public void displaySmall() {
		if (flyingBallService != null) {
			flyingBallService.displaySmall();
		}
	}

	/**
	 * 隐藏悬浮球
	 */
	public void disappear() {
		if (flyingBallService != null) {
			flyingBallService.disappear();
		}
	}

	/**
	 * 销毁悬浮球
	 */
	public void destroy() {
		if (flyingBallService != null) {
			flyingBallService.destroy();
		}
		// Runs once init() has asked for the service, connected or not. It unbinds through the
		// Activity from the last init() and drops the singleton.
		if (intent != null) {
			mContext.unbindService(serviceConnection);
			flyingBall = null;
		}
	}

	/**
	 * 判断悬浮球是否消失
	 *
	 * @return true 消失，false显示
	 */
	public boolean isDisappear() {
		if (flyingBallService != null) {
			return flyingBallService.isDisappear();
		}
		// When no service is connected, the ball counts as hidden.
		return true;
	}

	/**
	 * 隐藏popupWindow弹框
	 */
	public void hidePopupWindow() {
		if (flyingBallService != null) {
			flyingBallService.hidePopupWindow();
		}
	}

	/**
	 * 展示小红点
	 *
	 * @param leftFlag  未读信息或论坛提醒
	 * @param rightFlag 公告、账单、回复提醒
	 */
	public void displayRedDot(boolean leftFlag, boolean rightFlag) {
		if (flyingBallService != null) {
			flyingBallService.displayRedDot(leftFlag, rightFlag);
		}
	}

	/**
	 * 隐藏小红点
	 */
	public void hideRedDot() {
		if (flyingBallService != null) {
			flyingBallService.hideRedDot();
		}
	}
}
