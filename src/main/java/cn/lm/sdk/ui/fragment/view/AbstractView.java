package cn.lm.sdk.ui.fragment.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The content view of a fragment host: it holds the container that the fragments are put in and
 * says how it wants to be laid out in the window.
 */
public abstract class AbstractView extends FrameLayout {

    public AbstractView(Context context) {
        super(context);
    }

    /**
     * 在窗口中的布局参数
     */
    public abstract ViewGroup.LayoutParams layoutParams();

    /**
     * 碎片容器的ID
     */
    public abstract int getFragmentContainerId();
}
