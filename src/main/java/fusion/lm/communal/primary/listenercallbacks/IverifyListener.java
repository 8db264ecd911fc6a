package fusion.lm.communal.primary.listenercallbacks;

import fusion.lm.communal.bean.ServerLoginResult;

import java.util.Map;

/**
 * Called by the fusion layer once the backend has verified a channel login. The channel may
 * return extra values (or null) that go into the login JSON the game receives.
 */
public interface IverifyListener {

    Map<String, String> onVerifySuccess(ServerLoginResult serverLoginResult);
}
