/*
 * Builds one full-screen, centered help dialog for the given activity on first use and reuses it
 * afterwards. Later show() calls show it only if it is not already showing, and touching outside
 * cancels it.
 */
package cn.lm.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class HelpDialog {
    private AlertDialog mDialog;
    private Activity context;

    public HelpDialog(Activity activity) {
        context = activity;
    }

    public synchronized void show() {
        if (mDialog == null) {
            mDialog = init();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }


    private AlertDialog init() {

        // The theme is looked up by the resource name qbDialog in the host package; getIdentifier
        // returns 0 when no such style exists.
        AlertDialog dialog = new HelpUIDialog(context, context.getResources()
                .getIdentifier("qbDialog", "style", context.getPackageName()));

        Window window = dialog.getWindow();
        final WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.gravity = Gravity.CENTER;

        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        dialog.setCanceledOnTouchOutside(true);
        // On first use the dialog is already showing when show() checks isShowing, so it is not
        // shown twice.
        dialog.show();
        return dialog;
    }
}
