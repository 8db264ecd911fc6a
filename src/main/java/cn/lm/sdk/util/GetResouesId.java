package cn.lm.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name and type in the app's own package, so the SDK's code needs no R.
 */
public class GetResouesId {

    /**
     * @param name 资源名称
     * @param type 资源类型, 如 "id", "layout", "drawable"
     * @return 资源ID, 找不到时为0
     */
    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
