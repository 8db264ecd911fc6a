/* Part of the backend stand-in (see BackendServer): the account SDK's calls (init, codes, login, the kinds of register, phone login auth, real name, bind phone, registration log, account times). */
package backend;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Routes under "/lm/" as cn.lm.sdk.apiAndCallback.ApiClient calls them. Every call carries
 * game_id (digits), from_id, plan_id, channel, device_id and ts (seconds). Login and register answers are encrypted
 * (BackendServer.encrypted) and hold the account, the login time and its sign
 * (BackendServer.loginSign), which the fusion layer's login verification checks.
 */
final class AccountApi {
    /** state key: Map<String, Map<String, String>>, the accounts by user id */
    static final String ACCOUNTS = "accounts";
    /** state key: Map<String, String>, the last code sent to each mobile (the stand-in's "SMS") */
    static final String CODES = "lm.codes";
    /** state key: Set<String>, game ids whose init is refused (closed games) */
    static final String CLOSED_GAMES = "lm.closed_games";
    /** state key: List<String>, each registration log "user_id:type", in order */
    static final String REG_LOGS = "lm.reg_logs";
    /** state key: List<String>, each account time report "uid:game_id:time", in order */
    static final String ACCOUNT_TIMES = "lm.account_times";
    /** state key: Integer, reg_ui_cfg of the init answer (2: real name right after register); default 1 */
    static final String REG_UI_CFG = "lm.reg_ui_cfg";
    /** state key: Integer, login_real_name_cfg for accounts without real name; default 0 */
    static final String LOGIN_REAL_NAME_CFG = "lm.login_real_name_cfg";
    /** state key: Integer, risk_tips_cfg.mode for accounts without phone (1, 2: ask to bind); default 0 */
    static final String RISK_MODE = "lm.risk_mode";
    /** state key: String, the login notice of the init answer; default none */
    static final String LOGIN_NOTICE = "lm.login_notice";

    private static final long CODE_LIFETIME = 300;
    private static final Pattern DIGITS = Pattern.compile("\\d+");
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NAME = Pattern.compile("^[A-Za-z0-9]{5,20}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    private static final AtomicLong NEXT_USER_ID = new AtomicLong(10001);

    private AccountApi() {
    }

    static void register(BackendServer server) {
        server.state.put(ACCOUNTS, new ConcurrentHashMap<String, Map<String, String>>());
        server.state.put(CODES, new ConcurrentHashMap<String, String>());
        server.state.put(CLOSED_GAMES, ConcurrentHashMap.newKeySet());
        server.state.put(REG_LOGS, new CopyOnWriteArrayList<String>());
        server.state.put(ACCOUNT_TIMES, new CopyOnWriteArrayList<String>());
        AccountApi api = new AccountApi();
        api.server = server;
        server.route("/lm/init", checked(api::init));
        server.route("/lm/send_code", checked(api::sendCode));
        server.route("/lm/login", checked(api::login));
        server.route("/lm/phone_login", checked(api::phoneLogin));
        server.route("/lm/register", checked(api::register));
        server.route("/lm/phone_register", checked(api::phoneRegister));
        server.route("/lm/real_name_register", checked(api::realNameRegister));
        server.route("/lm/phone_real_name_register", checked(api::phoneRealNameRegister));
        server.route("/lm/phone_login_auth", checked(api::phoneLoginAuth));
        server.route("/lm/bind_phone", checked(api::bindPhone));
        server.route("/lm/add_real_name", checked(api::addRealName));
        server.route("/lm/reg_log", checked(api::regLog));
        server.route("/lm/account_times", checked(api::accountTimes));
    }

    private BackendServer server;

    /** Refuses a call without a game id or time before its own handler runs. */
    private static BackendServer.Handler checked(BackendServer.Handler handler) {
        return request -> {
            if (!DIGITS.matcher(request.param("game_id")).matches()) {
                return json(BackendServer.error(101, "游戏参数错误"));
            }
            if (!DIGITS.matcher(request.param("ts")).matches()) {
                return json(BackendServer.error(102, "时间参数错误"));
            }
            return handler.handle(request);
        };
    }

    private static BackendServer.Response json(JSONObject json) {
        return BackendServer.Response.json(json);
    }

    // ---- init ----

    private BackendServer.Response init(BackendServer.Request request) throws Exception {
        if (closedGames().contains(request.param("game_id"))) {
            return json(BackendServer.error(201, "游戏维护中, 请稍后再试"));
        }
        JSONObject data = new JSONObject();
        data.put("isdisplay", "0");
        data.put("help_url", "客服电话: 4008000000_客服QQ: 800000000");
        data.put("hongbao", "0");
        data.put("login_notice", String.valueOf(server.state.getOrDefault(LOGIN_NOTICE, "")));
        data.put("reg_ui_cfg", (int) server.state.getOrDefault(REG_UI_CFG, 1));
        return json(BackendServer.encrypted(data));
    }

    // ---- codes ----

    private BackendServer.Response sendCode(BackendServer.Request request) throws Exception {
        String mobile = request.param("mobile");
        if (!PHONE.matcher(mobile).matches()) {
            return json(BackendServer.error(301, "手机号格式错误"));
        }
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        codes().put(mobile, code);
        String timeout = String.valueOf(now() + CODE_LIFETIME);
        JSONObject data = new JSONObject();
        data.put("code_sign", codeSign(mobile, timeout));
        data.put("timeout", timeout);
        return json(BackendServer.encrypted(data));
    }

    private static String codeSign(String mobile, String timeout) {
        return BackendServer.md5(mobile + timeout + BackendServer.LOGIN_SECRET);
    }

    /** null when mobile, code, code_sign and timeout fit a code sent (the code is then used up); else the error. */
    private JSONObject takeSignedCode(BackendServer.Request request) {
        String mobile = request.param("mobile");
        String timeout = request.param("timeout");
        if (!codeSign(mobile, timeout).equals(request.param("code_sign"))) {
            return BackendServer.error(302, "请先获取验证码");
        }
        if (!DIGITS.matcher(timeout).matches() || Long.parseLong(timeout) < now()) {
            return BackendServer.error(303, "验证码已过期");
        }
        return takeCode(mobile, request.param("code"));
    }

    private JSONObject takeCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes().get(mobile))) {
            return BackendServer.error(304, "验证码错误");
        }
        codes().remove(mobile);
        return null;
    }

    // ---- login ----

    private BackendServer.Response login(BackendServer.Request request) throws Exception {
        Map<String, String> account = find("user_name", request.param("user_name"));
        if (account == null || !account.get("password").equals(request.param("password"))) {
            return json(BackendServer.error(401, "账号或密码错误"));
        }
        return loginAnswer(account, request);
    }

    private BackendServer.Response phoneLogin(BackendServer.Request request) throws Exception {
        Map<String, String> account = find("mobile", request.param("mobile"));
        if (account == null) {
            return json(BackendServer.error(402, "该手机号未注册"));
        }
        JSONObject error = takeSignedCode(request);
        if (error != null) {
            return json(error);
        }
        return loginAnswer(account, request);
    }

    /** Logs in the number, signing it up first when it has no account. */
    private BackendServer.Response phoneLoginAuth(BackendServer.Request request) throws Exception {
        String mobile = request.param("mobile");
        if (!PHONE.matcher(mobile).matches()) {
            return json(BackendServer.error(301, "手机号格式错误"));
        }
        JSONObject error = takeCode(mobile, request.param("code"));
        if (error != null) {
            return json(error);
        }
        Map<String, String> account = find("mobile", mobile);
        if (account == null) {
            account = create("m" + mobile, randomPassword(), mobile);
        }
        return loginAnswer(account, request);
    }

    // ---- register ----

    private BackendServer.Response register(BackendServer.Request request) throws Exception {
        JSONObject error = checkNewAccount(request.param("user_name"), request.param("password"));
        if (error != null) {
            return json(error);
        }
        return loginAnswer(create(request.param("user_name"), request.param("password"), ""), request);
    }

    private BackendServer.Response phoneRegister(BackendServer.Request request) throws Exception {
        JSONObject error = checkNewPhone(request);
        if (error != null) {
            return json(error);
        }
        String mobile = request.param("mobile");
        return loginAnswer(create("m" + mobile, randomPassword(), mobile), request);
    }

    private BackendServer.Response realNameRegister(BackendServer.Request request) throws Exception {
        JSONObject error = checkNewAccount(request.param("user_name"), request.param("password"));
        if (error == null) {
            error = checkRealName(request);
        }
        if (error != null) {
            return json(error);
        }
        Map<String, String> account = create(request.param("user_name"), request.param("password"), "");
        setRealName(account, request);
        return loginAnswer(account, request);
    }

    private BackendServer.Response phoneRealNameRegister(BackendServer.Request request) throws Exception {
        JSONObject error = checkRealName(request);
        if (error == null) {
            error = checkNewPhone(request);
        }
        if (error != null) {
            return json(error);
        }
        String mobile = request.param("mobile");
        Map<String, String> account = create("m" + mobile, randomPassword(), mobile);
        setRealName(account, request);
        return loginAnswer(account, request);
    }

    private JSONObject checkNewAccount(String name, String password) {
        if (!NAME.matcher(name).matches()) {
            return BackendServer.error(501, "用户名需为5-20位字母或数字");
        }
        if (!PASSWORD.matcher(password).matches()) {
            return BackendServer.error(502, "密码需为6-20位字母或数字");
        }
        if (find("user_name", name) != null) {
            return BackendServer.error(503, "该用户名已被注册");
        }
        return null;
    }

    private JSONObject checkNewPhone(BackendServer.Request request) {
        if (find("mobile", request.param("mobile")) != null) {
            return BackendServer.error(504, "该手机号已注册");
        }
        return takeSignedCode(request);
    }

    // ---- the signed-in account ----

    private BackendServer.Response bindPhone(BackendServer.Request request) throws Exception {
        Map<String, String> account = accounts().get(request.param("user_id"));
        if (account == null) {
            return json(BackendServer.error(601, "账号不存在"));
        }
        String mobile = request.param("mobile");
        Map<String, String> owner = find("mobile", mobile);
        if (owner != null && owner != account) {
            return json(BackendServer.error(602, "该手机号已绑定其他账号"));
        }
        JSONObject error = takeSignedCode(request);
        if (error != null) {
            return json(error);
        }
        account.put("mobile", mobile);
        JSONObject data = new JSONObject();
        data.put("phone", mobile);
        return json(BackendServer.encrypted(data));
    }

    private BackendServer.Response addRealName(BackendServer.Request request) throws Exception {
        Map<String, String> account = accounts().get(request.param("user_id"));
        if (account == null) {
            return json(BackendServer.error(601, "账号不存在"));
        }
        JSONObject error = checkRealName(request);
        if (error != null) {
            return json(error);
        }
        setRealName(account, request);
        JSONObject data = new JSONObject();
        data.put("real_name_status", "1");
        data.put("age", Integer.parseInt(account.get("age")));
        return json(BackendServer.encrypted(data));
    }

    private BackendServer.Response regLog(BackendServer.Request request) throws Exception {
        String type = request.param("type");
        if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
            return json(BackendServer.error(701, "日志类型错误"));
        }
        if (!type.equals("1") && !accounts().containsKey(request.param("user_id"))) {
            return json(BackendServer.error(601, "账号不存在"));
        }
        list(REG_LOGS).add(request.param("user_id") + ":" + type);
        return json(BackendServer.ok(null));
    }

    private BackendServer.Response accountTimes(BackendServer.Request request) throws Exception {
        if (!accounts().containsKey(request.param("uid"))) {
            return json(BackendServer.error(601, "账号不存在"));
        }
        if (!DIGITS.matcher(request.param("time")).matches()) {
            return json(BackendServer.error(702, "时长参数错误"));
        }
        list(ACCOUNT_TIMES).add(request.param("uid") + ":" + request.param("game_id") + ":" + request.param("time"));
        return json(BackendServer.ok(null));
    }

    // ---- real name ----

    private static JSONObject checkRealName(BackendServer.Request request) {
        if (request.param("real_name").trim().isEmpty()) {
            return BackendServer.error(801, "姓名不能为空");
        }
        if (birthday(request.param("id_number")) == null) {
            return BackendServer.error(802, "身份证号码无效");
        }
        return null;
    }

    private static void setRealName(Map<String, String> account, BackendServer.Request request) {
        LocalDate birthday = birthday(request.param("id_number"));
        account.put("real_name_status", "1");
        account.put("age", String.valueOf(java.time.Period.between(birthday, LocalDate.now()).getYears()));
    }

    /** The birthday of a valid id number (18 digits with checksum, or the old 15 digits), or null. */
    static LocalDate birthday(String id) {
        if (id != null && id.matches("\\d{15}")) {
            id = id.substring(0, 6) + "19" + id.substring(6) + "0";
        } else if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return null;
        } else if (!checksumFits(id)) {
            return null;
        }
        try {
            LocalDate birthday = LocalDate.of(Integer.parseInt(id.substring(6, 10)),
                    Integer.parseInt(id.substring(10, 12)), Integer.parseInt(id.substring(12, 14)));
            return birthday.isAfter(LocalDate.now()) ? null : birthday;
        } catch (java.time.DateTimeException e) {
            return null;
        }
    }

    private static boolean checksumFits(String id) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // ---- accounts ----

    private Map<String, String> create(String name, String password, String mobile) {
        Map<String, String> account = new ConcurrentHashMap<>();
        String userId = String.valueOf(NEXT_USER_ID.getAndIncrement());
        account.put("user_id", userId);
        account.put("user_name", name);
        account.put("password", password);
        account.put("mobile", mobile);
        account.put("real_name_status", "0");
        account.put("age", "0");
        accounts().put(userId, account);
        return account;
    }

    /**
     * The login answer: the account, the login time and its sign, and what the client is to ask
     * of the user after login (real name, phone binding).
     */
    private BackendServer.Response loginAnswer(Map<String, String> account, BackendServer.Request request) throws Exception {
        String time = String.valueOf(now());
        boolean realName = "1".equals(account.get("real_name_status"));
        boolean hasPhone = !account.get("mobile").isEmpty();
        JSONObject data = new JSONObject();
        data.put("user_id", account.get("user_id"));
        data.put("user_name", account.get("user_name"));
        data.put("password", account.get("password"));
        data.put("mobile", account.get("mobile"));
        data.put("email", "");
        data.put("game_id", request.param("game_id"));
        data.put("time", time);
        data.put("sign", BackendServer.loginSign(account.get("user_id"), time));
        data.put("age", Integer.parseInt(account.get("age")));
        data.put("real_name_status", realName ? 1 : 0);
        data.put("login_real_name_cfg", realName ? 0 : (int) server.state.getOrDefault(LOGIN_REAL_NAME_CFG, 0));
        data.put("charge_limit", 0);
        data.put("charge_limit_view_cfg", 0);
        data.put("is_visitor", 0);
        JSONObject risk = new JSONObject();
        risk.put("mode", hasPhone ? 0 : (int) server.state.getOrDefault(RISK_MODE, 0));
        risk.put("showtype", 0);
        data.put("risk_tips_cfg", risk);
        return json(BackendServer.encrypted(data));
    }

    private Map<String, String> find(String field, String value) {
        if (value.isEmpty()) {
            return null;
        }
        for (Map<String, String> account : accounts().values()) {
            if (value.equals(account.get(field))) {
                return account;
            }
        }
        return null;
    }

    private static String randomPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder("p");
        for (int i = 0; i < 9; i++) {
            sb.append(chars.charAt(ThreadLocalRandom.current().nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, String>> accounts() {
        return (Map<String, Map<String, String>>) server.state.get(ACCOUNTS);
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> codes() {
        return (Map<String, String>) server.state.get(CODES);
    }

    @SuppressWarnings("unchecked")
    private Set<String> closedGames() {
        return (Set<String>) server.state.get(CLOSED_GAMES);
    }

    @SuppressWarnings("unchecked")
    private List<String> list(String key) {
        return (List<String>) server.state.get(key);
    }
}
