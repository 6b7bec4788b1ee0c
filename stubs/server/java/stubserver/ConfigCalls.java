/*
 * Part of the app-server stand-in (see StubServer): the system configuration. Its URLs point back at
 * this server, built from the address it was called on; the pages behind them are served by the
 * areas that own them.
 */
package stubserver;

import com.google.gson.JsonObject;

public class ConfigCalls {

    ConfigCalls(StubServer server) {
        JsonObject seed = StubServer.seed("config.json");
        server.call("selectSetSysConfigUser", r -> {
            JsonObject data = seed.getAsJsonObject("values").deepCopy();
            data.addProperty("filePrefix", r.base + "file/");
            data.addProperty("newsUrlMobile", r.base + "page/news/");
            data.addProperty("productInfoUrlMobile", r.base + "page/product/");
            data.addProperty("memberPrivilegeUrlMobile", r.base + "page/privilege");
            data.addProperty("vipMobile", r.base + "page/vip");
            data.addProperty("clause", r.base + "page/clause");
            data.addProperty("aboutMobile", r.base + "page/about");
            return StubServer.ok(data);
        });
    }
}
