package fusion.lm.communal.utils.various;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import fusion.lm.means.proxy.FusionCommonSdk;

/**
 * Looks resources up by name in the app's package (no R class here). init runs at application
 * create; before that the instance takes FusionCommonSdk's context.
 */
public class ResUtils {
    private static volatile ResUtils instance;
    private final Context context;

    private ResUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new ResUtils(context);
    }

    public static ResUtils getInstance() {
        if (instance == null) {
            init(FusionCommonSdk.getInstance().getContext());
        }
        return instance;
    }

    private int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * null when the app has no drawable of that name.
     */
    public Drawable getDrawable(String name) {
        int id = getIdentifier(name, "drawable");
        if (id == 0) {
            return null;
        }
        return ContextCompat.getDrawable(context, id);
    }

    public int getStyleResIDByName(String name) {
        return getIdentifier(name, "style");
    }

    public int getLayoutResByName(String name) {
        return getIdentifier(name, "layout");
    }

    public int getIdResByName(String name) {
        return getIdentifier(name, "id");
    }
}
