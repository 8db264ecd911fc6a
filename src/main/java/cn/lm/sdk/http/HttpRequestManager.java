/*
 * Sends form-encoded POST requests through a single shared instance. submitStringHttpRequest hands
 * the blocking execute call to ThreadManager, then posts the body or an error back through
 * mainHandler, so both listeners run on the main thread. execute builds the body either from
 * params or from the URL's own query, and accepts only 2xx statuses. The body is read fully and
 * decoded as UTF-8.
 */
package cn.lm.sdk.http;

import android.os.Handler;
import android.os.Looper;

import cn.lm.sdk.download.ThreadManager;
import cn.lm.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 网络请求: runs each request on a worker thread and answers on the main thread.
 */
public class HttpRequestManager {
    /**
     * In milliseconds, so 15 seconds; the same value is used separately for connecting and for
     * reading.
     */
    private static final int TIMEOUT = 15000;

    public enum EMETHOD {
        POST
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile HttpRequestManager instance;
    /**
     * Bound to the main looper, so both listeners can touch views safely.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpRequestManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static HttpRequestManager getInstance() {
        if (instance == null) {
            synchronized (HttpRequestManager.class) {
                if (instance == null) {
                    instance = new HttpRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param url       the address; its query (or params, when given) is sent as the form body
     * @param params    form fields, may be null
     * @param listener  may be null, as may errorListener, when the answer does not matter
     */
    public void submitStringHttpRequest(final EMETHOD method, final String url, final Map<String, String> params,
                                        final ResponseListener<String> listener,
                                        final ResponseErrorListener errorListener) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks the worker thread. Only the finished string crosses to the main
                    // thread.
                    final String body = execute(method, url, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResponse(body);
                            }
                        }
                    });
                } catch (final IOException e) {
                    Logger.d("request failed: " + url + " " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorListener != null) {
                                // The caller sees this fixed user-facing message, and the
                                // IOException is kept as its cause.
                                errorListener.onErrorResponse(new Exception("网络异常, 请稍后重试", e));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The blocking request: returns the body of a 2xx answer, throws on anything else.
     */
    private String execute(EMETHOD method, String url, Map<String, String> params) throws IOException {
        String target = url;
        String form = null;
        if (params != null) {
            form = encodeForm(params);
        } else {
            int q = url.indexOf('?');
            if (q >= 0) {
                target = url.substring(0, q);
                form = url.substring(q + 1);
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            if (form != null) {
                // The length is taken from the UTF-8 bytes, not the characters, because one
                // Chinese character takes three bytes. setFixedLengthStreamingMode needs exactly
                // the number of bytes that are written.
                byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            // A 4xx or 5xx status becomes an IOException, so it reaches errorListener just as a
            // network failure does.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status);
            }
            return read(conn.getInputStream());
        } finally {
            // Runs on success and on every throw, so no connection is left open.
            conn.disconnect();
        }
    }

    public static String encodeForm(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Null values are sent as empty fields, and spaces are encoded as '+'. For
                // example, {"a": "x y"} becomes "a=x+y". Pairs follow the map's own iteration
                // order.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // All the bytes are collected before decoding, so a multi-byte character split across
            // two 4096-byte reads is still decoded correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
