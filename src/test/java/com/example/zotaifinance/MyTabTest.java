package com.example.zotaifinance;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.zotaifinance.activity.InviteFriendsActivity;
import com.example.zotaifinance.activity.MemberPrivilegeActivity;
import com.example.zotaifinance.activity.OpenVipActivity;
import com.example.zotaifinance.costomView.CardEditText;
import com.example.zotaifinance.utils.BankInfo;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab and the screens it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    private StubServer server;
    private Context app;

    @Before
    public void setUp() {
        server = Net.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** Logs the seeded user of phone in on the server and stores the session as the login does. */
    private String login(String phone) {
        String token = server.users.login(server.users.byPhone(phone));
        SharePrefUtil.put(app, "token", token);
        return token;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A call of the server as the app makes it, answered synchronously. */
    private static JsonObject post(String path, String json) throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url) + path;
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    private static String get(String url) throws Exception {
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    private static String loaded(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.WebView)).getLastLoadedUrl();
    }

    // ---- job 5: the web pages ----

    @Test
    public void invitePageCarriesTheUsersInviteCode() throws Exception {
        login("13800138000");
        InviteFriendsActivity invite = Robolectric.setupActivity(InviteFriendsActivity.class);
        assertEquals("邀请好友", text(invite, R.id.toptext));
        Net.await(() -> loaded(invite) != null);
        assertTrue(loaded(invite), loaded(invite).endsWith("/page/invite/I800001"));
        assertTrue(get(loaded(invite)).contains("I800001"));
    }

    @Test
    public void privilegeAndVipPagesComeFromTheStoredConfiguration() throws Exception {
        String base = app.getString(R.string.server_url);
        SharePrefUtil.put(app, "memberPrivilegeUrl", base + "page/privilege");
        SharePrefUtil.put(app, "vipMobile", base + "page/vip");
        MemberPrivilegeActivity privilege = Robolectric.setupActivity(MemberPrivilegeActivity.class);
        assertEquals("会员特权", text(privilege, R.id.toptext));
        assertEquals(base + "page/privilege", loaded(privilege));
        assertTrue(get(loaded(privilege)).contains("VIP"));
        OpenVipActivity vip = Robolectric.setupActivity(OpenVipActivity.class);
        assertEquals(base + "page/vip", loaded(vip));
        assertTrue(get(loaded(vip)).contains("立即开通"));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void bankInfoNamesTheBankByTheLongestKnownPrefix() {
        assertEquals("招商银行-一卡通-借记卡", BankInfo.getNameOfBank(app, 622588L));
        // 601382 is not in the table itself; its prefix 6013 is.
        assertEquals("中国银行", BankInfo.getNameOfBank(app, 601382L).split("-")[0]);
        assertEquals("", BankInfo.getNameOfBank(app, 123456L));
    }

    @Test
    public void cardEditTextGroupsTheDigitsInFours() {
        CardEditText card = new CardEditText(Robolectric.setupActivity(Activity.class));
        card.setText("6225880137706868");
        assertEquals("6225 8801 3770 6868", card.getText().toString());
        card.setText("62258 8x0");
        assertEquals("6225 880", card.getText().toString());
        card.setText("1234");
        assertEquals("1234", card.getText().toString());
    }

    @Test
    public void serverTakesCashOnlyWithinTheBalanceToAnOwnCard() throws Exception {
        String token = login("13800138000");
        String call = "{\"token\":\"" + token + "\",\"deviceId\":\"6\",\"smsCode\":\"123456\",";
        assertEquals("提现金额超过可用余额", post("user/takeCashUser", call + "\"amount\":\"1280.51\",\"bankcardId\":\"1\"}").get("message").getAsString());
        assertEquals("请输入提现金额", post("user/takeCashUser", call + "\"amount\":\"0.0\",\"bankcardId\":\"1\"}").get("message").getAsString());
        assertEquals("请选择提现银行卡", post("user/takeCashUser", call + "\"amount\":\"1.0\",\"bankcardId\":\"99\"}").get("message").getAsString());
        assertEquals(0, post("user/takeCashUser", call + "\"amount\":\"1280.5\",\"bankcardId\":\"1\"}").get("code").getAsInt());
        JsonObject account = post("user/selectMyAccountUser", "{\"token\":\"" + token + "\"}");
        assertEquals(0.0, account.getAsJsonObject("data").getAsJsonObject("account").get("usableAmount").getAsDouble(), 0);
        assertEquals(1, post("user/takeCashUser", call + "\"amount\":\"0.01\",\"bankcardId\":\"1\"}").get("code").getAsInt());
        assertEquals("登录已失效，请重新登录", post("user/selectMyAccountUser", "{\"token\":\"nobody\"}").get("message").getAsString());
    }

    @Test
    public void serverBindsOnlyValidNewCardsOfCertifiedUsers() throws Exception {
        String token = login("13800138000");
        String call = "{\"token\":\"" + token + "\",\"bankCardNo\":\"";
        assertEquals("银行卡号不正确", post("user/bingingBankcardUser", call + "6217001234567890\"}").get("message").getAsString());
        assertEquals("该银行卡已绑定", post("user/bingingBankcardUser", call + "6225880137706868\"}").get("message").getAsString());
        assertEquals(0, post("user/bingingBankcardUser", call + "6217001234567893\"}").get("code").getAsInt());
        JsonObject cards = post("user/selectMyBankcardUser", "{\"token\":\"" + token + "\"}").getAsJsonObject("data");
        assertEquals("中国建设银行", cards.getAsJsonArray("bankcardList").get(1).getAsJsonObject().get("bankName").getAsString());
        String other = server.users.login(server.users.byPhone("13900139000"));
        assertEquals("请先实名认证", post("user/bingingBankcardUser", "{\"token\":\"" + other + "\",\"bankCardNo\":\"6217001234567893\"}").get("message").getAsString());
    }
}
