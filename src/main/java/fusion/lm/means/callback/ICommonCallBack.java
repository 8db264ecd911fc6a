package fusion.lm.means.callback;

/**
 * Result of a channel step, such as the channel's own splash screen closing.
 */
public interface ICommonCallBack {

    void onSuccess(int code, String msg);

    void onFailed(int code, String msg);
}
