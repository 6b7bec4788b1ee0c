/*
 * Part of the app-server stand-in (see StubServer): the 我的 tab's calls, per logged-in user. Each
 * user's account lives on the user's object: usableAmount, bankcards, takeCash (withdrawals), flow
 * (account entries) and orders (loan applications, also written by the apply calls). seed/my.json
 * gives the demo user a balance, a card, records and orders. Also the pages the tab opens: the
 * invite page, the member privileges and the VIP page (which takes no payment, so it makes no one
 * VIP).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MyCalls {
    private final StubServer server;
    private final JsonObject seed = StubServer.seed("my.json");
    private int nextCardId = 1;

    MyCalls(StubServer server) {
        this.server = server;
        for (String phone : seed.getAsJsonObject("accounts").keySet()) {
            JsonObject user = server.users.byPhone(phone);
            if (user != null) {
                open(user, seed.getAsJsonObject("accounts").getAsJsonObject(phone));
            }
        }
        server.call("user/selectMyUserInfo", r -> withUser(r, u -> {
            JsonObject data = new JsonObject();
            data.addProperty("name", text(u, "name"));
            data.addProperty("isCertRealName", "1".equals(text(u, "isCertRealName")) ? "1" : "0");
            data.addProperty("phone", text(u, "phone"));
            data.addProperty("level", u.has("level") ? u.get("level").getAsInt() : 0);
            return StubServer.ok(data);
        }));
        server.call("user/selectMyQRCodeUrlUser", r -> withUser(r, u -> {
            JsonObject data = new JsonObject();
            data.addProperty("url", r.base + "page/invite/" + text(u, "inviteCode"));
            return StubServer.ok(data);
        }));
        server.call("user/selectMyAccountUser", r -> withUser(r, u -> {
            JsonObject account = new JsonObject();
            account.addProperty("usableAmount", balance(u));
            JsonObject data = new JsonObject();
            data.add("account", account);
            return StubServer.ok(data);
        }));
        server.call("user/selectMyBankcardUser", r -> withUser(r, u -> {
            JsonObject data = new JsonObject();
            data.add("bankcardList", list(u, "bankcards").deepCopy());
            return StubServer.ok(data);
        }));
        server.call("user/selectBankAllUser", r -> withUser(r, u -> {
            JsonArray banks = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonElement b : seed.getAsJsonArray("banks")) {
                String name = b.getAsJsonObject().get("bankName").getAsString();
                if (!seen.contains(name)) {
                    seen.add(name);
                    JsonObject bank = new JsonObject();
                    bank.addProperty("bankName", name);
                    banks.add(bank);
                }
            }
            return StubServer.ok(banks);
        }));
        server.call("user/bingingBankcardUser", r -> withUser(r, u -> bindCard(u, r.str("bankCardNo").replace(" ", ""))));
        server.call("user/takeCashUser", r -> withUser(r, u -> takeCash(u, r.str("amount"), r.str("bankcardId"))));
        server.call("user/selectTakeCashUser", r -> withUser(r, u -> StubServer.ok(StubServer.page(newestFirst(list(u, "takeCash")), r))));
        server.call("user/selectFlowUser", r -> withUser(r, u -> StubServer.ok(StubServer.page(newestFirst(list(u, "flow")), r))));
        server.call("user/selectOrderUser", r -> withUser(r, u -> StubServer.ok(StubServer.page(newestFirst(list(u, "orders")), r))));
        server.call("user/selectMySubUser", r -> withUser(r, u -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : server.users.all()) {
                JsonObject sub = e.getAsJsonObject();
                if (sub.has("inviterId") && sub.get("inviterId").getAsInt() == u.get("userId").getAsInt()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("name", text(sub, "name"));
                    row.addProperty("phone", text(sub, "phone"));
                    row.addProperty("level", sub.has("level") ? sub.get("level").getAsInt() : 0);
                    rows.add(row);
                }
            }
            // The app asks for no page here: then every invited user comes on one page.
            if (r.str("pageSize").isEmpty()) {
                JsonObject data = new JsonObject();
                data.addProperty("lastPage", 1);
                data.add("list", rows);
                return StubServer.ok(data);
            }
            return StubServer.ok(StubServer.page(rows, r));
        }));
        server.page("invite", r -> invitePage(r.path.substring("invite".length()).replace("/", "")));
        server.page("privilege", r -> html("会员特权", "<h3>VIP会员可享</h3><ul><li>专属VIP贷款产品</li>"
                + "<li>更高额度，更低利率</li><li>申请优先审核</li><li>专属客服</li></ul>"));
        server.page("vip", r -> html("开通VIP", "<h3>VIP会员 ¥99/年</h3><p>开通后可申请VIP专属贷款产品。</p>"
                + "<button onclick=\"document.getElementById('pay').innerHTML='支付暂不可用，请稍后再试'\">立即开通</button>"
                + "<p id=\"pay\"></p>"));
    }

    private interface UserCall {
        JsonObject answer(JsonObject user);
    }

    private JsonObject withUser(StubServer.Request r, UserCall call) {
        JsonObject user = server.users.byToken(r);
        return user == null ? Users.loggedOut() : call.answer(user);
    }

    /** Gives a seeded user its account; seed orders take their product's fields. */
    private void open(JsonObject user, JsonObject account) {
        user.addProperty("usableAmount", account.get("usableAmount").getAsBigDecimal());
        for (String key : new String[]{"bankcards", "takeCash", "flow", "orders"}) {
            for (JsonElement e : account.getAsJsonArray(key)) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                if (key.equals("bankcards")) {
                    nextCardId = Math.max(nextCardId, row.get("id").getAsInt() + 1);
                }
                if (key.equals("orders")) {
                    JsonObject p = server.products.byId(row.get("productId").getAsInt());
                    String type = p.get("productTypeId").getAsString();
                    row.addProperty("productTypeId", p.get("productTypeId").getAsInt());
                    row.addProperty("prodTypeName", StubServer.seed("apply.json").getAsJsonObject("typeNames").get(type).getAsString());
                    row.addProperty("companyRootName", text(p, "companyRootName"));
                    row.addProperty("companyName", text(p, "companyName"));
                    row.addProperty("productTitle", text(p, "title"));
                    row.add("interestRateMin", p.get("interestRateMinShow"));
                }
                list(user, key).add(row);
            }
        }
    }

    JsonObject bindCard(JsonObject user, String cardNo) {
        if (!cardNo.matches("\\d{12,19}") || !luhn(cardNo)) {
            return StubServer.fail("银行卡号不正确");
        }
        if (!"1".equals(text(user, "isCertRealName"))) {
            return StubServer.fail("请先实名认证");
        }
        for (JsonElement e : list(user, "bankcards")) {
            if (e.getAsJsonObject().get("bankCardNo").getAsString().equals(cardNo)) {
                return StubServer.fail("该银行卡已绑定");
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("id", nextCardId++);
        card.addProperty("bankName", bankName(cardNo));
        card.addProperty("bankCardNo", cardNo);
        list(user, "bankcards").add(card);
        return StubServer.reply(0, "绑定成功");
    }

    /** A withdrawal: a positive amount no greater than the balance, to one of the user's cards. */
    JsonObject takeCash(JsonObject user, String amountText, String cardId) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountText.trim());
        } catch (NumberFormatException e) {
            return StubServer.fail("请输入提现金额");
        }
        if (amount.signum() <= 0) {
            return StubServer.fail("请输入提现金额");
        }
        JsonObject card = null;
        for (JsonElement e : list(user, "bankcards")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(cardId.trim())) {
                card = e.getAsJsonObject();
            }
        }
        if (card == null) {
            return StubServer.fail("请选择提现银行卡");
        }
        BigDecimal balance = user.has("usableAmount") ? user.get("usableAmount").getAsBigDecimal() : BigDecimal.ZERO;
        if (amount.compareTo(balance) > 0) {
            return StubServer.fail("提现金额超过可用余额");
        }
        user.addProperty("usableAmount", balance.subtract(amount));
        String now = String.valueOf(System.currentTimeMillis());
        JsonObject record = new JsonObject();
        record.addProperty("bankName", card.get("bankName").getAsString());
        record.addProperty("bankCardNo", card.get("bankCardNo").getAsString());
        record.addProperty("userName", text(user, "name"));
        record.addProperty("takeCashAmount", amount);
        record.addProperty("addTime", now);
        record.addProperty("stateName", "审核中");
        list(user, "takeCash").add(record);
        JsonObject flow = new JsonObject();
        flow.addProperty("incomeAmount", 0);
        flow.addProperty("spendingAmount", amount);
        flow.addProperty("remarks", "提现");
        flow.addProperty("addTime", now);
        list(user, "flow").add(flow);
        return StubServer.reply(0, "提现申请已提交");
    }

    static double balance(JsonObject user) {
        return user.has("usableAmount") ? user.get("usableAmount").getAsDouble() : 0;
    }

    /** The bank of the longest seeded prefix of cardNo. */
    String bankName(String cardNo) {
        String found = "银行卡";
        int length = 0;
        for (JsonElement b : seed.getAsJsonArray("banks")) {
            String bin = b.getAsJsonObject().get("bin").getAsString();
            if (cardNo.startsWith(bin) && bin.length() > length) {
                length = bin.length();
                found = b.getAsJsonObject().get("bankName").getAsString();
            }
        }
        return found;
    }

    /** The card number's check digit (its last) is right by the Luhn rule. */
    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The user's array under key, made empty where the user has none yet. */
    static JsonArray list(JsonObject user, String key) {
        if (!user.has(key) || !user.get(key).isJsonArray()) {
            user.add(key, new JsonArray());
        }
        return user.getAsJsonArray(key);
    }

    private static JsonArray newestFirst(JsonArray rows) {
        List<JsonElement> sorted = new ArrayList<>();
        rows.forEach(sorted::add);
        sorted.sort((a, b) -> Long.compare(time(b), time(a)));
        JsonArray out = new JsonArray();
        sorted.forEach(out::add);
        return out;
    }

    private static long time(JsonElement row) {
        try {
            return Long.parseLong(text(row.getAsJsonObject(), "addTime"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String invitePage(String code) {
        JsonObject inviter = null;
        for (JsonElement e : server.users.all()) {
            if (text(e.getAsJsonObject(), "inviteCode").equals(code)) {
                inviter = e.getAsJsonObject();
            }
        }
        if (inviter == null) {
            return html("邀请好友", "<p>邀请码无效</p>");
        }
        return html("邀请好友", "<h3>邀请好友，一起借钱更省心</h3><p>我的邀请码</p><h2 id=\"code\">" + code + "</h2>"
                + "<p>好友在注册时填写此邀请码，即成为您的团队成员。</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }
}
