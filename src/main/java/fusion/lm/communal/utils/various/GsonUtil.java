package fusion.lm.communal.utils.various;

import com.google.gson.Gson;

/**
 * JSON text from objects and back.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String GsonToString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T GsonToBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
