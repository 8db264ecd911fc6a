package fusion.lm.communal.primary.listenercallbacks;

/**
 * Result of the channel SDK's init.
 */
public interface initListener {

    void initSuc(String msg);

    void initFailed(String msg);
}
