/*
 * Robolectric tests that drive the account screens by typing into fields and clicking. They then
 * check the toasts, the saved prefs, the started or finishing activities and the user records in
 * server.users. Before each test, setUp takes the server from Net.server() and the application
 * context. loggedIn writes a session into prefs the way a login would, and post calls a server
 * path directly to test its refusals and token state without a screen. Results that arrive after a
 * network reply are waited for with Net.await, while checks a screen makes before sending anything
 * are asserted at once.
 */
package com.example.zotaifinance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zotaifinance.activity.AgreementActivity;
import com.example.zotaifinance.activity.ChangePWDActivity;
import com.example.zotaifinance.activity.CodeActivity;
import com.example.zotaifinance.activity.LoginActivity;
import com.example.zotaifinance.activity.MainActivity;
import com.example.zotaifinance.activity.ModifyPasswordActivity;
import com.example.zotaifinance.activity.MyNewsActivity;
import com.example.zotaifinance.activity.PersonalInformationActivity;
import com.example.zotaifinance.activity.RegisterMemberActivity;
import com.example.zotaifinance.activity.SetActivity;
import com.example.zotaifinance.fragment.CodeLoginFragment;
import com.example.zotaifinance.fragment.PhoneLoginFragment;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.ToolsUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.android.tpush.XGPushServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens' jobs, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * These are two registered accounts. By the tests' checks, DEMO logs in with 123456 as user 1,
     * certified, at level 0; VIP is user 2 at level 1 and not yet certified.
     */
    static final String DEMO = "13800138000", VIP = "13900139000";
    StubServer server;
    Context app;

    @Before
    public void setUp() {
        server = Net.server();
        app = RuntimeEnvironment.getApplication();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the toast instead of asserting it, for toasts shown after a server reply;
     * validation toasts a screen shows before sending are asserted at once with assertEquals.
     */
    static void toastIs(String expected) {
        Net.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    String pref(String key) {
        // String.valueOf turns whatever SharePrefUtil returns into text, so a stored number such
        // as level compares as its digits.
        return String.valueOf(SharePrefUtil.get(app, key, ""));
    }

    /** Logs phone in on the server and keeps the session in prefs, as the login screen does. */
    String loggedIn(String phone) {
        // Finds the user record by phone and starts a server session for it; later calls send the
        // token it returns.
        JsonObject user = server.users.byPhone(phone);
        String token = server.users.login(user);
        // These are the keys the tests later read back; level is not written here.
        SharePrefUtil.put(app, "token", token);
        SharePrefUtil.put(app, "phone", phone);
        SharePrefUtil.put(app, "userId", user.get("userId").getAsString());
        SharePrefUtil.put(app, "isCertRealName", user.get("isCertRealName").getAsString());
        return token;
    }

    /** A call of the server made straight from the test. */
    static JsonObject post(String path, String json) throws IOException {
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url) + path;
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // execute() is synchronous, so the reply is parsed as a JSON object before post returns.
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void forgottenPasswordIsSetAnewWithAnSmsCode() {
        CodeActivity code = start(CodeActivity.class, null);
        type(code, R.id.ed_phone, DEMO);
        code.findViewById(R.id.tv_getCode).performClick();
        // The screen stores captchaId in prefs once the SMS request returns, so this waits for
        // that reply.
        Net.await(() -> !pref("captchaId").isEmpty());
        // Types a code that cannot match: 111111 if the real code happens to be 000000, otherwise
        // 000000.
        type(code, R.id.ed_code, "000000".equals(server.users.lastCode(DEMO)) ? "111111" : "000000");
        code.findViewById(R.id.rl_next_step).performClick();
        toastIs("验证码错误");
        type(code, R.id.ed_code, server.users.lastCode(DEMO));
        code.findViewById(R.id.rl_next_step).performClick();
        // peek waits for the start without using it up; get then takes that intent.
        Net.await(() -> shadowOf(code).peekNextStartedActivity() != null);
        Intent next = shadowOf(code).getNextStartedActivity();
        assertEquals(ChangePWDActivity.class.getName(), next.getComponent().getClassName());

        ChangePWDActivity change = start(ChangePWDActivity.class, next);
        type(change, R.id.ed_new_pwd, "654321");
        type(change, R.id.ed_confirm_password, "654320");
        change.findViewById(R.id.rl_submit).performClick();
        // A mismatched confirmation is refused before any request, so the toast is checked at
        // once.
        assertEquals("请确认密码！", ShadowToast.getTextOfLatestToast());
        type(change, R.id.ed_confirm_password, "654321");
        change.findViewById(R.id.rl_submit).performClick();
        toastIs("密码已重置，请重新登录");
        assertTrue(change.isFinishing());
        // A successful reset finishes both the password screen and the code screen that opened it.
        assertTrue(code.isFinishing());
        LoginActivity login = passwordLogin(DEMO, "654321");
        Net.await(login::isFinishing);
    }

    @Test
    public void passwordChangeChecksItsFieldsAndTheOldPassword() {
        loggedIn(DEMO);
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class, null);
        View submit = modify.findViewById(R.id.rl_submit);
        // With every field empty, the first check to fail is the old password; filling one field
        // at a time walks through the new and confirm checks in that order.
        submit.performClick();
        assertEquals("请输入原始密码！", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.ed_dreambox, "000000");
        submit.performClick();
        assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.ed_new_pwd, "abcdef");
        submit.performClick();
        assertEquals("请确认密码！", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.ed_confirm_password, "abcdef");
        submit.performClick();
        // Once all fields are filled, the server judges the old password: 000000 is refused and
        // the screen stays open, while 123456 is accepted and closes it.
        toastIs("原密码错误");
        assertFalse(modify.isFinishing());
        type(modify, R.id.ed_dreambox, "123456");
        submit.performClick();
        toastIs("密码修改成功");
        assertTrue(modify.isFinishing());
        // The server record now holds the new password in the form stringToMD5 gives.
        assertEquals(ToolsUtils.stringToMD5("abcdef"), server.users.byPhone(DEMO).get("pwd").getAsString());
    }

    @Test
    public void certificationRefusesABadIdNumberAndCertifiesAGoodOne() {
        loggedIn(VIP);
        PersonalInformationActivity info = start(PersonalInformationActivity.class, null);
        assertEquals(VIP, text(info, R.id.tv_phone));
        assertEquals("未认证", text(info, R.id.tv_attestation));
        info.findViewById(R.id.rl_attestation).performClick();
        // The screen opens certification for a result; its intent is reused to start that screen
        // and again to hand the result back.
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;

        Activity cert = start(com.example.zotaifinance.activity.CertificationActivity.class, intent);
        type(cert, R.id.ed_name, "李四");
        type(cert, R.id.ed_id_number, "110105194912310021");
        cert.findViewById(R.id.rl_submit).performClick();
        // The first ID number fails the check-digit test before any request, so the refusal toast
        // is asserted at once.
        assertEquals("身份证号码校验位错误，不是有效的身份证号码", ShadowToast.getTextOfLatestToast());
        type(cert, R.id.ed_id_number, "11010519491231002X");
        cert.findViewById(R.id.rl_submit).performClick();
        toastIs("认证成功");
        assertTrue(cert.isFinishing());
        // Success is saved both in prefs and on the server's user record.
        assertEquals("1", pref("isCertRealName"));
        assertEquals("1", server.users.byPhone(VIP).get("isCertRealName").getAsString());

        // Feeding back the certification screen's result code and intent makes the open screen
        // refresh its labels; the last check shows that a freshly opened screen reads the new
        // state too.
        shadowOf(info).receiveResult(intent, shadowOf(cert).getResultCode(), shadowOf(cert).getResultIntent());
        assertEquals("已认证", text(info, R.id.tv_attestation));
        assertEquals("李四", text(info, R.id.tv_nickname));
        assertEquals("已认证", text(start(PersonalInformationActivity.class, null), R.id.tv_attestation));
    }

    @Test
    public void logoutFromSettingsClearsTheSessionAndEndsTheToken() throws IOException {
        String token = loggedIn(DEMO);
        SharePrefUtil.put(app, "Name", "张三");
        SetActivity set = start(SetActivity.class, null);
        set.findViewById(R.id.rl_quit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Confirming in the dialog logs out, after which the dialog closes and the settings screen
        // finishes.
        dialog.findViewById(R.id.yes).performClick();
        Net.await(set::isFinishing);
        assertFalse(dialog.isShowing());
        assertEquals("", pref("token"));
        assertEquals("", pref("isCertRealName"));
        assertEquals("", pref("Name"));
        // After logout, level reads 0 rather than the empty string the cleared keys give.
        assertEquals("0", pref("level"));
        assertEquals(0, shadowOf(set).getResultCode());
        // The server now refuses the old token with its session-expired message, so logout ended
        // the session there too.
        JsonObject reply = post("user/changePwdUser", "{token:'" + token + "',oldPwd:'x',newPwd:'y'}");
        assertEquals("登录已失效，请重新登录", reply.get("message").getAsString());
    }

    @Test
    public void settingsOpenTheAboutPageAndTogglePush() {
        loggedIn(DEMO);
        SetActivity set = start(SetActivity.class, null);
        set.findViewById(R.id.tv_about_us).performClick();
        Activity about = start(com.example.zotaifinance.activity.AboutUsActivity.class, shadowOf(set).getNextStartedActivity());
        WebView web = (WebView) about.findViewById(R.id.webView);
        Net.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/about"));
        assertEquals("关于我们", text(about, R.id.toptext));

        // The push switch binds the push account to the user id, 1 for DEMO, and a second click
        // unbinds it to an empty string.
        set.findViewById(R.id.mTogBtn).performClick();
        assertEquals("1", pushAccount());
        set.findViewById(R.id.mTogBtn).performClick();
        assertEquals("", pushAccount());
    }

    String pushAccount() {
        return app.getSharedPreferences("tpush", Context.MODE_PRIVATE).getString("account", null);
    }

    @Test
    public void pushedMessagesListNewestFirstFromTheMyTab() {
        MainActivity main = start(MainActivity.class, null);
        // The My tab is found by view id 5 and checked by its label.
        main.findViewById(5).performClick(); // 我的
        assertEquals("我的", ((TextView) main.findViewById(5)).getText().toString());
        main.findViewById(R.id.tv_more).performClick();
        SetActivity set = start(SetActivity.class, shadowOf(main).getNextStartedActivity());
        set.findViewById(R.id.tv_my_account).performClick();
        Intent intent = shadowOf(set).getNextStartedActivity();
        start(MyNewsActivity.class, intent);
        // Before any push arrives, the message screen reports that there are no notices.
        assertEquals("暂无消息通知", ShadowToast.getTextOfLatestToast());

        XGPushServer.show(app, 1, "还款提醒", "本期账单明日到期");
        XGPushServer.show(app, 2, "审核通过", "您的贷款申请已通过");
        // Running the main looper's queue lets the handling of both pushes finish before the
        // screen is opened again.
        shadowOf(Looper.getMainLooper()).idle();
        MyNewsActivity news = start(MyNewsActivity.class, intent);
        ListView list = (ListView) news.findViewById(R.id.lv_myNews);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        // Messages are listed newest first: the second push is row 0 and the first push is row 1.
        // Row 1's time is shown as yyyy-MM-dd HH:mm:ss.
        assertEquals("审核通过", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("本期账单明日到期", ((TextView) list.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());
        String time = ((TextView) list.getChildAt(1).findViewById(R.id.tv_time)).getText().toString();
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    static String message(JsonObject reply) {
        // A refusal is a reply whose code is not 0; its message says which rule failed.
        assertNotEquals(0, reply.get("code").getAsInt());
        return reply.get("message").getAsString();
    }

    @Test
    public void serverRefusesWhatItMust() throws IOException {
        // One SMS code, sent to an unregistered phone, serves the code cases below; wrong is a
        // code that certainly differs from it.
        String captcha = post("sendSmsCaptcha", "{phone:'13700137000'}").getAsJsonObject("data").get("captchaId").getAsString();
        String code = server.users.lastCode("13700137000");
        String wrong = code.equals("000000") ? "111111" : "000000";
        String reg = "{name:'王五',phone:'%s',pwd:'%s',smsCode:'%s',captchaId:'" + captcha + "',inviteCode:'%s'}";
        // Registration refuses a taken phone, a wrong code and an unknown invite code, each time
        // with the other fields valid.
        assertEquals("该手机号已注册", message(post("regUser", String.format(reg, DEMO, "p", code, ""))));
        assertEquals("验证码错误", message(post("regUser", String.format(reg, "13700137000", "p", wrong, ""))));
        assertEquals("邀请码不存在", message(post("regUser", String.format(reg, "13700137000", "p", code, "I000000"))));
        // The code was sent for another phone, so checking it for DEMO fails; backPwdUser and code
        // login below refuse it the same way.
        assertEquals("验证码错误", message(post("isRightSmsCode", "{phone:'" + DEMO + "',smsCode:'" + code
                + "',captchaId:'" + captcha + "'}")));
        String back = "{phone:'%s',smsCode:'" + code + "',captchaId:'" + captcha + "',newPwd:'x'}";
        assertEquals("该手机号未注册", message(post("backPwdUser", String.format(back, "13700137000"))));
        assertEquals("验证码错误", message(post("backPwdUser", String.format(back, DEMO))));
        // Password login refuses an unknown phone and a wrong MD5 password.
        assertEquals("该手机号未注册", message(post("loginUser", "{phone:'13700137000',pwd:'p'}")));
        assertEquals("密码错误", message(post("loginUser", "{phone:'" + DEMO + "',pwd:'" + ToolsUtils.stringToMD5("12345") + "'}")));
        assertEquals("验证码错误", message(post("loginUser", "{phone:'" + DEMO + "',smsCode:'" + code + "',captchaId:'" + captcha + "'}")));
        // Certification refuses an unknown token, and also refuses DEMO, who is already certified.
        assertEquals("登录已失效，请重新登录", message(post("user/certRealNameUser", "{token:'x',name:'a',idNo:'b'}")));
        assertEquals("已认证", message(post("user/certRealNameUser", "{token:'" + loggedIn(DEMO) + "',name:'a',idNo:'b'}")));
    }

    /** The login screen's page of fragment class cls. */
    static View page(LoginActivity login, Class<?> cls) {
        // Searches the fragments currently added to the login screen; the test fails if the page
        // is not among them.
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(cls + " not shown");
    }

    static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen's password page; the screen closes on success. */
    static LoginActivity passwordLogin(String phone, String pwd) {
        LoginActivity login = start(LoginActivity.class, null);
        View page = page(login, PhoneLoginFragment.class);
        type(page, R.id.ed_phone, phone);
        type(page, R.id.ed_pwd, pwd);
        page.findViewById(R.id.rl_login).performClick();
        return login;
    }

    @Test
    public void registeringLogsInAndClosesTheLoginScreen() {
        LoginActivity login = start(LoginActivity.class, null);
        page(login, PhoneLoginFragment.class).findViewById(R.id.rl_register_member).performClick();
        RegisterMemberActivity reg = start(RegisterMemberActivity.class, shadowOf(login).getNextStartedActivity());
        type(reg, R.id.ed_name, "王五");
        type(reg, R.id.ed_phone, "13700137000");
        reg.findViewById(R.id.tv_getCode).performClick();
        Net.await(() -> !pref("captchaId").isEmpty());
        type(reg, R.id.ed_code, server.users.lastCode("13700137000"));
        type(reg, R.id.ed_pwd, "abc123");
        // This invite code belongs to user 1, as the new record's inviterId confirms.
        type(reg, R.id.ed_invite_code, "I800001");
        reg.findViewById(R.id.rl_register_member).performClick();
        Net.await(reg::isFinishing);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        // Registering logs the new user in: the login screen closes, the phone and token are
        // saved, and the push account is bound to the new user id.
        assertTrue(login.isFinishing());
        assertEquals("13700137000", pref("phone"));
        JsonObject user = server.users.byPhone("13700137000");
        assertEquals(1, user.get("inviterId").getAsInt());
        assertEquals(ToolsUtils.stringToMD5("abc123"), user.get("pwd").getAsString());
        assertEquals(user.get("userId").getAsString(), pushAccount());
        assertFalse(pref("token").isEmpty());
    }

    @Test
    public void agreementPageOpensFromRegistration() {
        RegisterMemberActivity reg = start(RegisterMemberActivity.class, null);
        reg.findViewById(R.id.tv_agreement).performClick();
        Activity agreement = start(AgreementActivity.class, shadowOf(reg).getNextStartedActivity());
        WebView web = (WebView) agreement.findViewById(R.id.webView);
        Net.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/clause"));
    }

    @Test
    public void passwordLoginStoresTheSessionOrShowsTheRefusal() {
        // A ten-digit phone fails the mobile-number check before any request, so its toast is
        // asserted at once.
        LoginActivity login = passwordLogin("1380013800", "123456");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        View page = page(login, PhoneLoginFragment.class);
        type(page, R.id.ed_pwd, "");
        assertFalse(page.findViewById(R.id.rl_login).isClickable());
        type(page, R.id.ed_phone, DEMO);
        type(page, R.id.ed_pwd, "654321");
        page.findViewById(R.id.rl_login).performClick();
        // The server refuses a wrong password, and the screen stays open.
        toastIs("密码错误");
        assertFalse(login.isFinishing());
        type(page, R.id.ed_pwd, "123456");
        page.findViewById(R.id.rl_login).performClick();
        Net.await(login::isFinishing);
        // On success the screen finishes with result code 0 and saves DEMO's user id,
        // certification and level.
        assertEquals(0, shadowOf(login).getResultCode());
        assertEquals("1", pref("userId"));
        assertEquals("1", pref("isCertRealName"));
        assertEquals("0", pref("level"));
        assertFalse(pref("token").isEmpty());
    }

    @Test
    public void codeLoginSendsACodeCountsDownAndLogsIn() {
        LoginActivity login = start(LoginActivity.class, null);
        // The code radio button switches the login screen to the code page.
        login.findViewById(R.id.login_code_rb).performClick();
        View page = page(login, CodeLoginFragment.class);
        type(page, R.id.ed_phone, VIP);
        TextView getCode = (TextView) page.findViewById(R.id.tv_getCode);
        getCode.performClick();
        // Sending starts a 60-second countdown in the button's text, and the button stops taking
        // clicks.
        Net.await(() -> getCode.getText().toString().equals("60秒后重新获取"));
        assertFalse(getCode.isClickable());
        Net.await(() -> !pref("captchaId").isEmpty());
        type(page, R.id.ed_code, server.users.lastCode(VIP));
        page.findViewById(R.id.rl_login).performClick();
        Net.await(login::isFinishing);
        assertEquals("2", pref("userId"));
        assertEquals("1", pref("level"));
        assertEquals("2", pushAccount());
    }

    @Test
    public void pushLogoutMessageClearsTheSession() {
        loggedIn(DEMO);
        // Opening the login screen with a push custom content of msgType "2" clears the session
        // keys and unbinds push.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("tpush_custom_content", "{\"msgType\":\"2\"}");
        start(LoginActivity.class, intent);
        assertEquals("", pref("token"));
        assertEquals("", pref("isCertRealName"));
        assertEquals("", pushAccount());
    }
}
