package cn.lm.sdk.ui.fragment;

import android.os.Bundle;

import cn.lm.sdk.ui.BaseFragment;

/**
 * Implemented by the activity that hosts the SDK's fragments: lets a fragment move the screen on
 * to another fragment.
 */
public interface IFragmentInterface {

    /**
     * 切换到指定的碎片
     *
     * @param clazz 碎片类
     * @param args  碎片参数, 可为null
     */
    void jump(Class<? extends BaseFragment> clazz, Bundle args);
}
