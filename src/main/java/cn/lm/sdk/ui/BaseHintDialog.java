/*
 * Builds its five views once in the constructor and afterwards only changes their text, visibility
 * and click handlers. Callers set the title and content, and may reveal and wire the two buttons,
 * before they show the dialog.
 */
package cn.lm.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.lm.sdk.util.ResourceUtil;

/**
 * A hint with a title and a text (layout lmsdk_dialog_hint). showBottomAction shows its cancel and
 * confirm buttons, whose clicks setBottomActionClick sets.
 */
public class BaseHintDialog extends Dialog {

    private TextView mTitleTv;
    private TextView mContentTv;
    private View mBottomLayout;
    private View mCancelBtn;
    private View mConfirmBtn;

    /**
     * Views are found by resource name at run time. If the layout lacks one of these ids, that
     * field stays null and the matching setter will throw.
     */
    public BaseHintDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "lmsdk_dialog_hint"));
        mTitleTv = (TextView) findViewById(ResourceUtil.getId(context, "tv_hint_title"));
        mContentTv = (TextView) findViewById(ResourceUtil.getId(context, "tv_hint_content"));
        mBottomLayout = findViewById(ResourceUtil.getId(context, "layout_hint_bottom"));
        mCancelBtn = findViewById(ResourceUtil.getId(context, "btn_hint_cancel"));
        mConfirmBtn = findViewById(ResourceUtil.getId(context, "btn_hint_confirm"));
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public void setContent(String content) {
        mContentTv.setText(content);
    }

    /**
     * 显示底部的取消和确定按钮
     */
    public void showBottomAction() {
        mBottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The listeners are only attached to the buttons. Nothing here closes the dialog on a click,
     * so a listener that should close it must call dismiss itself.
     */
    public void setBottomActionClick(View.OnClickListener cancel, View.OnClickListener confirm) {
        mCancelBtn.setOnClickListener(cancel);
        mConfirmBtn.setOnClickListener(confirm);
    }
}
