/*
 * Part of the backend stand-in (see BackendServer): the files that downloads fetch, under
 * "/files/<name>". It stands in for the download server of game updates: an APK-like file of a
 * known size, sent with Content-Length and in part when a Range header asks for it (so that a
 * paused download goes on), and a small text file.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FilesApi {
    /** The update package, at the backend's url() + "files/" + APK_NAME. */
    public static final String APK_NAME = "game_update.apk";
    public static final int APK_SIZE = 2 * 1024 * 1024;
    public static final String TEXT_NAME = "notice.txt";
    public static final String TEXT = "notice\nupdate 2.0 is out";
    /** state key: the Range headers sent for files, in order (List of String). */
    public static final String RANGES = "files.ranges";

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private FilesApi() {
    }

    static void register(final BackendServer server) {
        final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        server.state.put(RANGES, ranges);
        server.route("/files/" + APK_NAME, request -> {
            String range = request.headers.get("range");
            byte[] apk = apk();
            if (range == null) {
                return new BackendServer.Response(200, "application/vnd.android.package-archive", apk);
            }
            ranges.add(range);
            Matcher m = RANGE.matcher(range);
            if (!m.matches()) {
                return new BackendServer.Response(416, "text/plain", ("bad range " + range).getBytes(StandardCharsets.UTF_8));
            }
            long from = Long.parseLong(m.group(1));
            long to = m.group(2).isEmpty() ? apk.length - 1 : Math.min(Long.parseLong(m.group(2)), apk.length - 1);
            if (from >= apk.length || from > to) {
                BackendServer.Response none = new BackendServer.Response(416, "text/plain", new byte[0]);
                none.headers.put("Content-Range", "bytes */" + apk.length);
                return none;
            }
            byte[] part = new byte[(int) (to - from + 1)];
            System.arraycopy(apk, (int) from, part, 0, part.length);
            BackendServer.Response partial = new BackendServer.Response(206, "application/vnd.android.package-archive", part);
            partial.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
            return partial;
        });
        server.route("/files/" + TEXT_NAME, request ->
                new BackendServer.Response(200, "text/plain; charset=utf-8", TEXT.getBytes(StandardCharsets.UTF_8)));
    }

    /** The update package's bytes: a zip header, then a fixed pattern. */
    public static byte[] apk() {
        byte[] apk = new byte[APK_SIZE];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + i / 251);
        }
        apk[0] = 'P';
        apk[1] = 'K';
        apk[2] = 3;
        apk[3] = 4;
        return apk;
    }
}
