/*
 * Shows a draggable overlay window over the given Activity that streams logcat output into a
 * scrolling text view, colouring error and warning lines and keeping each accepted line so it can
 * be searched later. show() attaches the view and posts WHAT_SHOW_LOG. The handler then starts one
 * background thread that runs logcat and posts each output line back as WHAT_NEXT_LOG, where it is
 * filtered by mSearchTag and searchContent, stored in mContentList and appended. closeTask()
 * clears isRuning and destroys the logcat process to end that thread, and the close button calls
 * it before hide(). Dragging moves the window, and releasing it snaps it to the left or right
 * edge.
 */
package cn.lm.sdk.ui.floatView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lm.sdk.util.FileIOUtils;
import cn.lm.sdk.util.Logger;
import cn.lm.sdk.util.ResourceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FloatLogView implements View.OnTouchListener, View.OnClickListener {
	/**
	 * Reset on each ACTION_DOWN and set once a drag passes the touch slop; after that, later moves
	 * skip the slop check.
	 */
	private boolean isMoved = false;  // 移动或者点击的标志
	private float xInView;
	private float yInView;  //触控点相对于view本身的坐标(x,y)
	private float xDownRaw;
	private float yDownRaw;  //按下时触控点相对于屏幕的坐标(x,y)
	private float rawX;
	private float rawY;  //移动时触控点的坐标(x,y)

	private WindowManager wm;
	private WindowManager.LayoutParams wlp;
	private int screenWidth;
	private int screenHeight;
	private View floatView;
	private int mTouchSlop;

	private Activity mContext;

	/**
	 * Holds at most one overlay; getInstance() replaces it when a different Activity asks for one.
	 */
	private static FloatLogView instance;

	private TextView mLogTv;
	private ImageView mCloseIv;
	private TextView mSaveTv;
	private ImageView mEnterIv;
	private EditText mSearchEt;

	/**
	 * Holds the lines that passed the filters in WHAT_NEXT_LOG; searchContent() filters this list
	 * rather than the text view, so lines dropped earlier by a filter cannot come back in a
	 * search.
	 */
	private List<String> mContentList;

	public FloatLogView(Activity context) {
		mContext = context;
		createWM(); // 创建WindowManager
	}

	/**
	 * Reuses the instance only for the same Activity; for another Activity it stops the old logcat
	 * thread and removes the old view before building a new instance.
	 */
	public static FloatLogView getInstance(Activity context) {
		if (instance == null) {
			instance = new FloatLogView(context);
		}
		if (instance.mContext != context) {
			instance.closeTask();
			instance.hide();
			instance = new FloatLogView(context);
		}
		return instance;
	}

	@SuppressLint("NewApi")
	private void createWM() {
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		final DisplayMetrics metrics = new DisplayMetrics(); // 获取屏幕的大小
		wm.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop(); // 获取系统中判断移动距离的最小值，
		// 作为是否移动浮动窗口的判断

		wlp = new WindowManager.LayoutParams(); // 初始化窗口管理器参数
		wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wlp.format = PixelFormat.RGBA_8888;
		wlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// 不加WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL标志，触屏会区域无效，具体请看源码介绍。
		wlp.gravity = Gravity.LEFT | Gravity.TOP;
		wlp.x = 0;
		// The window starts at the left edge, half way down the screen.
		wlp.y = screenHeight / 2;
		wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// The view is inflated and added only while the Activity is not finishing; otherwise
		// floatView stays null and show() does nothing.
		if (mContext != null && !mContext.isFinishing()) {
			initView(); // 初始化一个float_view
		}
	}

	void initView() {
		// 获取浮动窗口视图所在布局
		floatView = LayoutInflater.from(mContext).inflate(
				ResourceUtil.getLayoutId(mContext, "lmsdk_float_view"), null);
		mLogTv = (TextView) floatView.findViewById(ResourceUtil.getId(mContext, "pb_float_log_tv"));
		mCloseIv = (ImageView) floatView.findViewById(ResourceUtil.getId(mContext, "pb_flaot_log_close_iv"));
		mSaveTv = (TextView) floatView.findViewById(ResourceUtil.getId(mContext, "pb_float_log_save_tv"));
		mEnterIv = (ImageView) floatView.findViewById(ResourceUtil.getId(mContext, "pb_search_enter_iv"));
		mSearchEt = (EditText) floatView.findViewById(ResourceUtil.getId(mContext, "pb_search_content_et"));
		mCloseIv.setOnClickListener(this);
		mSaveTv.setOnClickListener(this);
		mEnterIv.setOnClickListener(this);

		mLogTv.setMovementMethod(ScrollingMovementMethod.getInstance());

		floatView.setOnTouchListener(this);
		mContentList = new ArrayList<String>();

		try {
			// Adding here means constructing the instance already attaches the view, which is why
			// show() checks getParent() and updates the layout instead of adding twice.
			wm.addView(floatView, wlp); // 浮动窗口加入WindowManager中
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the layout if the view is already attached, otherwise attaches it. Every call that
	 * reaches the send posts WHAT_SHOW_LOG, which starts the reader thread unless one is running.
	 */
	public void show() {
		try {
			if (floatView != null) {
				if (floatView.getParent() != null) {
					wm.updateViewLayout(floatView, wlp);
				} else {
					wm.addView(floatView, wlp);
				}
				mTimerHandler.sendEmptyMessage(WHAT_SHOW_LOG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void hide() {
		if (floatView != null && floatView.getParent() != null) {
			if (wm != null) {
				wm.removeViewImmediate(floatView);
			}
		}
	}

	public void destroy() {
		if (mTimerHandler != null) {
			mTimerHandler = null;
		}
	}

	/**
	 * Picks the style from a standalone E or W between spaces in the line: error lines are red,
	 * warning lines amber, and all others plain, each entry preceded by a blank line.
	 */
	private void append(String msg) {
		if (msg.contains(" E ")) {
			mLogTv.append("\n\n");
			showError(msg);
		} else if (msg.contains(" W ")) {
			mLogTv.append("\n\n");
			showWarning(msg);
		} else {
			mLogTv.append("\n\n" + msg);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xInView = event.getX();  // 获取相对view组件本身的坐标
				yInView = event.getY();
				rawX = event.getRawX(); // 获取相对手机屏幕左上角的坐标
				// Every raw y in this method has the visible-frame top from getStatusBarHeight()
				// subtracted, so the down point, the slop check and the drag position all use the
				// same origin.
				rawY = event.getRawY() - getStatusBarHeight();
				xDownRaw = event.getRawX();
				yDownRaw = event.getRawY() - getStatusBarHeight();
				isMoved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isMoved) { // 点击状态
					if (!isClick(xDownRaw - event.getRawX(), yDownRaw - (event.getRawY() - getStatusBarHeight()))) {
						isMoved = true; // 移动状态
					}
				}
				rawX = event.getRawX(); // 重新获取相对手机屏幕左上角的坐标
				rawY = event.getRawY() - getStatusBarHeight();
				// 更新浮动窗口位置参数
				wlp.x = (int) (rawX - xInView);
				wlp.y = (int) (rawY - yInView);
				wm.updateViewLayout(floatView, wlp);  // 刷新显示

				break;
			case MotionEvent.ACTION_UP:
				// Snaps on release: on a 1080px wide screen an x of 600 becomes 1080 and an x of
				// 400 becomes 0.
				if (wlp.x >= (screenWidth / 2)) {
					wlp.x = screenWidth;
				} else if (wlp.x < (screenWidth / 2)) {
					wlp.x = 0;
				}
				wm.updateViewLayout(floatView, wlp);
				break;
			default:
				break;
		}

		// Returns false, so the event is not marked consumed and the view's own touch handling
		// still runs.
		return false;
	}

	/**
	 * Both offsets must stay within the system touch slop: with a slop of 8, offsets (5, -3) count
	 * as a click and (9, 0) as a move.
	 */
	private boolean isClick(float xMoved, float yMoved) {  // 判断是否是点击的函数，true为点击，false为移动
		if (Math.abs(xMoved) > mTouchSlop) {
			return false;
		}
		if (Math.abs(yMoved) > mTouchSlop) {
			return false;
		}
		return true;
	}

	private int getStatusBarHeight() {        // 获取手机状态栏高度
		View rootView = floatView.getRootView();  // 获取根视图
		Rect rect = new Rect();         //创建矩形对象
		rootView.getWindowVisibleDisplayFrame(rect);  // 把根视图的显示范围放入矩形对象
		// The top of the visible display frame is what this returns as the status bar height.
		return rect.top;  //返回状态栏高度
	}


	private int dip2Px(Context context, float dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	//---------------------------------------------
	private final int WHAT_SHOW_LOG = 100;
	private final int WHAT_NEXT_LOG = 101;

	private void showWarning(String text) {
		showLine(text, "#ba8a27");
	}

	private void showError(String text) {
		showLine(text, "red");
	}

	/**
	 * Splits where the first "http://" or "https://" starts. Everything from there on becomes a
	 * link, and the part before it is coloured.
	 */
	private void showLine(String text, String color) {
		if (text.contains("http://") || text.contains("https://")) {
			int http = text.indexOf("http://"), https = text.indexOf("https://");
			// Takes the earlier of the two positions, treating -1 as absent: http at 40 and https
			// at 12 gives 12.
			int start = http < 0 ? https : (https < 0 ? http : Math.min(http, https));
			String url = text.substring(start);
			mLogTv.append(Html.fromHtml("<font color='" + color + "'>" + text.substring(0, start) + "</font>"));
			mLogTv.append(Html.fromHtml("<a href='" + url + "'>" + url + "</a>"));

		} else {
			mLogTv.append(Html.fromHtml("<font color='" + color + "'>" + text + "</font>"));
		}
	}

	/**
	 * Clears the view and replays only stored lines that contain content; an empty string matches
	 * every line, so an empty search box shows the whole history. The value is also kept in
	 * searchContent, so new lines arriving later must contain it too.
	 */
	private void searchContent(String content) {
		searchContent = content;
		mLogTv.setText("--------------search info------------\n");
		for (String text : mContentList) {
			if (text.contains(content)) {
				append(text);
			}
		}
	}

	/**
	 * When this is non-empty, an incoming line must contain it, as well as searchContent when that
	 * is set, to be kept.
	 */
	public String mSearchTag = "";
	private String searchContent = "";

	private long currClickTime = 0;

	/**
	 * Read by the logcat thread between runs; volatile so that a closeTask() call from another
	 * thread is seen.
	 */
	private volatile boolean isRuning = true;

	private Thread mLogThread;

	private volatile Process mLogcatProcess;

	/**
	 * Runs logcat with the listed tags at their default level, while '*:S' silences every other
	 * tag.
	 */
	private String mCommand = "logcat qinaxi_sdk naf_sdk TeaLog DAQIAN_plugin naf_http bqi_sdk pb_sdk fusion_sdk motitor_sdk *:S";

	/**
	 * Bound to the looper of the thread that builds this object, so WHAT_NEXT_LOG lines are
	 * appended to the TextView on that thread.
	 */
	private Handler mTimerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case WHAT_SHOW_LOG: {
					// Only one reader thread runs at a time; show() calls made while it is alive
					// change nothing.
					if (mLogThread != null && mLogThread.isAlive()) {
						break;
					}
					// Must be reset before starting, because closeTask() leaves it false.
					isRuning = true;
					mLogThread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// Restarts logcat each time its output ends, until closeTask()
								// clears the flag. closeTask() also ends the running logcat, so
								// the read in progress returns.
								while (isRuning) {
									// Kept in the field so that closeTask() can destroy the
									// process from another thread.
									Process logcatProcess = mLogcatProcess = Runtime.getRuntime().exec(mCommand);
									BufferedReader reader = new BufferedReader(
											new InputStreamReader(logcatProcess.getInputStream()));
									String line = null;
									while ((line = reader.readLine()) != null) {
										Message message = mTimerHandler.obtainMessage();
										message.what = WHAT_NEXT_LOG;
										message.obj = line;
										mTimerHandler.sendMessage(message);
									}
									reader.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					mLogThread.start();
				}
				break;
				case WHAT_NEXT_LOG: {
					// A line is kept only if it contains mSearchTag when that is set and
					// searchContent when that is set; kept lines go both to mContentList and to
					// the view.
					String line = (String) msg.obj;
					if (!TextUtils.isEmpty(mSearchTag)) {
						if (line.contains(mSearchTag)) {
							if (!TextUtils.isEmpty(searchContent)) {
								if (line.contains(searchContent)) {
									mContentList.add(line);
									append(line);
								}
							} else {
								mContentList.add(line);
								append(line);
							}
						}
					} else {
						if (!TextUtils.isEmpty(searchContent)) {
							if (line.contains(searchContent)) {
								mContentList.add(line);
								append(line);
							}
						} else {
							mContentList.add(line);
							append(line);
						}
					}
				}
				break;
				default:
					break;
			}

		}
	};

	public void closeTask() {
		isRuning = false;
		if (mLogcatProcess != null) {
			mLogcatProcess.destroy();
		}
	}


	/**
	 * Scrolls so the last line sits at the bottom: 50 lines of 20px in a 400px view give an offset
	 * of 1000, so it scrolls to 600; when the text fits, nothing scrolls.
	 */
	void refreshLogView() {
		int offset = mLogTv.getLineCount() * mLogTv.getLineHeight();
		if (offset > mLogTv.getHeight()) {
			mLogTv.scrollTo(0, offset - mLogTv.getHeight());
		}
	}

	@Override
	public void onClick(View view) {
		if (mCloseIv == view) {
			closeTask();
			hide();
		} else if (mSaveTv == view) {
			long time = System.currentTimeMillis();
			// A tap within 10 seconds of the previous tap is ignored and also restarts the wait;
			// since currClickTime starts at 0, the first tap saves.
			if (time - currClickTime < 10000) {
				currClickTime = time;
				return;
			}
			currClickTime = time;
			//保存日志

			try {
				// Writes the text currently shown, which is the search result if a search ran, to
				// files/log/ under the app's directory on external storage, in a new file named by
				// the current time in milliseconds.
				String Path = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
						+ "data" + File.separator + mContext.getPackageName()
						+ File.separator + "files" + File.separator + "log/";
				boolean isSuccess = FileIOUtils.writeFileFromString(Path + System.currentTimeMillis() + "_log.txt", mLogTv.getText().toString());
				if (isSuccess) {
					Toast.makeText(mContext, "保存日志成功", Toast.LENGTH_LONG).show();
				}
				Logger.d("save log is:" + isSuccess);
			} catch (Exception e) {
				Logger.d("save log err:" + e.getMessage());
			}
		} else if (mEnterIv == view) {
			String content = mSearchEt.getText().toString().trim();
			searchContent(content);
		}
	}


}
