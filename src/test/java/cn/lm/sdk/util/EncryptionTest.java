/*
 * Checks both directions of the encryption shared with the test backend. A JSON answer that
 * BackendServer.encrypted produces must come back unchanged from
 * LoginPresenter.decryptResponseResult. A pay link built by Lm.getPayUrl must decrypt with
 * BackendServer.payKey derived from the link's own ts value and carry the expected fields and MD5
 * sign.
 */
package cn.lm.sdk.util;

import android.app.Activity;

import cn.lm.sdk.entry.PayInfo;
import cn.lm.sdk.ui.fragment.LoginContract;
import cn.lm.sdk.ui.fragment.LoginPresenter;

import fusion.lm.communal.primary.PolymerParams;
import fusion.lm.communal.urlRequest.PolymerUrls;
import fusion.sdk.channel.lm.Lm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import backend.BackendServer;
import support.TestBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The encryption shared with the backend: answers the stand-in encrypts are read by
 * LoginPresenter.decryptResponseResult, and the pay link GameSdk.getPayUrl makes is read by the
 * stand-in's pay key.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Test
    public void loginPresenterDecryptsBackendAnswer() throws Exception {
        // Base64 symbols and non-ASCII text in the value must survive the round trip byte for
        // byte.
        JSONObject data = new JSONObject().put("user_id", "10001").put("user_name", "测试账号+/=");
        String answer = BackendServer.encrypted(data).toString();

        LoginContract.View view = (LoginContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LoginContract.View.class}, (proxy, method, args) -> null);
        assertEquals(data.toString(), new LoginPresenter(view).decryptResponseResult(answer));
    }

    @Test
    public void payLinkDecryptsWithBackendPayKey() throws Exception {
        TestBackend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Lm sdk = new Lm();
        // The private mActivity field of GameSdk is set by reflection, so the Lm instance has an
        // activity without going through its own setup.
        Field field = cn.lm.sdk.GameSdk.class.getDeclaredField("mActivity");
        field.setAccessible(true);
        field.set(sdk, activity);
        // Both singletons are initialised from the activity before getPayUrl runs and before
        // PARPY_URL is read below.
        PolymerParams.getInstance().init(activity);
        PolymerUrls.getInstance().init(activity);
        PayInfo info = new PayInfo();
        info.setUid("10001");
        info.setAmount(600);
        info.setServerId("1");
        info.setServerName("一服");
        info.setRoleId("r1");
        info.setRoleName("角色");
        info.setCallbackInfo("cp-1");
        info.setOrder_id("o-1");
        info.setTimesTamp("1700000000000");

        String url = sdk.getPayUrl(info);

        assertTrue(url, url.startsWith(PolymerUrls.PARPY_URL + "/v1/pay?&p="));
        // The link has the form base/v1/pay?&p=<cipher>&ts=<time>; for "...&p=XYZ&ts=123", p is
        // "XYZ" and ts is "123".
        String p = url.substring(url.indexOf("&p=") + 3, url.indexOf("&ts="));
        String ts = url.substring(url.indexOf("&ts=") + 4);
        JSONObject params = new JSONObject(BackendServer.decrypt(p, BackendServer.payKey(ts)));
        assertEquals("10001", params.getString("uid"));
        assertEquals("o-1", params.getString("callback_info"));
        // The sign is the MD5 of uid, server id, server name, role id, order id, notify_url, the
        // timestamp and app_key concatenated in that order; amount and role name are not part of
        // it.
        assertEquals(BackendServer.md5("10001" + "1" + "一服" + "r1" + "o-1" + params.getString("notify_url")
                + "1700000000000" + params.getString("app_key")), params.getString("sign"));
    }
}
