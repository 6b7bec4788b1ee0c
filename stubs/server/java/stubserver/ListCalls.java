/*
 * Part of the app-server stand-in (see StubServer): the product and credit-card lists.
 * selectProductUser pages the products of seed/products.json that pass every filter the request
 * carries; selectCreditCard pages the cards of seed/cards.json, each card's apply page served here.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ListCalls {
    /** Request keys that must equal the product's field of the same name. */
    private static final String[] EQUAL = {"productTypeId", "productSubTypeId", "isTop", "isLargeAmount", "onlyVipProduct"};

    private final JsonArray cards;

    ListCalls(StubServer server) {
        cards = StubServer.seed("cards.json").getAsJsonArray("cards");
        server.call("selectProductUser", r -> StubServer.ok(StubServer.page(products(server.products.all(), r), r)));
        server.call("selectCreditCard", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement c : cards) {
                JsonObject card = c.getAsJsonObject().deepCopy();
                card.addProperty("linkUrlPc", r.base + "page/card/" + card.get("cardId").getAsInt());
                rows.add(card);
            }
            return StubServer.ok(StubServer.page(rows, r));
        });
        server.page("card", r -> cardPage(r));
    }

    /** The products that pass the request's filters, in seed order. */
    static JsonArray products(JsonArray all, StubServer.Request r) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : all) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("state").getAsInt() == 1 && matches(p, r)) {
                rows.add(p);
            }
        }
        return rows;
    }

    /**
     * Every filter present must hold: the EQUAL keys name the value itself, "limit" an amount
     * within limitMin..limitMax, "timeLimit" a number of months within timeLimitMin..timeLimitMax.
     * A filter whose value is not a number matches nothing.
     */
    static boolean matches(JsonObject p, StubServer.Request r) {
        for (String key : EQUAL) {
            if (!r.str(key).isEmpty() && number(r.str(key)) != p.get(key).getAsDouble()) {
                return false;
            }
        }
        return within(r.str("limit"), p, "limitMin", "limitMax")
                && within(r.str("timeLimit"), p, "timeLimitMin", "timeLimitMax");
    }

    private static boolean within(String value, JsonObject p, String min, String max) {
        if (value.isEmpty()) {
            return true;
        }
        double v = number(value);
        return v >= p.get(min).getAsDouble() && v <= p.get(max).getAsDouble();
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private JsonObject card(String id) {
        for (JsonElement c : cards) {
            if (c.getAsJsonObject().get("cardId").getAsString().equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** /page/card/ID: the card's apply page; /page/card/ID/done: the page after sending it. */
    private String cardPage(StubServer.Request r) {
        String[] parts = r.path.split("/");
        JsonObject card = parts.length > 1 ? card(parts[1]) : null;
        if (card == null) {
            return "<html><body><h3>没有这张卡</h3></body></html>";
        }
        String name = card.get("bankName").getAsString() + card.get("cardName").getAsString();
        if (parts.length > 2 && parts[2].equals("done")) {
            return "<html><head><meta charset='utf-8'><title>" + name + "</title></head><body>"
                    + "<h3>" + name + "</h3><p>申请已提交，银行将电话联系 " + r.query.getOrDefault("phone", "") + "</p></body></html>";
        }
        return "<html><head><meta charset='utf-8'><title>" + name + "</title></head><body>"
                + "<h3>" + name + "</h3><p>" + card.get("cardFeatures").getAsString() + "</p>"
                + "<form action='" + r.base + "page/card/" + parts[1] + "/done'>"
                + "姓名 <input name='name'><br>手机号 <input name='phone'><br>"
                + "<button type='submit'>立即申请</button></form></body></html>";
    }
}
