/*
 * Part of the app-server stand-in (see StubServer): the loan products of seed/products.json. The
 * calls that list and show them are added by their areas.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Products {
    private final JsonArray products;

    Products(StubServer server) {
        products = StubServer.seed("products.json").getAsJsonArray("products");
    }

    public JsonArray all() {
        return products;
    }

    public JsonObject byId(int productId) {
        for (JsonElement p : products) {
            if (p.getAsJsonObject().get("productId").getAsInt() == productId) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }
}
