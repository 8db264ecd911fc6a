/* Part of the backend stand-in (see BackendServer): the fusion layer's calls (login verification, orders, order check, role data, real-name check, monitor log). */
package backend;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Routes under "/fusion/" as fusion.lm.communal.urlRequest.PolymerApiUtil posts them (form
 * fields; answers {"code":0,"msg":"ok","data":{...}}). Every call carries game_id (digits) and
 * channel_name. A login is verified against the account's sign (BackendServer.loginSign); only a
 * verified user may create orders and send role data. The order check always answers unpaid.
 */
final class FusionApi {
    /** state key: Set<String>, the user ids verified so far (a user's first verification is its registration) */
    static final String USERS = "fusion.users";
    /** state key: Map<String, Map<String, String>>, the orders by order id, each with the fields it was created with */
    static final String ORDERS = "fusion.orders";
    /** state key: List<String>, each role report "action:user_id:server_id:role_id:role_level", in order */
    static final String ROLES = "fusion.roles";
    /** state key: List<Map<String, String>>, the monitor log records as sent */
    static final String MONITOR_LOGS = "fusion.monitor_logs";

    private static final Pattern DIGITS = Pattern.compile("\\d+");
    private static final AtomicLong NEXT_ORDER = new AtomicLong(1);

    private BackendServer server;

    private FusionApi() {
    }

    static void register(BackendServer server) {
        server.state.put(USERS, ConcurrentHashMap.newKeySet());
        server.state.put(ORDERS, new ConcurrentHashMap<String, Map<String, String>>());
        server.state.put(ROLES, new CopyOnWriteArrayList<String>());
        server.state.put(MONITOR_LOGS, new CopyOnWriteArrayList<Map<String, String>>());
        FusionApi api = new FusionApi();
        api.server = server;
        server.route("/fusion/user/verify", checked(api::verify));
        server.route("/fusion/user/real_name", checked(api::realName));
        server.route("/fusion/order/create", checked(api::createOrder));
        server.route("/fusion/order/check_h5", checked(api::checkOrder));
        server.route("/fusion/role/add", checked(request -> api.role("add", request)));
        server.route("/fusion/role/login", checked(request -> api.role("login", request)));
        server.route("/fusion/role/level", checked(request -> api.role("level", request)));
        server.route("/fusion/monitor/log", checked(api::monitorLog));
    }

    /** Refuses a call without a game id or channel before its own handler runs. */
    private static BackendServer.Handler checked(BackendServer.Handler handler) {
        return request -> {
            if (!DIGITS.matcher(request.param("game_id")).matches()) {
                return json(BackendServer.error(101, "游戏参数错误"));
            }
            if (request.param("channel_name").isEmpty()) {
                return json(BackendServer.error(103, "渠道参数错误"));
            }
            return handler.handle(request);
        };
    }

    private static BackendServer.Response json(JSONObject json) {
        return BackendServer.Response.json(json);
    }

    // ---- login verification ----

    /**
     * uid, time and sign of the account SDK's login answer: the sign must be the account's, and
     * the account must exist. Answers the user, a new sign and time for the game server, the guid,
     * the game's pass-through text and ext.type ("registerAndLogin" the first time, else "login").
     */
    private BackendServer.Response verify(BackendServer.Request request) throws Exception {
        String uid = request.param("uid");
        String time = request.param("time");
        if (uid.isEmpty() || time.isEmpty() || !BackendServer.loginSign(uid, time).equals(request.param("sign"))) {
            return json(BackendServer.error(301, "登录签名错误"));
        }
        if (!accounts().containsKey(uid)) {
            return json(BackendServer.error(302, "账号不存在"));
        }
        boolean first = users().add(uid);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject cpExt = new JSONObject();
        cpExt.put("channel_name", request.param("channel_name"));
        cpExt.put("package_id", request.param("package_id"));
        JSONObject ext = new JSONObject();
        ext.put("type", first ? "registerAndLogin" : "login");
        JSONObject data = new JSONObject();
        data.put("user_id", uid);
        data.put("new_sign", BackendServer.loginSign(uid, timestamp));
        data.put("timestamp", timestamp);
        data.put("guid", BackendServer.md5(request.param("game_id") + ":" + uid).substring(0, 16));
        data.put("cp_ext", cpExt.toString());
        data.put("ext", ext);
        return json(BackendServer.ok(data));
    }

    // ---- real-name check ----

    /** real_name and id_card: a valid 18-digit id number answers realNameStatus 1 and the age. */
    private BackendServer.Response realName(BackendServer.Request request) throws Exception {
        LocalDate birthday = AccountApi.birthday(request.param("id_card"));
        if (request.param("real_name").trim().isEmpty() || birthday == null) {
            return json(BackendServer.error(401, "姓名或身份证号码不正确"));
        }
        JSONObject data = new JSONObject();
        data.put("realNameStatus", 1);
        data.put("age", Period.between(birthday, LocalDate.now()).getYears());
        return json(BackendServer.ok(data));
    }

    // ---- orders ----

    /**
     * A verified user_id, the game's cp_order_id and amount (fen, a positive whole number).
     * Answers the order id and its sign.
     */
    private BackendServer.Response createOrder(BackendServer.Request request) throws Exception {
        String userId = request.param("user_id");
        if (!users().contains(userId)) {
            return json(BackendServer.error(501, "用户未登录"));
        }
        if (request.param("cp_order_id").isEmpty()) {
            return json(BackendServer.error(502, "缺少游戏订单号"));
        }
        String amount = request.param("amount");
        if (!DIGITS.matcher(amount).matches() || Long.parseLong(amount) <= 0) {
            return json(BackendServer.error(503, "金额错误"));
        }
        String orderId = "F" + System.currentTimeMillis() + String.format("%04d", NEXT_ORDER.getAndIncrement() % 10000);
        Map<String, String> order = new ConcurrentHashMap<>(request.params);
        order.put("order_id", orderId);
        orders().put(orderId, order);
        JSONObject data = new JSONObject();
        data.put("order_id", orderId);
        data.put("order_sign", BackendServer.md5(orderId + userId + amount + BackendServer.LOGIN_SECRET));
        data.put("chmethod", false);
        return json(BackendServer.ok(data));
    }

    /** order_id and cp_order_id of a created order; the answer is always unpaid. */
    private BackendServer.Response checkOrder(BackendServer.Request request) throws Exception {
        Map<String, String> order = orders().get(request.param("order_id"));
        if (order == null) {
            return json(BackendServer.error(504, "订单不存在"));
        }
        if (!order.get("cp_order_id").equals(request.param("cp_order_id"))) {
            return json(BackendServer.error(505, "订单信息不符"));
        }
        JSONObject data = new JSONObject();
        data.put("order_id", order.get("order_id"));
        data.put("status", false);
        data.put("amount", order.get("amount"));
        data.put("money", String.valueOf(Long.parseLong(order.get("amount")) / 100.0));
        data.put("type", 0);
        data.put("equal_date", "");
        return json(BackendServer.ok(data));
    }

    // ---- role data ----

    /** A verified user_id, server_id and role_id; the report is kept in ROLES. */
    private BackendServer.Response role(String action, BackendServer.Request request) throws Exception {
        String userId = request.param("user_id");
        if (!users().contains(userId)) {
            return json(BackendServer.error(501, "用户未登录"));
        }
        if (request.param("server_id").isEmpty() || request.param("role_id").isEmpty()) {
            return json(BackendServer.error(601, "缺少角色信息"));
        }
        roles().add(action + ":" + userId + ":" + request.param("server_id") + ":" + request.param("role_id")
                + ":" + request.param("role_level"));
        return json(BackendServer.ok(null));
    }

    // ---- monitor log ----

    private BackendServer.Response monitorLog(BackendServer.Request request) throws Exception {
        monitorLogs().add(new ConcurrentHashMap<>(request.params));
        return json(BackendServer.ok(null));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, String>> accounts() {
        return (Map<String, Map<String, String>>) server.state.get(AccountApi.ACCOUNTS);
    }

    @SuppressWarnings("unchecked")
    private Set<String> users() {
        return (Set<String>) server.state.get(USERS);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, String>> orders() {
        return (Map<String, Map<String, String>>) server.state.get(ORDERS);
    }

    @SuppressWarnings("unchecked")
    private List<String> roles() {
        return (List<String>) server.state.get(ROLES);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> monitorLogs() {
        return (List<Map<String, String>>) server.state.get(MONITOR_LOGS);
    }
}
