/*
 * Part of the backend stand-in (see BackendServer): the pages the SDK shows in its WebViews.
 * "/pay/v1/pay" stands in for the cashier page that PaymentActivity opens: it decrypts the p
 * parameter that GameSdk.getPayUrl makes, checks its sign and that its order was created at the
 * fusion layer, and answers a plain page whose buttons call the page's `webView` script
 * interface (payClick, PayConfirm, Services) and hand the weixin/alipay links to the wallet apps.
 * "/web/account" stands in for the account centre's personal page, which calls the `GAMESDK`
 * script interface of ActicitySide.
 */
package backend;

import java.util.Map;

import org.json.JSONObject;

final class PayApi {
    private PayApi() {
    }

    static void register(BackendServer server) {
        server.route("/pay/v1/pay", request -> payPage(server, request));
        server.route("/web/account", request -> BackendServer.Response.html(ACCOUNT_PAGE));
    }

    /** The fields GameSdk.getPayUrl signs, in its order. */
    private static final String[] SIGNED = {"uid", "server_id", "server_name", "role_id", "callback_info",
            "notify_url", "timestamp", "app_key"};

    private static BackendServer.Response payPage(BackendServer server, BackendServer.Request request) throws Exception {
        // p is Base64 and not URL-encoded by the client, so it is read as sent ('+' stays '+').
        String p = request.rawQuery.get("p");
        String ts = request.param("ts");
        if (p == null || p.isEmpty() || ts.isEmpty()) {
            return page(400, "参数错误");
        }
        JSONObject order;
        try {
            order = new JSONObject(BackendServer.decrypt(p, BackendServer.payKey(ts)));
        } catch (Exception e) {
            return page(400, "参数解密失败");
        }
        StringBuilder signed = new StringBuilder();
        for (String field : SIGNED) {
            // Gson leaves out null values; GameSdk's string concatenation wrote them as "null".
            signed.append(order.has(field) ? order.getString(field) : "null");
        }
        if (!BackendServer.md5(signed.toString()).equals(order.optString("sign"))) {
            return page(403, "签名错误");
        }
        // callback_info carries the order that the fusion layer created (FusionApi)
        String orderId = order.optString("callback_info");
        Map<?, ?> orders = (Map<?, ?>) server.state.get(FusionApi.ORDERS);
        if (orders == null || !orders.containsKey(orderId)) {
            return page(404, "订单不存在");
        }
        String body = "<h3>订单支付</h3>"
                + "<p>角色：" + escape(order.optString("user_name")) + "（" + escape(order.optString("server_name")) + "）</p>"
                + "<p>金额：" + new java.math.BigDecimal(order.optString("fee")).movePointLeft(2).toPlainString() + " 元</p>"
                + "<p>订单号：" + escape(orderId) + "</p>"
                + "<button onclick=\"pay('weixin://wap/pay?prepayid=" + escape(orderId) + "')\">微信支付</button>"
                + "<button onclick=\"pay('alipays://platformapi/startapp?appId=20000067&amp;orderId=" + escape(orderId) + "')\">支付宝支付</button>"
                + "<button onclick=\"webView.PayConfirm()\">已完成支付</button>"
                + "<button onclick=\"webView.Services()\">联系客服</button>"
                + "<script>function pay(link){webView.payClick();webView.anLog('pay '+link);location.href=link;}</script>";
        return BackendServer.Response.html(html("订单支付", body));
    }

    private static BackendServer.Response page(int status, String message) {
        BackendServer.Response html = BackendServer.Response.html(html(message, "<p>" + message + "</p>"));
        return new BackendServer.Response(status, html.contentType, html.body);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static final String ACCOUNT_PAGE = html("个人中心",
            "<h3>个人中心</h3><p id=\"user\"></p><p id=\"role\"></p>"
                    + "<button onclick=\"GAMESDK.showloginView()\">切换账号</button>"
                    + "<button onclick=\"GAMESDK.Services()\">联系客服</button>"
                    + "<button onclick=\"GAMESDK.PhoneCallTask('4000000000')\">客服电话</button>"
                    + "<label><input type=\"checkbox\" id=\"notice\" onchange=\"GAMESDK.updateNotice(this.checked)\">公告提醒</label>"
                    + "<script>var u=JSON.parse(GAMESDK.getUserInfo()).user_info||{};var r=JSON.parse(GAMESDK.getRoleInfo());"
                    + "document.getElementById('user').textContent='账号：'+(u.name||'')+'  手机：'+(u.phone||'未绑定');"
                    + "document.getElementById('role').textContent='角色：'+(r.roleName||'');</script>");
}
