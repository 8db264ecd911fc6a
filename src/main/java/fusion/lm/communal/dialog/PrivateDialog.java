/*
 * Shows one shared user-agreement and privacy dialog. Its text holds clickable link regions, and
 * the user must tick a checkbox before confirming. Chained setters configure the title, button
 * labels and listener on the single instance, and create or showConnectDialog builds the view from
 * layout, id and colour resources found by name in the host package. Cancel, confirm and the two
 * kinds of link each end in a different listener callback. After a cancel, new show calls within
 * 500 ms are ignored. Settings persist on the instance between showings.
 */
package fusion.lm.communal.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

public class PrivateDialog {
    /**
     * Lazily created by getInstace; every caller shares this object, its texts and its listener.
     */
    private static PrivateDialog instace = null;
    private long clickTiem = 0;
    private Dialog tipDialog;
    private Context mContext;
    private OnTipItemClickListener listener;
    private String title = "用户协议和隐私政策";
    private String message;
    private String cancle;
    /**
     * Rebound to the new layout's checkbox on each show; the confirm handler reads its checked
     * state.
     */
    private CheckBox acceptAgreement;
    private String sure;

    private TextView agreement;
    private TextView privacyPolicy;

    public interface OnTipItemClickListener {
        void cancleClick();

        void sureClick();

        void userClick();

        void termsClick();

    }


    public static PrivateDialog getInstace() {
        if (instace == null) {
            synchronized (PrivateDialog.class) {
                if (instace == null) {
                    instace = new PrivateDialog();
                }
            }
        }
        return instace;
    }

    public void showConnectDialog(Context context) {
        dismiss();
        // mContext is kept so acceptAgreementValidation can show its toast, which means that
        // method depends on a prior show.
        mContext = context;
        // 防止取消后短时间内再次弹出
        if (SystemClock.elapsedRealtime() - clickTiem < 500) {
            // A cancel at 10,000 ms blocks calls until 10,500 ms; calls in that window return with
            // no dialog, after closing any dialog already open.
            return;
        }

        tipDialog = new AlertDialog.Builder(context).create();
        tipDialog.setCanceledOnTouchOutside(false);
        // getIdentifier returns 0 for a name the host package does not define, so this layout and
        // every id below must exist in the host app.
        View loginView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("fusion_lmsdk_activity_private_dialog", "layout", context.getPackageName()), null, false);
        TextView dialog_title = loginView.findViewById(context.getResources().getIdentifier("tv_sava_dialog_title", "id", context.getPackageName()));
        TextView dialog_message = loginView.findViewById(context.getResources().getIdentifier("tv_sava_dialog_message", "id", context.getPackageName()));
        TextView dialog_message2 = loginView.findViewById(context.getResources().getIdentifier("tv_sava_dialog_message2", "id", context.getPackageName()));
        TextView dialog_message3 = loginView.findViewById(context.getResources().getIdentifier("tv_sava_dialog_message3", "id", context.getPackageName()));
        TextView dialog_cancel = loginView.findViewById(context.getResources().getIdentifier("tv_sava_dialog_cancel", "id", context.getPackageName()));
        TextView dialog_confirm = loginView.findViewById(context.getResources().getIdentifier("tv_sava_dialog_confirg", "id", context.getPackageName()));
        acceptAgreement = loginView.findViewById(context.getResources().getIdentifier("pb_login_acceptAgreement", "id", context.getPackageName()));

        // 协议文字中的可点击区域：1 为用户协议，2 为隐私政策
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(dialog_message.getText().toString());
        // Spans lie over the layout's own text, not over the message field. Offsets are UTF-16
        // indexes, so dialog_message must hold at least 38 chars, or setSpan throws
        // IndexOutOfBoundsException. Chars 22–30 get span 1 and chars 32–37 get span 2; char 31
        // stays plain.
        stringBuilder.setSpan(new CliclSpan(context,1), 22, 31, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new CliclSpan(context,2), 32, 38, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder stringBuilder2 = new SpannableStringBuilder(dialog_message3.getText().toString());
        // Same pattern on the third paragraph: chars 10–18 get span 1 and chars 20–25 get span 2,
        // so this text needs at least 26 chars.
        stringBuilder2.setSpan(new CliclSpan(context,1), 10, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder2.setSpan(new CliclSpan(context,2), 20, 26, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        dialog_message.setText(stringBuilder);
        // LinkMovementMethod is what delivers touches on the text to each ClickableSpan's onClick.
        dialog_message.setMovementMethod(LinkMovementMethod.getInstance());
        dialog_message3.setText(stringBuilder2);
        dialog_message3.setMovementMethod(LinkMovementMethod.getInstance());
        if (!title.isEmpty()) {
            dialog_title.setText(title);
        }
        message.isEmpty();
        if (!cancle.isEmpty()) {
            dialog_cancel.setText(cancle);
        }
        if (!sure.isEmpty()) {
            dialog_confirm.setText(sure);
        }

        // Cancel records the click time for the 500 ms suppression, closes the dialog and then
        // calls cancleClick if a listener is set.
        loginView.findViewById(context.getResources().getIdentifier("tv_sava_dialog_cancel", "id", context.getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTiem = SystemClock.elapsedRealtime();
                tipDialog.dismiss();
                if (listener != null) {
                    listener.cancleClick();
                }

            }
        });
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the box is unticked, a toast appears, the dialog stays open and sureClick is
                // not called.
                final boolean isAccepted = acceptAgreement.isChecked();
                if(!acceptAgreementValidation(isAccepted)){
                    return;
                }
                tipDialog.dismiss();
                if (listener != null) {
                    listener.sureClick();
                }
            }
        });

        // Only the search key is consumed. Back is blocked by setCancelable(false).
        tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 截获搜索事件
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // show() runs before setContentView because AlertDialog builds its own content when first
        // shown; setting loginView afterwards replaces it.
        tipDialog.show();
        tipDialog.setCancelable(false);
        tipDialog.getWindow().setContentView(loginView);
        WindowManager m = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        //获取对话框当前的参数值

        android.view.WindowManager.LayoutParams p = tipDialog.getWindow().getAttributes();
        // Example: on a 1080 px wide display the dialog becomes (int)(1080 * 0.8) = 864 px wide.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        tipDialog.getWindow().setAttributes(p);
    }

    /**
     * Returns true only for a ticked box; otherwise it shows a toast through the mContext saved by
     * the last show and returns false.
     */
    private boolean acceptAgreementValidation(final boolean isAccepted) {
        if (!isAccepted) {
            Toast.makeText(mContext, "请勾选<网络服务协议与隐私协议>", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    class CliclSpan extends ClickableSpan {

        Context mContext;
        Integer mNum;
        public CliclSpan() {

        }

        /**
         * num picks the callback in onClick; the no-argument constructor leaves both fields null.
         */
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
                // mNum is unboxed here: 1 calls userClick, and 2 or any other value calls
                // termsClick. Without a listener a click does nothing.
                if (mNum == 1) {
                    listener.userClick();
                } else {
                    listener.termsClick();
                }
            }
        }

        //更新
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void updateDrawState(TextPaint ds) {
            // The link colour comes from the host's tealColor200 colour resource, looked up by
            // name, and the underline is turned off.
            ds.setColor(ContextCompat.getColor(mContext,mContext.getResources().getIdentifier("tealColor200", "color", mContext.getPackageName())));
            ds.setUnderlineText(false);
        }


    }

    /**
     * Dismisses only a visible dialog, then clears the reference so later calls do nothing.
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
     * Each setter stores its value on the shared instance and returns it for chaining; values
     * apply at the next show.
     */
    public PrivateDialog setOnTipItemClickListener(OnTipItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public PrivateDialog title(String title) {
        this.title = title;
        return this;
    }

    public PrivateDialog message(String message) {
        this.message = message;
        return this;
    }

    public PrivateDialog sure(String sure) {
        this.sure = sure;
        return this;
    }

    public PrivateDialog cancle(String cancle) {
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
