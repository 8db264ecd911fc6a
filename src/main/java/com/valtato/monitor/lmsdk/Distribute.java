/*
 * Holds the per-platform ad and attribution parameters as a lazily created, process-wide
 * singleton. Each getter resolves its value again on every call. It prefers a non-empty string
 * that SpUtils stores under an lm_ key, falls back to the manifest meta-data through ManifestUtil,
 * and then caches the result in a field. The processParam checks read only those cached fields, so
 * they see null until the matching getter has run. The collector classes call the getters inside
 * initMonitor, and TTCollect sets the init flag afterwards.
 */
package com.valtato.monitor.lmsdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valtato.monitor.lmsdk.utils.ManifestUtil;
import com.valtato.monitor.lmsdk.utils.SpUtils;

public class Distribute {
    /**
     * volatile, so a thread that reads a non-null reference in the double-checked lock also sees a
     * fully constructed object.
     */
    private static volatile Distribute instance;

    /**
     * Set to true by TTCollect right after AppLog.init returns; nothing here resets it to false.
     */
    private boolean is_tt_initSuc = false;

    //分发参数
    private String tt_app_id;
    private String tt_app_name;
    private String naf_track_appkey;
    private String gdt_user_action_set_id;
    private String gdt_app_secret_key;
    private String ks_app_id;
    private String ks_app_name;
    /**
     * Filled only by getPlantId.
     */
    private String pantId;


    public static Distribute getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (Distribute.class) {
                if (instance == null) {
                    instance = new Distribute();
                }
            }
        }

        return instance;
    }

    /**
     * 判断变量是否为空
     */
    public boolean processParamTT() {
        boolean res = true;

        // Both fields start null and are filled only by getTt_app_id and getTt_app_name, so this
        // returns false unless those getters have already run.
        if (tt_app_id == null || tt_app_name == null
                || tt_app_id.equals("") || tt_app_name.equals("")) {
            res = false;
        }
        return res;
    }

    /**
     * 判断变量是否为空，且系统版本不低于 29
     */
    public boolean processParamTTN() {
        boolean res = true;

        // Empty strings pass here, unlike in processParamTT. The result is false only for a null
        // field or an SDK level below Q (API 29), so API 28 with both ids set still gives false.
        if (tt_app_id == null || tt_app_name == null
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {
            res = false;
        }
        return res;
    }

    /**
     * 判断appkey是否为空
     */
    public boolean processParamTrack() {
        boolean res = true;

        // naf_track_appkey is set only by getNaf_track_appkey, so this stays false until that
        // getter has been called.
        if (naf_track_appkey == null) {
            res = false;
        }
        return res;
    }

    public String getNaf_track_appkey(Context context) {
        naf_track_appkey = ManifestUtil.getMetaString(context, "naf_track_appkey");
        return naf_track_appkey;
    }

    public String getTt_app_name(Context context) {
        // SpUtils is read twice: once for the emptiness test and once for the value. An empty or
        // missing stored value falls back to the manifest string.
        tt_app_name = !TextUtils.isEmpty(SpUtils.getStringValue(context, "lm_tt_app_name")) ? SpUtils.getStringValue(context, "lm_tt_app_name") : ManifestUtil.getMetaString(context, "lm_tt_app_name");
        return tt_app_name;
    }

    public String getTt_app_id(Context context) {
        // The manifest fallback is read as a number and appended to "", so a meta value of 123
        // yields "123". The result is a non-null string even when the SpUtils entry is empty.
        tt_app_id = !TextUtils.isEmpty(SpUtils.getStringValue(context, "lm_tt_app_id")) ? SpUtils.getStringValue(context, "lm_tt_app_id") : ManifestUtil.getMetaInt(context, "lm_tt_app_id") + "";
        return tt_app_id;
    }

    public boolean isIs_tt_initSuc() {
        return is_tt_initSuc;
    }

    public String getGdt_user_action_set_id(Context context) {
        gdt_user_action_set_id = !TextUtils.isEmpty(SpUtils.getStringValue(context, "lm_gdt_user_action_set_id")) ? SpUtils.getStringValue(context, "lm_gdt_user_action_set_id") :  ManifestUtil.getMetaInt(context, "lm_gdt_user_action_set_id") + "";
        return gdt_user_action_set_id;
    }

    public String getGdt_app_secret_key(Context context) {
        gdt_app_secret_key = !TextUtils.isEmpty(SpUtils.getStringValue(context, "lm_gdt_app_secret_key")) ? SpUtils.getStringValue(context, "lm_gdt_app_secret_key") : ManifestUtil.getMetaString(context, "lm_gdt_app_secret_key");
        return gdt_app_secret_key;
    }

    public String getKs_app_name(Context context) {
        ks_app_name = !TextUtils.isEmpty(SpUtils.getStringValue(context, "lm_kuaishou_app_name")) ? SpUtils.getStringValue(context, "lm_kuaishou_app_name") : ManifestUtil.getMetaString(context, "lm_kuaishou_app_name");
        return ks_app_name;
    }

    public String getKs_app_id(Context context) {
        ks_app_id = !TextUtils.isEmpty(SpUtils.getStringValue(context, "lm_kuaishou_app_id")) ? SpUtils.getStringValue(context, "lm_kuaishou_app_id") : ManifestUtil.getMetaInt(context, "lm_kuaishou_app_id") + "";
        return ks_app_id;
    }

    public String getPlantId(Context context) {
        // A non-zero naf_lm_planId wins, so 5 gives "5". A zero value falls through to
        // fusion_lm_planId, so naf 0 with fusion 1234 gives "1234".
        pantId = ManifestUtil.getMetaInt(context, "naf_lm_planId") == 0 ?
                ManifestUtil.getMetaInt(context, "fusion_lm_planId") + "" : ManifestUtil.getMetaInt(context, "naf_lm_planId") + "";
        return pantId;
    }

    public void setIs_tt_initSuc(boolean is_tt_initSuc) {
        this.is_tt_initSuc = is_tt_initSuc;
    }

    public String getAlhc_app_name(Context context) {
        // Writes into the same ks_app_name field as getKs_app_name, so the field holds whichever
        // of the two getters ran last.
        ks_app_name = !TextUtils.isEmpty(SpUtils.getStringValue(context, "lm_alhc_app_name")) ? SpUtils.getStringValue(context, "lm_alhc_app_name") : ManifestUtil.getMetaString(context, "lm_alhc_app_name");
        return ks_app_name;
    }

    public String getAlhc_app_id(Context context) {
        // Shares the ks_app_id field with getKs_app_id, in the same way that getAlhc_app_name
        // shares ks_app_name.
        ks_app_id= !TextUtils.isEmpty(SpUtils.getStringValue(context, "lm_alhc_app_id")) ? SpUtils.getStringValue(context, "lm_alhc_app_id") : ManifestUtil.getMetaInt(context, "lm_alhc_app_id") + "";
        return ks_app_id;
    }
}
