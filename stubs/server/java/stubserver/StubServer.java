/*
 * Stand-in for the app's server (shared/SERVER.md), not part of the app. A small working replacement:
 * its state lives in memory, starts from the seed files in stubs/server/seed, and every reply is
 * computed from that state and the request. Pages and files it links to are served by itself, their
 * URLs built from the address it was called on. Tests start it in-process on the port of the app's
 * server_url; `main` starts it for a run by hand.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {
    public static final Gson GSON = new Gson();

    /** A POST call of the app: the reply object for the request. */
    public interface Call {
        JsonObject answer(Request request);
    }

    /** A page the server links to: its HTML for the request. */
    public interface Page {
        String html(Request request);
    }

    /** A file the server hands out under /download/name: its bytes. */
    public interface Download {
        byte[] bytes(Request request);
    }

    /** One request: its JSON body (empty for a page), query and the address it was sent to. */
    public static class Request {
        public final JsonObject body;
        public final String path;
        public final Map<String, String> query;
        /** "http://host:port/" as the client called it. */
        public final String base;

        Request(JsonObject body, String path, Map<String, String> query, String base) {
            this.body = body;
            this.path = path;
            this.query = query;
            this.base = base;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        public int num(String key, int def) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static StubServer running;

    private final HttpServer http;
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, Download> downloads = new HashMap<>();
    public Users users;
    public Products products;
    public HomeCalls home;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        install();
        http.start();
    }

    /** Starts the server on port, or, where it runs already, gives it its seed state again. */
    public static synchronized StubServer start(int port) throws IOException {
        if (running == null) {
            running = new StubServer(port);
        } else {
            running.install();
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }

    /** Loads every area's seed state and its calls. */
    private synchronized void install() {
        calls.clear();
        pages.clear();
        downloads.clear();
        users = new Users(this);
        products = new Products(this);
        new ConfigCalls(this);
        new ListCalls(this);
        new AccountCalls(this);
        new NewsCalls(this);
        new ApplyCalls(this);
        new MyCalls(this);
        home = new HomeCalls(this);
    }

    public void call(String path, Call call) {
        calls.put(path, call);
    }

    /** A file under /download/name. */
    public void download(String name, Download download) {
        downloads.put(name, download);
    }

    /** A page under /page/name, with the rest of its path and its query in the request. */
    public void page(String name, Page page) {
        pages.put(name, page);
    }

    // ---- replies ----

    public static JsonObject ok(JsonElement data) {
        JsonObject reply = reply(0, "成功");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    /** The reply of a call that closes the connection unanswered: the client sees a network failure. */
    public static final JsonObject DROP = new JsonObject();

    public static JsonObject fail(String message) {
        return reply(1, message);
    }

    public static JsonObject reply(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    /** The page of rows that pageNum and pageSize ask for, with the number of the last page. */
    public static JsonObject page(JsonArray rows, Request request) {
        int size = Math.max(1, request.num("pageSize", 10));
        int num = Math.max(1, request.num("pageNum", 1));
        JsonArray list = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(rows.size(), num * size); i++) {
            list.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("pageNum", num);
        data.addProperty("pageSize", size);
        data.addProperty("total", rows.size());
        data.addProperty("lastPage", Math.max(1, (rows.size() + size - 1) / size));
        data.add("list", list);
        return data;
    }

    /** A seed file of stubs/server/seed, read from the class path. */
    public static JsonObject seed(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()) + "/";
            if (path.startsWith("file/")) {
                send(ex, 200, "image/png", image(path.substring(5)));
                return;
            }
            if (path.startsWith("download/") && downloads.containsKey(path.substring(9))) {
                byte[] file = downloads.get(path.substring(9)).bytes(new Request(new JsonObject(), path, query, base));
                send(ex, 200, "application/vnd.android.package-archive", file);
                return;
            }
            if (path.startsWith("page/")) {
                String rest = path.substring(5);
                Page page = pages.get(rest.split("/")[0]);
                if (page == null) {
                    send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
                } else {
                    String html = page.html(new Request(new JsonObject(), rest, query, base));
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Call call = calls.get(path);
            if (call == null) {
                send(ex, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonObject reply;
            synchronized (this) {
                reply = call.answer(new Request(body, path, query, base));
            }
            if (reply == DROP) {
                ex.close();
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    query.put(java.net.URLDecoder.decode(kv[0], "UTF-8"),
                            kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The image of a file id: a 64x64 PNG in one colour that the id picks. */
    static byte[] image(String id) {
        int rgb = id.hashCode() & 0xffffff | 0x404040;
        int w = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < w; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xff);
        out.write(v >>> 8 & 0xff);
        out.write(v & 0xff);
    }
}
