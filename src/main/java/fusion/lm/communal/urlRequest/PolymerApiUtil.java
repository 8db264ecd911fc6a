package fusion.lm.communal.urlRequest;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import fusion.lm.communal.bean.IResponse;
import fusion.lm.communal.primary.PolymerParams;
import fusion.lm.communal.utils.various.FLogger;
import fusion.lm.communal.utils.various.PhoneInfo;
import fusion.lm.means.module.CommonInterface;
import fusion.lm.means.proxy.FusionCommonSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Calls to the fusion backend: form POSTs answered by {"code":0,"msg":"ok","data":{...}}.
 */
public class PolymerApiUtil {
    private static final String TAG = "fusion_sdk";
    /** Version of the fusion calls, sent as "version". */
    private static final String API_VERSION = "2.8";
    private static final int TIMEOUT = 15000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    /**
     * What every call tells the backend about the game, the channel and the device. A new map
     * each time, so callers may add to it.
     */
    public static Map<String, String> getHeadInfo(CommonInterface channel) {
        Map<String, String> head = new HashMap<String, String>();
        head.put("game_id", PolymerParams.getInstance().getFusionGameId());
        head.put("package_id", PolymerParams.getInstance().getFusionPackageId());
        head.put("channel_id", String.valueOf(channel.getChannelId()));
        head.put("channel_name", channel.getChannelName());
        head.put("channel_version", channel.getChannelVersion());
        Context context = FusionCommonSdk.getInstance().getContext();
        head.put("deviceId", context == null ? "" : PhoneInfo.getInstance(context).getDeviceId());
        head.put("os", "android");
        head.put("os_version", Build.VERSION.RELEASE);
        head.put("model", Build.MODEL);
        return head;
    }

    /**
     * Posts data that needs no answer (role data, monitor log) with the head info, off the
     * calling thread; the answer is only logged.
     */
    public static void postNafDataApi(final CommonInterface channel, final String url, final Map<String, String> params) {
        final Map<String, String> form = getHeadInfo(channel);
        form.putAll(params);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String answer = post(url, form);
                FLogger.d(TAG, "post " + url + " -> " + answer);
            }
        });
    }

    /** The answer of a call made with postNafCommonApi(channelName, url, params, clazz, answer). */
    public interface Answer<T> {
        void onAnswer(T result);
    }

    /**
     * postNafCommonApi at the current call version, off the calling thread; the answer comes back
     * on the main thread.
     */
    public static <T extends IResponse> void postNafCommonApi(final String channelName, final String url, final Map<String, String> params, final Class<T> clazz, final Answer<T> answer) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final T result = postNafCommonApi(channelName, API_VERSION, url, params, clazz);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(result);
                    }
                });
            }
        });
    }

    /**
     * Posts params (with the channel name and the call version) and returns the answer's data as
     * clazz with its code and msg. Blocks: call it off the main thread. When the call or its
     * answer fails, the result is an empty clazz with code -1 and the reason in msg.
     */
    public static <T extends IResponse> T postNafCommonApi(String channelName, String version, String url, Map<String, String> params, Class<T> clazz) {
        Map<String, String> form = new HashMap<String, String>(params);
        form.put("channel_name", channelName);
        form.put("version", version);
        if (!form.containsKey("game_id")) {
            form.put("game_id", PolymerParams.getInstance().getFusionGameId());
        }
        if (!form.containsKey("package_id")) {
            form.put("package_id", PolymerParams.getInstance().getFusionPackageId());
        }
        String answer = post(url, form);
        FLogger.d(TAG, "post " + url + " -> " + answer);
        try {
            if (answer == null) {
                return failed(clazz, "网络请求失败");
            }
            JSONObject json = new JSONObject(answer);
            JSONObject data = json.optJSONObject("data");
            T result = data == null ? clazz.newInstance() : GSON.fromJson(data.toString(), clazz);
            result.setCode(json.optInt("code", -1));
            result.setMsg(json.optString("msg"));
            return result;
        } catch (Exception e) {
            FLogger.Ex(TAG, e);
            return failed(clazz, "数据解析失败");
        }
    }

    private static <T extends IResponse> T failed(Class<T> clazz, String msg) {
        try {
            T result = clazz.newInstance();
            result.setCode(-1);
            result.setMsg(msg);
            return result;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The answer's text, or null when the call fails.
     */
    static String post(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return null;
            }
            try (InputStream input = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = input.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            FLogger.Ex(TAG, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
