/*
 * Part of the app-server stand-in (see StubServer): the account calls. Registering, logging in with
 * the password (MD5 hex) or an SMS code, the forgotten and the changed password, logging out and the
 * real-name certification; the clause and about pages the configuration points at.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AccountCalls {
    private final Users users;

    AccountCalls(StubServer server) {
        users = server.users;
        server.call("regUser", r -> {
            String phone = r.str("phone");
            if (phone.isEmpty() || r.str("pwd").isEmpty()) {
                return StubServer.fail("请填写手机号和密码");
            }
            if (users.byPhone(phone) != null) {
                return StubServer.fail("该手机号已注册");
            }
            if (!users.checkSms(phone, r.str("captchaId"), r.str("smsCode"))) {
                return StubServer.fail("验证码错误");
            }
            JsonObject inviter = null;
            if (!r.str("inviteCode").isEmpty()) {
                inviter = byInviteCode(r.str("inviteCode"));
                if (inviter == null) {
                    return StubServer.fail("邀请码不存在");
                }
            }
            return session(users.add(phone, r.str("name"), r.str("pwd"), inviter));
        });
        server.call("loginUser", r -> {
            JsonObject user = users.byPhone(r.str("phone"));
            if (user == null) {
                return StubServer.fail("该手机号未注册");
            }
            if (r.body.has("smsCode")) {
                if (!users.checkSms(r.str("phone"), r.str("captchaId"), r.str("smsCode"))) {
                    return StubServer.fail("验证码错误");
                }
            } else if (!user.get("pwd").getAsString().equalsIgnoreCase(r.str("pwd"))) {
                return StubServer.fail("密码错误");
            }
            return session(user);
        });
        server.call("isRightSmsCode", r -> users.checkSms(r.str("phone"), r.str("captchaId"), r.str("smsCode"))
                ? StubServer.reply(0, "验证成功") : StubServer.fail("验证码错误"));
        server.call("backPwdUser", r -> {
            JsonObject user = users.byPhone(r.str("phone"));
            if (user == null) {
                return StubServer.fail("该手机号未注册");
            }
            if (!users.checkSms(r.str("phone"), r.str("captchaId"), r.str("smsCode"))) {
                return StubServer.fail("验证码错误");
            }
            if (r.str("newPwd").isEmpty()) {
                return StubServer.fail("请输入新密码");
            }
            user.addProperty("pwd", r.str("newPwd"));
            return StubServer.reply(0, "密码已重置，请重新登录");
        });
        server.call("user/changePwdUser", r -> {
            JsonObject user = users.byToken(r);
            if (user == null) {
                return Users.loggedOut();
            }
            if (!user.get("pwd").getAsString().equalsIgnoreCase(r.str("oldPwd"))) {
                return StubServer.fail("原密码错误");
            }
            if (r.str("newPwd").isEmpty()) {
                return StubServer.fail("请输入新密码");
            }
            user.addProperty("pwd", r.str("newPwd"));
            return StubServer.reply(0, "密码修改成功");
        });
        server.call("logoutUser", r -> {
            JsonObject user = users.byPhone(r.str("username"));
            if (user == null) {
                return StubServer.fail("该用户不存在");
            }
            users.logout(user);
            return StubServer.reply(0, "已退出登录");
        });
        server.call("user/certRealNameUser", r -> {
            JsonObject user = users.byToken(r);
            if (user == null) {
                return Users.loggedOut();
            }
            if (r.str("name").isEmpty() || r.str("idNo").isEmpty()) {
                return StubServer.fail("请填写姓名和身份证号码");
            }
            if ("1".equals(user.get("isCertRealName").getAsString())) {
                return StubServer.fail("已认证");
            }
            user.addProperty("name", r.str("name"));
            user.addProperty("idNo", r.str("idNo"));
            user.addProperty("isCertRealName", "1");
            return StubServer.reply(0, "认证成功");
        });
        server.page("clause", r -> html("注册协议", "<p>欢迎注册。注册即表示您同意本平台的服务条款与隐私政策：</p>"
                + "<ol><li>请如实填写注册信息并妥善保管账号和密码。</li>"
                + "<li>平台仅展示贷款产品信息，借款以放款机构审核为准。</li>"
                + "<li>平台依法保护您的个人信息，未经同意不向第三方提供。</li></ol>"));
        server.page("about", r -> html("关于我们", "<p>一个贷款信息服务平台：贷款超市、贷款攻略与贷款计算器。</p>"
                + "<p>客服电话：" + StubServer.seed("config.json").getAsJsonObject("values").get("servicePhone").getAsString()
                + "</p>"));
    }

    private JsonObject byInviteCode(String code) {
        JsonArray all = users.all();
        for (JsonElement u : all) {
            JsonElement c = u.getAsJsonObject().get("inviteCode");
            if (c != null && c.getAsString().equalsIgnoreCase(code)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new session for user: the reply of loginUser and regUser. */
    private JsonObject session(JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("token", users.login(user));
        data.addProperty("phone", user.get("phone").getAsString());
        data.addProperty("level", user.get("level").getAsInt());
        data.addProperty("userId", user.get("userId").getAsInt());
        data.addProperty("isCertRealName", user.get("isCertRealName").getAsString());
        return StubServer.ok(data);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }
}
