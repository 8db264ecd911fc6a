package support;

import java.lang.reflect.Field;

/** Forgets a singleton that an earlier test made, so that the next use builds it afresh, as in a new process. */
public final class Singletons {
    private Singletons() {
    }

    public static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
