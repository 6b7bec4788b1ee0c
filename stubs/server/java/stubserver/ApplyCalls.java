/*
 * Part of the app-server stand-in (see StubServer): a product's details, the applicant property
 * values (seed/apply.json), applications and the third-party apply pages. Every application becomes
 * an order in the applying user's "orders" (the user of the token, else the user with that phone);
 * an application from a phone no user has is kept in guestOrders.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ApplyCalls {
    private final StubServer server;
    private final JsonObject seed = StubServer.seed("apply.json");
    /** Orders of phones that belong to no user. */
    public final JsonArray guestOrders = new JsonArray();

    ApplyCalls(StubServer server) {
        this.server = server;
        server.call("selectProductFromIdUser", r -> {
            JsonObject product = server.products.byId(r.num("productId", -1));
            if (product == null) {
                return StubServer.fail("产品不存在");
            }
            JsonObject p = product.deepCopy();
            p.addProperty("thirdPartyPlatformApplyUrl",
                    p.get("thirdParty").getAsBoolean() ? r.base + "page/apply/" + p.get("productId").getAsInt() : "");
            JsonObject data = new JsonObject();
            data.add("product", p);
            data.add("listProp", new JsonArray());
            return StubServer.ok(data);
        });
        server.call("selectPropValueUser", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("props")) {
                if (r.str("propId").isEmpty() || e.getAsJsonObject().get("propId").getAsString().equals(r.str("propId"))) {
                    list.add(e);
                }
            }
            return StubServer.ok(list);
        });
        server.call("applyProductUser", this::apply);
        server.call("user/upLoanDataUser", this::upLoanData);
        server.page("apply", this::applyPage);
    }

    /** An application: with a captchaId the SMS code must be the one sent for it to that phone. */
    private JsonObject apply(StubServer.Request r) {
        String phone = r.str("phone");
        if (phone.isEmpty() || r.str("smsCode").isEmpty()) {
            return StubServer.fail("请填写手机号和验证码");
        }
        if (r.body.has("captchaId") && !server.users.checkSms(phone, r.str("captchaId"), r.str("smsCode"))) {
            return StubServer.fail("验证码错误");
        }
        JsonObject product = null;
        if (!r.str("productId").isEmpty()) {
            product = server.products.byId(r.num("productId", -1));
            if (product == null) {
                return StubServer.fail("产品不存在");
            }
        }
        JsonObject order = order(product, r);
        order.addProperty("nickName", r.str("nickName"));
        order.addProperty("phone", phone);
        for (String key : new String[]{"manJob", "manHouseType", "manMarriage", "manMonthIncome"}) {
            if (r.body.has(key)) {
                order.addProperty(key, r.str(key));
            }
        }
        JsonObject user = server.users.byToken(r);
        if (user == null) {
            user = server.users.byPhone(phone);
        }
        if (user == null) {
            guestOrders.add(order);
        } else {
            orders(user).add(order);
        }
        return StubServer.reply(0, "申请成功");
    }

    /**
     * The applicant's data of a logged-in application: it goes on the order orderId names, else on
     * the user's latest order of the product, else on a new order of the product.
     */
    private JsonObject upLoanData(StubServer.Request r) {
        JsonObject user = server.users.byToken(r);
        if (user == null) {
            return Users.loggedOut();
        }
        JsonObject product = server.products.byId(r.num("productId", -1));
        if (product == null) {
            return StubServer.fail("产品不存在");
        }
        JsonObject order = null;
        for (JsonElement e : orders(user)) {
            JsonObject o = e.getAsJsonObject();
            if (r.str("orderId").isEmpty() ? o.get("productId").getAsInt() == product.get("productId").getAsInt()
                    : o.get("orderId").getAsString().equals(r.str("orderId"))) {
                order = o;
            }
        }
        if (order == null) {
            if (!r.str("orderId").isEmpty()) {
                return StubServer.fail("订单不存在");
            }
            order = order(product, r);
            order.addProperty("nickName", user.get("name").getAsString());
            order.addProperty("phone", user.get("phone").getAsString());
            orders(user).add(order);
        }
        for (String key : new String[]{"manJob", "manHouseType", "manMarriage", "manMonthIncome"}) {
            order.addProperty(key, r.str(key));
        }
        return StubServer.ok(null);
    }

    /** A new order: a MyLoanData row for the product (none for a quick application). */
    private JsonObject order(JsonObject product, StubServer.Request r) {
        int orderId = nextOrderId();
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("orderId", orderId);
        o.addProperty("orderNo", String.format("D%tY%<tm%<td%05d", now, orderId));
        o.addProperty("orderStateName", seed.get("orderStateName").getAsString());
        o.addProperty("amount", number(r.str("amount")));
        o.addProperty("timeLimit", number(r.str("timeLimit")));
        o.addProperty("interestRate", 0);
        o.addProperty("addTime", String.valueOf(now));
        if (product == null) {
            o.addProperty("productId", 0);
            o.addProperty("productTypeId", 0);
            o.addProperty("prodTypeName", seed.get("quickTypeName").getAsString());
            o.addProperty("companyRootName", "");
            o.addProperty("companyName", "");
            o.addProperty("productTitle", seed.get("quickTypeName").getAsString());
            o.addProperty("interestRateMin", 0);
        } else {
            String type = product.get("productTypeId").getAsString();
            o.addProperty("productId", product.get("productId").getAsInt());
            o.addProperty("productTypeId", product.get("productTypeId").getAsInt());
            o.addProperty("prodTypeName", seed.getAsJsonObject("typeNames").get(type).getAsString());
            o.addProperty("companyRootName", product.get("companyRootName").getAsString());
            o.addProperty("companyName", product.get("companyName").getAsString());
            o.addProperty("productTitle", product.get("title").getAsString());
            o.addProperty("interestRateMin", product.get("interestRateMinShow").getAsDouble());
            product.addProperty("appliedCount", product.get("appliedCount").getAsInt() + 1);
        }
        return o;
    }

    private static JsonArray orders(JsonObject user) {
        if (!user.has("orders")) {
            user.add("orders", new JsonArray());
        }
        return user.getAsJsonArray("orders");
    }

    private int nextOrderId() {
        int max = 0;
        JsonArray all = new JsonArray();
        all.addAll(guestOrders);
        for (JsonElement u : server.users.all()) {
            if (u.getAsJsonObject().has("orders")) {
                all.addAll(u.getAsJsonObject().getAsJsonArray("orders"));
            }
        }
        for (JsonElement o : all) {
            max = Math.max(max, o.getAsJsonObject().get("orderId").getAsInt());
        }
        return max + 1;
    }

    /** An amount or term as sent (text), as a number: whole where it is whole, 0 where it is none. */
    private static Number number(String text) {
        try {
            double d = Double.parseDouble(text.trim());
            return d == Math.rint(d) ? (Number) (long) d : (Number) d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The third party's apply pages: /page/apply/<productId> shows the product and links to its
     * form, /page/apply/<productId>/form.
     */
    private String applyPage(StubServer.Request r) {
        String[] parts = r.path.split("/");
        JsonObject product = parts.length > 1 ? server.products.byId(parseInt(parts[1])) : null;
        if (product == null) {
            return "<html><body><p>产品不存在</p></body></html>";
        }
        String title = product.get("companyRootName").getAsString() + "-" + product.get("title").getAsString();
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h3>").append(title).append("</h3>");
        if (parts.length > 2 && parts[2].equals("form")) {
            html.append("<form><p>姓名 <input name=\"name\"></p><p>手机号 <input name=\"phone\"></p>")
                    .append("<p><button type=\"button\" onclick=\"document.body.innerHTML='<p>申请已提交</p>'\">提交</button></p></form>");
        } else {
            html.append("<p>").append(product.get("productInfo").getAsString()).append("</p>")
                    .append("<p><a href=\"").append(r.base).append("page/apply/").append(parts[1]).append("/form\">立即申请</a></p>");
        }
        return html.append("</body></html>").toString();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
