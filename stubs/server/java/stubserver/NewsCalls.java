/*
 * Part of the app-server stand-in (see StubServer): the dictionaries (every type of seed/dicts.json:
 * 11 the news categories, 14-17 the product sub-types), the news articles of seed/news.json with
 * their read and like counts, and the article pages under /page/news/<newsId>. An article page
 * defines likeNews(), which the app runs after a like: it shows the like on the page (the app
 * posts likeNewsUser itself).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class NewsCalls {
    private final JsonArray news;

    NewsCalls(StubServer server) {
        JsonObject dicts = StubServer.seed("dicts.json").getAsJsonObject("types");
        news = StubServer.seed("news.json").getAsJsonArray("news");

        server.call("selectDictTypeValueUser", r -> {
            JsonArray values = dicts.getAsJsonArray(r.str("typeId"));
            return StubServer.ok(StubServer.page(values == null ? new JsonArray() : values, r));
        });
        server.call("selectNewsUser", this::list);
        server.call("user/selectNewsUser", this::list);
        server.call("selectNewsFromIdUser", r -> {
            JsonObject article = byId(r.str("newsId"));
            if (article == null) {
                return StubServer.fail("文章不存在");
            }
            count(article, "browseTimes");
            return StubServer.ok(row(article));
        });
        server.call("likeNewsUser", r -> {
            JsonObject article = byId(r.str("newsId"));
            if (article == null) {
                return StubServer.fail("文章不存在");
            }
            count(article, "likeTimes");
            return StubServer.ok(null);
        });
        server.page("news", r -> {
            String[] parts = r.path.split("/");
            JsonObject article = parts.length > 1 ? byId(parts[1]) : null;
            return article == null ? "<html><body><p>文章不存在</p></body></html>" : page(article, r.base);
        });
    }

    /** A page of the articles of category newsType ("0" or none: all categories), newest first. */
    private JsonObject list(StubServer.Request r) {
        String type = r.str("newsType");
        JsonArray rows = new JsonArray();
        for (JsonElement e : news) {
            JsonObject article = e.getAsJsonObject();
            if (type.isEmpty() || "0".equals(type) || type.equals(article.get("newsType").getAsString())) {
                rows.add(row(article));
            }
        }
        return StubServer.ok(StubServer.page(rows, r));
    }

    private JsonObject byId(String newsId) {
        for (JsonElement e : news) {
            if (e.getAsJsonObject().get("newsId").getAsString().equals(newsId.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void count(JsonObject article, String field) {
        article.addProperty(field, article.get(field).getAsInt() + 1);
    }

    /** The article as a list row: everything but its text. */
    private static JsonObject row(JsonObject article) {
        JsonObject row = article.deepCopy();
        row.remove("content");
        return row;
    }

    private static String page(JsonObject a, String base) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">")
                .append("<title>").append(esc(a.get("title").getAsString())).append("</title>")
                .append("<style>body{font-family:sans-serif;margin:16px;color:#333}img{width:100%}")
                .append(".meta{color:#999;font-size:13px}.liked{color:#eb9e05}</style>")
                .append("<script>function likeNews(){var n=document.getElementById('likes');")
                .append("if(n.className!='liked'){n.textContent=parseInt(n.textContent,10)+1;n.className='liked';}}")
                .append("</script></head><body>")
                .append("<h2>").append(esc(a.get("title").getAsString())).append("</h2>")
                .append("<p class=\"meta\">").append(esc(a.get("newsTime").getAsString()))
                .append(" · ").append(a.get("browseTimes").getAsInt()).append("阅读 · 赞 <span id=\"likes\">")
                .append(a.get("likeTimes").getAsInt()).append("</span></p>");
        int img = a.get("newsImgId").getAsInt();
        html.append("<img src=\"").append(base).append("file/").append(img == 0 ? 1 : img).append("\">");
        for (JsonElement p : a.getAsJsonArray("content")) {
            html.append("<p>").append(esc(p.getAsString())).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
