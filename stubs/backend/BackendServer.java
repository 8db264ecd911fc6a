/*
 * Stand-in for the SDK's backend (the account, order and attribution server), which can't be had
 * here. It is not the real server: a small HTTP server on 127.0.0.1, built on the JDK's own
 * com.sun.net.httpserver, that answers each call the SDK makes in the form the SDK parses. It
 * keeps accounts, codes and orders in memory and checks what it is sent; its order check always
 * answers unpaid. Each area of the SDK has its handlers in a class of its own beside this one.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    /** Answers one request with the response to send. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        /** Query and form parameters, decoded. */
        public final Map<String, String> params;
        /** Query parameters as sent, not decoded: a '+' stays a '+'. */
        public final Map<String, String> rawQuery;
        public final byte[] body;
        public final Map<String, String> headers;

        Request(String method, String path, Map<String, String> params, Map<String, String> rawQuery,
                byte[] body, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.rawQuery = rawQuery;
            this.body = body;
            this.headers = headers;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(JSONObject json) {
            return new Response(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response html(String html) {
            return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Shared secret of the stand-in: signs logins so that a later verification can check them. */
    static final String LOGIN_SECRET = "stand-in-login-secret";

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** State the areas share, such as the accounts, by name. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();

    /** port 0 picks a free port. */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        AccountApi.register(this);
        FusionApi.register(this);
        JuHeApi.register(this);
        PayApi.register(this);
        FilesApi.register(this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address that the app's setting takes, ending with a slash. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** path is matched exactly, without the query. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = read(exchange);
            Handler handler = routes.get(request.path);
            if (handler == null) {
                response = new Response(404, "text/plain", ("no such path: " + request.path).getBytes(StandardCharsets.UTF_8));
            } else {
                response = handler.handle(request);
            }
        } catch (Exception e) {
            response = Response.json(error(500, "stand-in error: " + e));
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> rawQuery = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        parseForm(query, params, rawQuery);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params, new LinkedHashMap<String, String>());
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, rawQuery, body, headers);
    }

    private static void parseForm(String form, Map<String, String> decoded, Map<String, String> raw) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            raw.put(name, value);
            try {
                decoded.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                decoded.put(name, value);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- answers in the forms the SDK parses ----

    /** {"code":0,"msg":"ok","data":data} */
    public static JSONObject ok(Object data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("msg", "ok");
        if (data != null) {
            json.put("data", data);
        }
        return json;
    }

    /** {"code":code,"msg":msg} */
    public static JSONObject error(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * {"code":0,"msg":"ok","data":{"d":<data encrypted>,"ts":<seconds>}}: d is AES of the data's
     * text under the key made from ts (see responseKey).
     */
    public static JSONObject encrypted(JSONObject data) throws Exception {
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject wrapped = new JSONObject();
        wrapped.put("d", encrypt(data.toString(), responseKey(ts)));
        wrapped.put("ts", ts);
        return ok(wrapped);
    }

    /** Characters at the even places of md5(ts) written twice: 32 characters. */
    public static String responseKey(String ts) {
        String md5 = md5(ts);
        String twice = md5 + md5;
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < twice.length(); i += 2) {
            key.append(twice.charAt(i));
        }
        return key.toString();
    }

    /** Every fifth character of md5(ts) written eight times, the first 16: the pay link's key. */
    public static String payKey(String ts) {
        String md5 = md5(ts);
        String eight = md5 + md5 + md5 + md5 + md5 + md5 + md5 + md5;
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < eight.length() && key.length() < 16; i += 5) {
            key.append(eight.charAt(i));
        }
        return key.toString();
    }

    /** AES/CBC/PKCS5Padding; the key is the key text's UTF-8 bytes, the IV its first 16; Base64. */
    public static String encrypt(String plain, String key) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String base64, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes, 0, 16));
        return cipher;
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sign a login answer carries and a login verification checks. */
    public static String loginSign(String userId, String time) {
        return md5(userId + time + LOGIN_SECRET);
    }
}
