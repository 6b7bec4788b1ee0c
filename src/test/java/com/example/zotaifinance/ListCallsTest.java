/*
 * Posts JSON filters straight to the server's selectProductUser and selectCreditCard calls with
 * OkHttp, then checks which product ids come back, how lastPage and list behave past the last
 * page, and that a card's link serves a page naming that card. Before each test, setUp gets the
 * server through Net.server() and reads its base URL from R.string.server_url, which the
 * Robolectric runner makes readable. Every request shares the one OkHttp client, and ids builds on
 * post.
 */
package com.example.zotaifinance;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stand-in's list calls, the filters and paging every product list rests on. */
@RunWith(RobolectricTestRunner.class)
public class ListCallsTest {
    private final OkHttpClient http = new OkHttpClient();
    private String base;

    @Before
    public void setUp() {
        Net.server();
        base = RuntimeEnvironment.getApplication().getString(R.string.server_url);
    }

    private String get(String url) throws Exception {
        // Blocks until the whole reply is in and reads its body as text, whatever the status.
        return http.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    private JsonObject post(String path, String... keyValues) throws Exception {
        JsonObject body = new JsonObject();
        // keyValues alternate name and value, and every value is stored as a JSON string, so 17
        // goes out as "17"; an odd count throws at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            body.addProperty(keyValues[i], keyValues[i + 1]);
        }
        RequestBody rb = RequestBody.create(MediaType.parse("application/json"), body.toString());
        String reply = http.newCall(new Request.Builder().url(base + path).post(rb).build()).execute().body().string();
        // The reply must be a JSON object; callers read data from it.
        return JsonParser.parseString(reply).getAsJsonObject();
    }

    /** The productIds of one page of selectProductUser (all rows when the page is large). */
    private List<Integer> ids(String... filters) throws Exception {
        // Two extra slots put pageSize 100 after the filters, so one page holds every match in
        // these tests, e.g. the 15 products of type 17.
        String[] keyValues = new String[filters.length + 2];
        System.arraycopy(filters, 0, keyValues, 0, filters.length);
        keyValues[filters.length] = "pageSize";
        keyValues[filters.length + 1] = "100";
        List<Integer> ids = new ArrayList<>();
        for (JsonElement row : post("selectProductUser", keyValues).getAsJsonObject("data").getAsJsonArray("list")) {
            ids.add(row.getAsJsonObject().get("productId").getAsInt());
        }
        return ids;
    }

    @Test
    public void productFiltersCombineAndAmountAndTermAreInclusiveRanges() throws Exception {
        assertEquals(15, ids("productTypeId", "17").size());
        assertEquals("[4, 5, 6]", ids("productTypeId", "14", "productSubTypeId", "1402").toString());
        assertEquals("[20, 25, 30]", ids("productTypeId", "16", "onlyVipProduct", "1").toString());
        // isTop marks every third product from 3 to 45, 15 in all, which the paging test splits
        // into pages.
        assertEquals("[3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36, 39, 42, 45]", ids("isTop", "1").toString());
        // Filters combine: only the large-amount products that are also of type 17 remain.
        assertEquals("[31, 36, 41, 44]", ids("isLargeAmount", "1", "productTypeId", "17").toString());
        // 5000 is product 20's lowest amount and product 21's highest: both are in; 5001 drops 21.
        List<Integer> at5000 = ids("limit", "5000");
        assertTrue(at5000.contains(20) && at5000.contains(21));
        assertTrue(!ids("limit", "5001").contains(21));
        // With limit and timeLimit together, a product must cover amount 3000 and term 3 at once.
        assertEquals("[21, 23, 26, 30, 33, 34, 37, 39, 40, 42, 43]", ids("limit", "3000", "timeLimit", "3").toString());
        // A filter value that is no number (a tab without its sub-type) matches nothing.
        assertEquals(0, ids("productSubTypeId", "null").size());
    }

    @Test
    public void pagesEndAtLastPageAndAPageBeyondItIsEmpty() throws Exception {
        // 15 top products in pages of 8: page 2 holds the last 7, and lastPage is ceil(15 / 8) =
        // 2.
        JsonObject page2 = post("selectProductUser", "isTop", "1", "pageNum", "2", "pageSize", "8").getAsJsonObject("data");
        assertEquals(2, page2.get("lastPage").getAsInt());
        assertEquals(7, page2.getAsJsonArray("list").size());
        // Asking past the end gives an empty list, while lastPage stays 2.
        JsonObject page3 = post("selectProductUser", "isTop", "1", "pageNum", "3", "pageSize", "8").getAsJsonObject("data");
        assertEquals(2, page3.get("lastPage").getAsInt());
        assertEquals(0, page3.getAsJsonArray("list").size());
    }

    @Test
    public void creditCardsPageAndEachLinksToItsApplyPageOnThisServer() throws Exception {
        // Page 2 holding 3 cards at 8 per page means 11 cards in all.
        JsonObject data = post("selectCreditCard", "pageNum", "2", "pageSize", "8").getAsJsonObject("data");
        assertEquals(2, data.get("lastPage").getAsInt());
        JsonArray list = data.getAsJsonArray("list");
        assertEquals(3, list.size());
        JsonObject card = list.get(0).getAsJsonObject();
        String link = card.get("linkUrlPc").getAsString();
        // The link, and below the page, is the assertion message, so a failure shows what came
        // back.
        assertTrue(link, link.startsWith(base + "page/card/"));
        String page = get(link);
        // The fetched page must show the bank name and card name run together.
        assertTrue(page, page.contains(card.get("bankName").getAsString() + card.get("cardName").getAsString()));
    }
}
