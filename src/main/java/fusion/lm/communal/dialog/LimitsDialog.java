/*
 * Shows one shared permission-request dialog. Chained setters set its title, message and button
 * labels, and create or showConnectDialog then builds and displays it. The layout, its text views
 * and their ids are looked up by name in the host app's package at runtime. Cancel closes the
 * dialog and starts a 500 ms window in which new show calls are ignored; confirm closes it and
 * notifies the listener. The instance is shared, so text and listener set earlier carry into later
 * showings until they are overwritten.
 */
package fusion.lm.communal.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class LimitsDialog {
    /**
     * Lazily created by getInstace; every caller gets this same object and its current settings.
     */
    private static LimitsDialog instace = null;
    /**
     * Elapsed-realtime milliseconds of the last cancel click; confirm never updates it.
     */
    private long clickTiem = 0;
    private Dialog tipDialog;
    private Context mContext;
    private OnTipItemClickListener listener;
    private String title = "权限申请";
    private String message;
    private String cancle;
    private String sure;
    public interface OnTipItemClickListener {

        void sureClick();

    }


    public static LimitsDialog getInstace() {
        if (instace == null) {
            synchronized (LimitsDialog.class) {
                if (instace == null) {
                    instace = new LimitsDialog();
                }
            }
        }
        return instace;
    }

    public void showConnectDialog(Context context) {
        // Any open dialog is closed before the suppression check, so a call that is suppressed
        // still removes the previous dialog.
        dismiss();
        mContext = context;
        // 防止取消后短时间内再次弹出
        if (SystemClock.elapsedRealtime() - clickTiem < 500) {
            // Example: a cancel at 10,000 ms and a call at 10,300 ms give 300 < 500, so the method
            // returns here and nothing is shown; a call at 10,600 ms shows the dialog.
            return;
        }

        tipDialog = new AlertDialog.Builder(context).create();
        tipDialog.setCanceledOnTouchOutside(false);
        // getIdentifier resolves each name against the host package and returns 0 when the name is
        // absent, so the host app must ship this layout and these four ids.
        View loginView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("fusion_lmsdk_activity_limit_dialog", "layout", context.getPackageName()), null, false);
        TextView dialog_title = loginView.findViewById(context.getResources().getIdentifier("tv_sava_dialog_title", "id", context.getPackageName()));
        TextView dialog_message = loginView.findViewById(context.getResources().getIdentifier("tv_sava_dialog_message", "id", context.getPackageName()));
        TextView dialog_cancel = loginView.findViewById(context.getResources().getIdentifier("tv_sava_dialog_cancel", "id", context.getPackageName()));
        TextView dialog_confirm = loginView.findViewById(context.getResources().getIdentifier("tv_sava_dialog_confirg", "id", context.getPackageName()));
        // message, cancle and sure have no default and must be set first, or isEmpty throws
        // NullPointerException. An empty string keeps the layout's own text.
        if (!title.isEmpty()) {
            dialog_title.setText(title);
        }
        if (!message.isEmpty()) {
            dialog_message.setText(message);
        }
        if (!cancle.isEmpty()) {
            dialog_cancel.setText(cancle);
        }
        if (!sure.isEmpty()) {
            dialog_confirm.setText(sure);
        }

        // This is the same view as dialog_cancel; recording the click time here is what starts the
        // 500 ms suppression.
        loginView.findViewById(context.getResources().getIdentifier("tv_sava_dialog_cancel", "id", context.getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTiem = SystemClock.elapsedRealtime();
                tipDialog.dismiss();
            }
        });
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                if (listener != null) {
                    listener.sureClick();
                }
            }
        });

        // Only the search key is consumed. Back is blocked by setCancelable(false) instead.
        tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 截获搜索事件
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // show() comes before setContentView because AlertDialog builds its own content when first
        // shown; setting the view afterwards replaces that content with loginView.
        tipDialog.show();
        tipDialog.setCancelable(false);
        tipDialog.getWindow().setContentView(loginView);
        WindowManager m = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        //获取对话框当前的参数值

        android.view.WindowManager.LayoutParams p = tipDialog.getWindow().getAttributes();
        // Example: a 1080 px wide display gives (int)(1080 * 0.8) = 864 px; the height keeps the
        // window's current value.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        tipDialog.getWindow().setAttributes(p);
    }

    class CliclSpan extends ClickableSpan {

        Context mContext;
        Integer mNum;

        public CliclSpan() {

        }

        public CliclSpan(Context context, Integer num) {

            mContext = context;
            mNum = num;
        }


        /**
         * 重写方法，来实现，点击后的事件
         */
        @Override
        public void onClick(View widget) {
            if (listener != null) {
                mNum.intValue();
            }

        }

        //更新
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(mContext.getResources().getIdentifier("tealColor200", "color", mContext.getPackageName())));
            ds.setUnderlineText(false);
        }


    }

    /**
     * Can be called repeatedly: it dismisses the dialog only while it is visible, then drops the
     * reference, so later calls do nothing.
     */
    public void dismiss() {
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
    }

    /**
     * Each setter stores its value on the shared instance and returns it for chaining; nothing
     * takes effect until the next show.
     */
    public LimitsDialog setOnTipItemClickListener(OnTipItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public LimitsDialog title(String title) {
        this.title = title;
        return this;
    }

    public LimitsDialog message(String message) {
        this.message = message;
        return this;
    }

    public LimitsDialog sure(String sure) {
        this.sure = sure;
        return this;
    }

    public LimitsDialog cancle(String cancle) {
        this.cancle = cancle;
        return this;
    }


    /**
     * Same as showConnectDialog; meant to end a setter chain.
     */
    public void create(Context context) {
        showConnectDialog(context);
    }
}
