/*
 * Part of the backend stand-in (see BackendServer): the JuHe aggregator's calls, the ad status
 * checks that the GDT and JinRiTouTiao media make before they report an event.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

final class JuHeApi {

    /** Shared with the app (JuHeConstants.SJJH_NEW_AD_API_SECRET): the checks' sign. */
    static final String AD_SECRET = "c3e1a7f0d25b4c8e9f6a0b1d7e2c5f83";
    /**
     * state key: Boolean, whether this device came through an ad, so that its events are to be
     * reported (false while unset).
     */
    static final String AD_REPORT = "juhe_ad_report";
    /** state key: List<String>, each checked event ("do=reg&..." decoded), in order. */
    static final String AD_EVENTS = "juhe_ad_events";

    private JuHeApi() {
    }

    static void register(BackendServer server) {
        server.state.put(AD_EVENTS, new CopyOnWriteArrayList<String>());

        // data = Base64 of the event's key=value pairs, sign = sha256(data + secret). code 1: do
        // not report; code 0: report.
        server.route("/juhe/ad_status", request -> {
            String data = request.param("data");
            if (!sha256(data + AD_SECRET).equals(request.param("sign"))) {
                return BackendServer.Response.json(answer(1, "sign error, not reported"));
            }
            String event = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
            events(server).add(event);
            boolean report = Boolean.TRUE.equals(server.state.get(AD_REPORT));
            return BackendServer.Response.json(report ? answer(0, "report") : answer(1, "not from an ad, not reported"));
        });

        // The payment check: code 1 reports the payment when its order is paid. The stand-in
        // takes no payments, so every order is unpaid and nothing is reported.
        server.route("/juhe/ad_pay_status", request -> {
            events(server).add("do=pay_status&order_id=" + request.param("order_id"));
            return BackendServer.Response.json(answer(0, "order unpaid, not reported"));
        });
    }

    @SuppressWarnings("unchecked")
    private static List<String> events(BackendServer server) {
        return (List<String>) server.state.get(AD_EVENTS);
    }

    private static JSONObject answer(int code, String msg) throws Exception {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        return json;
    }

    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
