package fusion.lm.communal.urlRequest;

import android.content.Context;
import android.text.TextUtils;

import fusion.lm.communal.utils.various.ManifestUtil;
import fusion.lm.means.proxy.FusionCommonSdk;

/**
 * Addresses on the backend, whose base comes from the manifest meta-data lm_backend_url (ending
 * with "/"):
 * getUrl(TYPE_ACCOUNT, page) is the account centre, base + "web/account" (+ "/" + page);
 * getUrl(TYPE_FUSION, controller, action) is a fusion call, base + "fusion/controller/action";
 * PARPY_URL is the payment page, base + "pay".
 * PolymerChannelSdk.initModule reads the base; a call before that reads it from FusionCommonSdk's
 * context.
 */
public class PolymerUrls {
    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_FUSION = 3;

    public static String PARPY_URL = "";

    private static volatile PolymerUrls instance;
    private String baseUrl;

    private PolymerUrls() {
    }

    public static PolymerUrls getInstance() {
        if (instance == null) {
            synchronized (PolymerUrls.class) {
                if (instance == null) {
                    instance = new PolymerUrls();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        baseUrl = ManifestUtil.getMetaString(context, "lm_backend_url");
        PARPY_URL = baseUrl + "pay";
    }

    public String getBaseUrl() {
        if (TextUtils.isEmpty(baseUrl) && FusionCommonSdk.getInstance().getContext() != null) {
            init(FusionCommonSdk.getInstance().getContext());
        }
        return baseUrl;
    }

    /**
     * type 1 (account centre) or 3 (fusion call), then the parts of the path; empty parts are
     * left out.
     */
    public String getUrl(int type, String... parts) {
        StringBuilder url = new StringBuilder(getBaseUrl());
        url.append(type == TYPE_ACCOUNT ? "web/account" : "fusion");
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                url.append('/').append(part);
            }
        }
        return url.toString();
    }
}
