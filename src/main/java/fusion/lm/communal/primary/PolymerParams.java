package fusion.lm.communal.primary;

import android.content.Context;

import fusion.lm.communal.utils.various.ManifestUtil;
import fusion.lm.means.proxy.FusionCommonSdk;

/**
 * The game's fusion parameters, read from the application meta-data in the manifest:
 * fusion_lm_game_id (the fusion game number), fusion_lm_pf_game_id (the game number on the
 * account platform), fusion_lm_package_id (the channel package), fusion_lm_game_name,
 * fusion_lm_app_key (signs pay requests), fusion_lm_planId (the advertising plan) and
 * fusion_lm_tf_pfname (the advertising platform, for example "kuaishou"). Absent values read "".
 * PolymerChannelSdk.initModule loads them; a call before that loads them from FusionCommonSdk's
 * context.
 */
public class PolymerParams {
    private static volatile PolymerParams instance;

    private boolean loaded;
    private String fusionGameId = "";
    private String fusionPfGameId = "";
    private String fusionPackageId = "";
    private String fusionGameName = "";
    private String fusionAppKey = "";
    private String tf_planId = "";
    private String tf_pfname = "";

    private PolymerParams() {
    }

    public static PolymerParams getInstance() {
        if (instance == null) {
            synchronized (PolymerParams.class) {
                if (instance == null) {
                    instance = new PolymerParams();
                }
            }
        }
        if (!instance.loaded && FusionCommonSdk.getInstance().getContext() != null) {
            instance.init(FusionCommonSdk.getInstance().getContext());
        }
        return instance;
    }

    public void init(Context context) {
        fusionGameId = ManifestUtil.getMetaString(context, "fusion_lm_game_id");
        fusionPfGameId = ManifestUtil.getMetaString(context, "fusion_lm_pf_game_id");
        fusionPackageId = ManifestUtil.getMetaString(context, "fusion_lm_package_id");
        fusionGameName = ManifestUtil.getMetaString(context, "fusion_lm_game_name");
        fusionAppKey = ManifestUtil.getMetaString(context, "fusion_lm_app_key");
        tf_planId = ManifestUtil.getMetaString(context, "fusion_lm_planId");
        tf_pfname = ManifestUtil.getMetaString(context, "fusion_lm_tf_pfname");
        loaded = true;
    }

    public String getFusionGameId() {
        return fusionGameId;
    }

    public String getFusionPfGameId() {
        return fusionPfGameId;
    }

    public String getFusionPackageId() {
        return fusionPackageId;
    }

    public String getFusionGameName() {
        return fusionGameName;
    }

    public String getFusionAppKey() {
        return fusionAppKey;
    }

    public String getTf_planId() {
        return tf_planId;
    }

    public String getTf_pfname() {
        return tf_pfname;
    }
}
