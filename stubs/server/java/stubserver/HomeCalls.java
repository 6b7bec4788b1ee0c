/*
 * Part of the app-server stand-in (see StubServer): the home screen's banners and their pages, the
 * app's version and its update file, and the push tokens of the users' devices.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HomeCalls {
    private final JsonArray banners;
    private final JsonObject apps;

    HomeCalls(StubServer server) {
        JsonObject seed = StubServer.seed("home.json");
        banners = seed.getAsJsonArray("banners");
        apps = seed.getAsJsonObject("apps");

        server.call("selectBannerUser", r -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : banners) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("bannerType").getAsString().equals(r.str("bannerType"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("imgId", b.get("imgId").getAsString());
                    row.addProperty("url", r.base + "page/banner/" + b.get("imgId").getAsString());
                    row.addProperty("title", b.get("title").getAsString());
                    data.add(row);
                }
            }
            return StubServer.ok(data);
        });
        server.page("banner", r -> {
            JsonObject b = banner(r.path.substring("banner/".length()));
            if (b == null) {
                return "<html><body><p>活动已结束</p></body></html>";
            }
            return "<html><head><meta charset=\"utf-8\"><title>" + b.get("title").getAsString() + "</title></head>"
                    + "<body><h3>" + b.get("title").getAsString() + "</h3><p>" + b.get("text").getAsString()
                    + "</p></body></html>";
        });

        server.call("selectSetAppVerInfoUser", r -> {
            JsonObject app = apps.getAsJsonObject(r.str("name"));
            if (app == null) {
                return StubServer.fail("没有该应用的版本信息");
            }
            JsonObject verInfo = new JsonObject();
            verInfo.addProperty("ver", app.get("ver").getAsInt());
            verInfo.addProperty("minVer", app.get("minVer").getAsInt());
            verInfo.addProperty("downUrl", r.base + "download/" + app.get("file").getAsString());
            JsonObject data = new JsonObject();
            data.add("verInfo", verInfo);
            return StubServer.ok(data);
        });
        for (String name : apps.keySet()) {
            JsonObject app = apps.getAsJsonObject(name);
            byte[] file = updateFile(app.get("size").getAsInt());
            server.download(app.get("file").getAsString(), r -> file);
        }

        server.call("addPushTokenUser", r -> {
            JsonObject user = server.users.byToken(r);
            if (user == null) {
                return Users.loggedOut();
            }
            user.addProperty("pushToken", r.str("pushToken"));
            return StubServer.ok(null);
        });
    }

    /** Publishes a version of the app named name: its code and the lowest code that may update unasked. */
    public void setVersion(String name, int ver, int minVer) {
        apps.getAsJsonObject(name).addProperty("ver", ver);
        apps.getAsJsonObject(name).addProperty("minVer", minVer);
    }

    private JsonObject banner(String imgId) {
        for (JsonElement e : banners) {
            if (e.getAsJsonObject().get("imgId").getAsString().equals(imgId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The update file: an archive of about size bytes (it holds no build of the app). */
    private static byte[] updateFile(int size) {
        byte[] payload = new byte[size];
        new Random(size).nextBytes(payload);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/update.bin"));
            zip.write(payload);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
