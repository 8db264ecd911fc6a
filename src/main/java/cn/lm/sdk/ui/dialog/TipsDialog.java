/*
 * Shows a one-button tip that the user cannot close by the back key or a touch outside it. The
 * only way out is the action button, which calls the optional listener and then closes the dialog.
 */
package cn.lm.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.lm.sdk.util.ResourceUtil;

/**
 * A tip with a title, a text and one action button (layout lmsdk_dialog_tips). The button calls
 * the listener and then closes the tip.
 */
public class TipsDialog extends Dialog {

    public interface ActionListener {
        void onClick(Dialog dialog);
    }

    /**
     * All content is set at construction time. The title and content views are used once and not
     * kept.
     */
    public TipsDialog(Activity activity, String title, String content, String action, final ActionListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(activity, "lmsdk_dialog_tips"));
        ((TextView) findViewById(ResourceUtil.getId(activity, "tv_tips_title"))).setText(title);
        ((TextView) findViewById(ResourceUtil.getId(activity, "tv_tips_content"))).setText(content);
        TextView actionView = (TextView) findViewById(ResourceUtil.getId(activity, "btn_tips_action"));
        actionView.setText(action);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null. Because dismiss runs afterwards, the dialog is still
                // showing while the listener runs and closes even if the listener does nothing.
                if (listener != null) {
                    listener.onClick(TipsDialog.this);
                }
                dismiss();
            }
        });
        // Closing is only possible through the button handler above.
        setCancelable(false);
    }

    /**
     * 创建并显示提示框
     */
    public static TipsDialog getAndShow(Activity activity, String title, String content, String action, ActionListener listener) {
        // Creates and shows the dialog in one call and returns it, so the caller can still close
        // it from code.
        TipsDialog dialog = new TipsDialog(activity, title, content, action, listener);
        dialog.show();
        return dialog;
    }
}
