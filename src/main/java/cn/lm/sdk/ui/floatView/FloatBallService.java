/*
 * Keeps one ball view attached to one Activity and tracks its shared state: the Activity, the
 * view, whether it is small, the side, the top offset and the two dot flags. displayFull and
 * displaySmall both call attach, which reuses or rebuilds the view on the current Activity's
 * decor. Then layoutBall sets its position and calls setLogo. displayFull posts foldTask on the
 * main-thread handler to shrink the ball later. A touch, opening the account centre, disappear or
 * displaySmall cancels that pending fold. A finished drag stores the new side and top offset, and
 * then calls displayFull again.
 */
package cn.lm.sdk.ui.floatView;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.entry.LongMaoinitInfo;
import cn.lm.sdk.ui.ActicitySide;
import cn.lm.sdk.util.GetResouesId;
import cn.lm.sdk.util.Logger;
import cn.lm.sdk.util.ResourceUtil;

import java.io.File;

/**
 * 悬浮球服务，由 FlyingBall 绑定后调用。悬浮球是加在当前 Activity 的 DecorView 上的一个视图，
 * 不需要悬浮窗权限；它随 Activity 一起显示，换到别的 Activity 时重新加到那个 Activity 上。
 * 全尺寸显示 3 秒无操作后收到屏幕边缘（小尺寸，一半在屏幕外）；可拖动，松手后靠向较近的一边；
 * 点击打开个人中心 ActicitySide。
 */
public class FloatBallService extends Service {
    private static final String TAG = "FloatBallService";
    /** 全尺寸显示后多久收起为小球 */
    private static final long FOLD_DELAY = 3000;

    private final IBinder binder = new FlyingBallServiceBinder();
    /**
     * Main-looper handler, so foldTask touches views on the UI thread, and removeCallbacks can
     * cancel a fold that has not run yet.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** 悬浮球所在（或将要显示在）的 Activity */
    private Activity mActivity;
    /** 当前加到 DecorView 上的悬浮球视图，未显示时为 null */
    private View ballView;
    private ImageView logoView;
    private View leftDot;
    private View rightDot;

    /**
     * Chooses which size and position layoutBall applies; each display method sets it before
     * calling layoutBall.
     */
    private boolean small;
    /**
     * Replaced from the init info the first time the ball is laid out, and after each drag.
     */
    private boolean onLeft = true;
    /**
     * A value of -1 means the ball has never been placed. The first layoutBall then takes the
     * start from the init info, and after that the value carries over to later Activities.
     */
    private int ballY = -1;
    /**
     * The dot flags are kept apart from the views, so a ball rebuilt by attach gets the same dots
     * back through showDots.
     */
    private boolean leftDotFlag;
    private boolean rightDotFlag;

    private final Runnable foldTask = new Runnable() {
        @Override
        public void run() {
            displaySmall();
        }
    };

    /**
     * A binder for the same process that returns the service object itself, so callers invoke its
     * methods directly.
     */
    public class FlyingBallServiceBinder extends Binder {
        public FloatBallService getService() {
            return FloatBallService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removes the view and drops the Activity, so neither stays on screen or referenced after
        // the service is gone.
        destroy();
        super.onDestroy();
    }

    /**
     * 记下悬浮球要显示在的 Activity，此时不显示
     */
    public void init(Activity activity) {
        // Only stores the Activity. displaySmall can then attach to it later; before this, or
        // after destroy, displaySmall does nothing.
        mActivity = activity;
    }

    /**
     * 在 activity 上显示全尺寸悬浮球，3 秒后收起
     */
    public void displayFull(Activity activity) {
        // A null or finishing Activity is ignored, and the previously stored one is left as it
        // was.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mActivity = activity;
        attach();
        small = false;
        layoutBall();
        // The fold is posted after attach, because attach may call disappear, which cancels
        // pending folds. Each call pushes the fold to three seconds after the latest call.
        handler.removeCallbacks(foldTask);
        handler.postDelayed(foldTask, FOLD_DELAY);
    }

    /**
     * 显示收在屏幕边缘的小尺寸悬浮球
     */
    public void displaySmall() {
        handler.removeCallbacks(foldTask);
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Unlike hidePopupWindow, this reattaches the ball even after disappear, as long as an
        // Activity is still stored.
        attach();
        small = true;
        layoutBall();
    }

    /**
     * 从 Activity 上移除悬浮球
     */
    public void disappear() {
        handler.removeCallbacks(foldTask);
        // Calling this twice is harmless. Clearing every view reference makes isDisappear report
        // true and makes the next attach inflate a new view.
        if (ballView != null) {
            ViewGroup parent = (ViewGroup) ballView.getParent();
            if (parent != null) {
                parent.removeView(ballView);
            }
            ballView = null;
            logoView = null;
            leftDot = null;
            rightDot = null;
        }
    }

    /**
     * 移除悬浮球并丢掉对 Activity 的引用
     */
    public void destroy() {
        disappear();
        mActivity = null;
    }

    /**
     * Also true before the ball has been shown for the first time.
     */
    public boolean isDisappear() {
        return ballView == null;
    }

    /**
     * 收起弹出的全尺寸悬浮球
     */
    public void hidePopupWindow() {
        // Does nothing when there is no ball or it is already small, so it never brings back a
        // ball that was removed.
        if (ballView != null && !small) {
            displaySmall();
        }
    }

    /**
     * 显示小红点
     *
     * @param leftFlag  左侧红点
     * @param rightFlag 右侧红点
     */
    public void displayRedDot(boolean leftFlag, boolean rightFlag) {
        // The flags are stored even when no ball is shown, and take effect at the next attach.
        leftDotFlag = leftFlag;
        rightDotFlag = rightFlag;
        showDots();
    }

    public void hideRedDot() {
        displayRedDot(false, false);
    }

    /**
     * 把悬浮球视图加到 mActivity 的 DecorView 上；已在其上则不动，在别的 Activity 上则先移走。
     */
    private void attach() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        // The ball is already on this Activity, so it keeps its view and current position.
        if (ballView != null && ballView.getParent() == decor) {
            return;
        }
        // Removes the view from the previous Activity's decor first, so only one ball exists at a
        // time.
        disappear();
        // The decor is given only as a parent for resolving layout attributes and is not attached
        // yet. The view is added below with explicit parameters.
        ballView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(this, "lmsdk_float_ball"), decor, false);
        logoView = (ImageView) ballView.findViewById(ResourceUtil.getId(this, "lmsdk_ball_logo"));
        leftDot = ballView.findViewById(ResourceUtil.getId(this, "lmsdk_ball_dot_left"));
        rightDot = ballView.findViewById(ResourceUtil.getId(this, "lmsdk_ball_dot_right"));
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountCenter();
            }
        });
        // On the down event this listener returns false, so the view's own click handling can
        // still turn a tap into a click.
        ballView.setOnTouchListener(new DragListener());
        // With top-left gravity, leftMargin and topMargin are pixel offsets from the decor's
        // corner, which layoutBall and the drag handler depend on. A negative leftMargin pushes
        // the ball partly off screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        decor.addView(ballView, params);
        showDots();
    }

    private void openAccountCenter() {
        Logger.d(TAG, "open account center");
        // Stops the pending fold, so the ball stays full size while the account centre opens.
        handler.removeCallbacks(foldTask);
        mActivity.startActivity(new Intent(mActivity, ActicitySide.class));
    }

    /**
     * 按当前尺寸和靠边位置放置悬浮球并换上对应图标
     */
    private void layoutBall() {
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int size = ballSize();
        // Runs only for the first placement. For example, an x of 900 on a 1080-pixel-wide screen
        // is not below 540, so the ball starts on the right.
        if (ballY < 0) {
            // the start that the game gave at init
            LongMaoinitInfo initInfo = ApiClient.getInstance(this).getInitInfo();
            onLeft = initInfo.getxLocation() < dm.widthPixels / 2;
            ballY = initInfo.getyLocation();
        }
        // Keeps the ball fully on screen vertically. For example, with a height of 1920 and a size
        // of 120, a y of 2000 becomes 1800 and a y of -5 becomes 0.
        ballY = Math.max(0, Math.min(ballY, dm.heightPixels - size));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ballView.getLayoutParams();
        if (small) {
            // Half the ball sits outside the screen. With a size of 120 and a width of 1080, the
            // left margin is -60 on the left side or 1020 on the right side.
            params.leftMargin = onLeft ? -size / 2 : dm.widthPixels - size / 2;
            ballView.setAlpha(0.6f);
        } else {
            // At full size the ball touches the edge: a margin of 0 on the left, or width minus
            // size on the right, which is 960 in the same example.
            params.leftMargin = onLeft ? 0 : dm.widthPixels - size;
            ballView.setAlpha(1f);
        }
        params.topMargin = ballY;
        ballView.setLayoutParams(params);
        setLogo();
    }

    private int ballSize() {
        ViewGroup.LayoutParams lp = logoView.getLayoutParams();
        // A fixed width from the layout is preferred, because getWidth is 0 until the view has
        // been measured; in that case the size is 0. The width is used as the size for both
        // directions.
        return lp != null && lp.width > 0 ? lp.width : logoView.getWidth();
    }

    /**
     * 有线上图标时用下载好的图标（全尺寸用亮色图标，小尺寸用靠边一侧的图标，没有则用暗色图标），
     * 图标文件还没下载好或没有线上图标时用内置图标。
     */
    private void setLogo() {
        FlyingBall ball = FlyingBall.getInstance();
        Bitmap bitmap = null;
        if (ball.hasOnlineLogo()) {
            if (small) {
                // A small ball uses the logo for the side it rests on and falls back to the dark
                // logo. A full ball uses only the light logo and has no second choice.
                bitmap = decode(onLeft ? ball.getLeftLogoPath() : ball.getRightLogoPath());
                if (bitmap == null) {
                    bitmap = decode(ball.getDarkLogoPath());
                }
            } else {
                bitmap = decode(ball.getLightLogoPath());
            }
        }
        if (bitmap != null) {
            logoView.setImageBitmap(bitmap);
        } else {
            // The built-in drawable is looked up by name and chosen by size whenever no downloaded
            // logo could be decoded.
            logoView.setImageResource(GetResouesId.getId(this, small ? "lmsdk_float_ball_small" : "lmsdk_float_ball_full", "drawable"));
        }
    }

    private Bitmap decode(String path) {
        // FlyingBall sets a logo's path before its download has finished
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        // decodeFile returns null for a file it cannot decode, which also leads setLogo to fall
        // back to the built-in logo.
        return BitmapFactory.decodeFile(path);
    }

    private void showDots() {
        // When no ball is attached, only the flags are kept; attach applies them later.
        if (ballView == null) {
            return;
        }
        leftDot.setVisibility(leftDotFlag ? View.VISIBLE : View.GONE);
        rightDot.setVisibility(rightDotFlag ? View.VISIBLE : View.GONE);
    }

    /**
     * 拖动悬浮球；没有拖动时交给视图自己处理，松手即为点击。
     */
    private class DragListener implements View.OnTouchListener {
        /**
         * The finger's start point and the ball's start margins, recorded on the down event; each
         * move is measured against them.
         */
        private float downX;
        private float downY;
        private int startLeft;
        private int startTop;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Cancels the fold, so the ball does not shrink while it is being touched.
                    handler.removeCallbacks(foldTask);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startLeft = params.leftMargin;
                    startTop = params.topMargin;
                    dragging = false;
                    // Returns false, so the view still gets the down event and can later turn it
                    // into a click.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    // Movement smaller than the touch slop in both directions is not yet a drag.
                    // For example, with a slop of 16 pixels, a 10-pixel wobble still leaves a tap
                    // possible.
                    if (!dragging && Math.abs(dx) < slop && Math.abs(dy) < slop) {
                        return false;
                    }
                    dragging = true;
                    // The ball follows the raw screen offset from the start point and is not
                    // clamped while moving; clamping happens in layoutBall afterwards.
                    params.leftMargin = startLeft + (int) dx;
                    params.topMargin = startTop + (int) dy;
                    v.setLayoutParams(params);
                    // Consuming the moves keeps the view from handling them itself.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!dragging) {
                        // A touch that never became a drag is left to the view, which reports the
                        // tap as a click.
                        return false;
                    }
                    // The view saw the down event but will not get this up event, so its pressed
                    // state has to be cleared here.
                    v.setPressed(false);
                    int width = mActivity.getResources().getDisplayMetrics().widthPixels;
                    // The ball's centre decides the side. For example, on a 1080-pixel-wide
                    // screen, a margin of 700 plus half of a 120 width gives 760, which is not
                    // below 540, so the ball goes to the right.
                    onLeft = params.leftMargin + v.getWidth() / 2 < width / 2;
                    ballY = params.topMargin;
                    // Snaps the ball to its edge at full size and restarts the fold timer.
                    // Returning true stops the view from treating the drag as a click.
                    displayFull(mActivity);
                    return true;
                default:
                    return false;
            }
        }
    }
}
