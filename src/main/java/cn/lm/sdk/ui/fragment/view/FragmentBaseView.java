package cn.lm.sdk.ui.fragment.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.lm.sdk.util.ResourceUtil;

/**
 * Content view with one fragment container (layout lmsdk_fragment_base). It fills the window's
 * width and height as asked, or else wraps its fragment and sits in the middle of the window.
 */
public class FragmentBaseView extends AbstractView {

    private final boolean matchWidth;
    private final boolean matchHeight;

    public FragmentBaseView(Context context, boolean matchWidth, boolean matchHeight) {
        super(context);
        this.matchWidth = matchWidth;
        this.matchHeight = matchHeight;
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "lmsdk_fragment_base"), this, true);
    }

    @Override
    public ViewGroup.LayoutParams layoutParams() {
        return new FrameLayout.LayoutParams(matchWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                matchHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    public int getFragmentContainerId() {
        return ResourceUtil.getId(getContext(), "lm_fragment_container");
    }
}
