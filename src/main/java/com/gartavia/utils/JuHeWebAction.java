package com.gartavia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gartavia.callback.JuHeWebResult;
import com.gartavia.juhesdk.JuHeSdk;

import fusion.lm.communal.utils.various.ManifestUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the JuHe ad status service at the backend (the application meta-data
 * lm_backend_url + "juhe/<call>"). The requests run on a worker thread; the answer (the response
 * body, or null when the request failed) comes back on the main thread.
 */
public class JuHeWebAction {

    private static final String TAG = "JuHeWebAction";
    private static final JuHeWebAction instance = new JuHeWebAction();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static JuHeWebAction getInstance() {
        return instance;
    }

    private JuHeWebAction() {
    }

    /**
     * Asks whether an ad event should be reported. data is "data=<Base64 event>&sign=<sha256>";
     * the answer's code 1 means do not report.
     */
    public void doJuHeCheckAdStatus_V2(String data, JuHeWebResult result) {
        post("juhe/ad_status", data, result);
    }

    /**
     * Asks whether a payment should be reported. data holds the plain key=value pairs; the answer's
     * code 1 means report.
     */
    public void doJuHeCheckAdPayStatus(String data, JuHeWebResult result) {
        post("juhe/ad_pay_status", data, result);
    }

    private void post(final String call, final String data, final JuHeWebResult result) {
        Context context = JuHeSdk.getInstance().getCurrentActivity();
        final String base = context == null ? "" : ManifestUtil.getMetaString(context, "lm_backend_url");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    if (base == null || base.isEmpty()) {
                        throw new IllegalStateException("no backend address");
                    }
                    response = request(base + call, encode(data));
                } catch (Exception e) {
                    Log.e(TAG, call + " failed", e);
                }
                final String answer = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.result(answer);
                    }
                });
            }
        });
    }

    /** The media join key=value pairs without encoding them: each value is encoded here. */
    private static String encode(String data) throws Exception {
        StringBuilder body = new StringBuilder();
        for (String pair : data.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return body.toString();
    }

    private static String request(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                text.write(buffer, 0, n);
            }
            in.close();
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
