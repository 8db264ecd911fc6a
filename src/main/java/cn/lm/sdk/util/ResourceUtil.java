package cn.lm.sdk.util;

import android.content.Context;

/**
 * Layout and view ids by name, for the SDK's screens and windows.
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return GetResouesId.getId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return GetResouesId.getId(context, name, "id");
    }
}
