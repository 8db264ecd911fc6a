/*
 * Builds the customer-service dialog in onCreate. It splits the help text from the stored init
 * result into one TextView per entry, makes addresses, phone numbers and emails tappable, and
 * wires the close button. When there is no init result or the help text is empty, only the close
 * button is shown.
 */
package cn.lm.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.util.ResourceUtil;

/**
 * 客服弹框（HelpDialog 创建并显示）：列出初始化结果 help_url 中以 "_" 分隔的各项客服联系方式，
 * 网址、电话可点击；"关闭"按钮关闭弹框。
 */
public class HelpUIDialog extends AlertDialog {
    private final Context mContext;

    /**
     * The theme is passed through to AlertDialog, and the context is kept for the resource lookups
     * in onCreate.
     */
    public HelpUIDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below, or they would find
        // nothing.
        setContentView(ResourceUtil.getLayoutId(mContext, "lmsdk_help_dialog"));
        LinearLayout items = (LinearLayout) findViewById(ResourceUtil.getId(mContext, "lmsdk_help_items"));
        if (CallbackResultService.initResult != null && !TextUtils.isEmpty(CallbackResultService.initResult.getHelpUrl())) {
            // Empty pieces from leading, trailing or doubled separators are skipped; for example,
            // "a_b__c" gives three lines, not four.
            for (String item : CallbackResultService.initResult.getHelpUrl().split("_")) {
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                TextView line = new TextView(mContext);
                line.setText(item);
                // setTextSize with one argument uses scaled pixels, while setPadding below uses
                // raw pixels.
                line.setTextSize(15);
                line.setTextColor(0xFF333333);
                line.setPadding(0, 8, 0, 8);
                // Besides web addresses and phone numbers, email addresses are also turned into
                // links.
                Linkify.addLinks(line, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
                items.addView(line);
            }
        }
        findViewById(ResourceUtil.getId(mContext, "lmsdk_help_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
