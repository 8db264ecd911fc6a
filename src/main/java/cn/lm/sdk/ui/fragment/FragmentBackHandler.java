package cn.lm.sdk.ui.fragment;

/**
 * A fragment that wants the back key first.
 */
public interface FragmentBackHandler {

    /**
     * @return true when the back press was consumed
     */
    boolean onBackPressed();
}
