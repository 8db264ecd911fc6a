package fusion.lm.communal.primary.listenercallbacks;

/**
 * Result of the channel SDK's payment.
 */
public interface payListener {

    void onPaySuc(String msg);

    void onPayFail(String msg);
}
