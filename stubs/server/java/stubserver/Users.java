/*
 * Part of the app-server stand-in (see StubServer): the users, their login tokens and the SMS codes.
 * The SMS gateway is this console: each code "sent" is printed.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Users {
    private final JsonArray users;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** captchaId to {phone, code}. */
    private final Map<String, String[]> captchas = new HashMap<>();
    private final Random random = new Random();
    private int nextId;

    Users(StubServer server) {
        users = StubServer.seed("users.json").getAsJsonArray("users");
        for (JsonElement u : users) {
            nextId = Math.max(nextId, u.getAsJsonObject().get("userId").getAsInt() + 1);
        }
        server.call("sendSmsCaptcha", r -> {
            if (r.str("phone").isEmpty()) {
                return StubServer.fail("请填写手机号");
            }
            JsonObject data = new JsonObject();
            data.addProperty("captchaId", sendSms(r.str("phone")));
            return StubServer.ok(data);
        });
    }

    public JsonArray all() {
        return users;
    }

    public JsonObject byPhone(String phone) {
        for (JsonElement u : users) {
            if (u.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user whose login token the request carries, or null. */
    public JsonObject byToken(StubServer.Request r) {
        return tokens.get(r.str("token"));
    }

    /** The reply to a user/ call whose token is unknown or ended. */
    public static JsonObject loggedOut() {
        return StubServer.fail("登录已失效，请重新登录");
    }

    public JsonObject add(String phone, String name, String pwdMd5, JsonObject inviter) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", nextId++);
        u.addProperty("phone", phone);
        u.addProperty("name", name);
        u.addProperty("pwd", pwdMd5);
        u.addProperty("level", 0);
        u.addProperty("isCertRealName", "0");
        u.addProperty("inviteCode", "I" + (100000 + random.nextInt(900000)));
        if (inviter != null) {
            u.addProperty("inviterId", inviter.get("userId").getAsInt());
        }
        users.add(u);
        return u;
    }

    /** Starts a session for the user: its new token. */
    public String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    public void logout(JsonObject user) {
        tokens.values().removeIf(u -> u == user);
    }

    /** Sends a fresh code to phone: the captchaId that the code is checked against. */
    public String sendSms(String phone) {
        String captchaId = String.valueOf(100000 + captchas.size() * 7 + random.nextInt(7));
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(captchaId, new String[]{phone, code});
        System.out.println("SMS to " + phone + ": code " + code + " (captchaId " + captchaId + ")");
        return captchaId;
    }

    public boolean checkSms(String phone, String captchaId, String code) {
        String[] sent = captchas.get(captchaId);
        return sent != null && sent[0].equals(phone) && sent[1].equals(code);
    }

    /** The code last sent to phone, for a person reading the console, or a test. */
    public String lastCode(String phone) {
        String found = null;
        for (String[] sent : captchas.values()) {
            if (sent[0].equals(phone)) {
                found = sent[1];
            }
        }
        return found;
    }

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
