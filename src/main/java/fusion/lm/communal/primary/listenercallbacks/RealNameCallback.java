package fusion.lm.communal.primary.listenercallbacks;

/**
 * Answers FusionCommonSdk.onGetRealNameInfo with the logged-in user's real-name state and age.
 */
public interface RealNameCallback {

    void onGetRealNameResult(boolean isRealName, int age);
}
