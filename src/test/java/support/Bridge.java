package support;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the game script receives: the engine stand-in's bridge prints each script it is
 * given on a line of its own, and this keeps the lines that call cc.shalou.Java2CCCallback.
 */
public final class Bridge {
    private static final String PREFIX = "cc.shalou.Java2CCCallback('";
    private static final List<String> scripts = new ArrayList<>();
    private static boolean installed;

    private Bridge() {
    }

    /** Starts recording (once) and forgets what was recorded so far. */
    public static synchronized void clear() {
        if (!installed) {
            installed = true;
            final PrintStream out = System.out;
            System.setOut(new PrintStream(out, true) {
                @Override
                public void println(String line) {
                    if (line != null && line.startsWith(PREFIX)) {
                        synchronized (Bridge.class) {
                            scripts.add(line);
                        }
                    }
                    super.println(line);
                }
            });
        }
        scripts.clear();
    }

    public static synchronized List<String> scripts() {
        return new ArrayList<>(scripts);
    }

    /** The argument text of the last call of the named callback, or null if there was none. */
    public static synchronized String last(String callback) {
        String head = PREFIX + callback + "',";
        for (int i = scripts.size() - 1; i >= 0; i--) {
            String script = scripts.get(i);
            if (script.startsWith(head)) {
                return script.substring(head.length(), script.length() - ");".length());
            }
        }
        return null;
    }
}
