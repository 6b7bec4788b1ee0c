/*
 * Tests the 我的 tab of MainActivity and the screens it starts, running under Robolectric against
 * the StubServer that setUp reseeds for each test. A test seeds a session with login, then opens
 * the tab with openTab. It walks from screen to screen with follow, which takes the starter's next
 * started intent and builds the target activity from it; back returns a finished screen's result
 * to its starter so reloads on result can be checked. The fields main, my and started are set by
 * openTab and follow and read by tap and back, so those calls must come first. The last tests post
 * to the server directly and check BankInfo, IDCard and CardEditText alone.
 */
package com.example.zotaifinance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.zotaifinance.activity.AddBankCardctivity;
import com.example.zotaifinance.activity.CertificationActivity;
import com.example.zotaifinance.activity.InviteFriendsActivity;
import com.example.zotaifinance.activity.LoginActivity;
import com.example.zotaifinance.activity.MainActivity;
import com.example.zotaifinance.activity.MemberPrivilegeActivity;
import com.example.zotaifinance.activity.MyAccountActivity;
import com.example.zotaifinance.activity.MyBankCardActivity;
import com.example.zotaifinance.activity.MyLoanActivity;
import com.example.zotaifinance.activity.MyTeamActivity;
import com.example.zotaifinance.activity.OpenVipActivity;
import com.example.zotaifinance.activity.PresentListActivity;
import com.example.zotaifinance.activity.SetActivity;
import com.example.zotaifinance.activity.TakeCashActivity;
import com.example.zotaifinance.activity.UserSubordinateActivity;
import com.example.zotaifinance.activity.WaterBillActivity;
import com.example.zotaifinance.costomView.CardEditText;
import com.example.zotaifinance.fragment.MyFragment;
import com.example.zotaifinance.fragment.PhoneLoginFragment;
import com.example.zotaifinance.utils.BankInfo;
import com.example.zotaifinance.utils.IDCard;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

import static com.example.zotaifinance.AccountTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab and the screens it opens, from MainActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * Tests read and change the server's seeded user records through server.users, and post to it
     * with AccountTest.post.
     */
    private StubServer server;
    private Context app;
    /**
     * Kept so a test can pause and resume MainActivity, which makes the tab load the user again.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Set only by openTab; tap, and follow or back with main, need openTab to have run.
     */
    private MainActivity main;
    /** The 我的 tab's view. */
    private View my;
    /** The intent the activity built last by follow was started with. */
    private Intent started;

    /**
     * Net.server() starts the server or puts it back to its seed state, so each test begins with
     * the same users, cards and records.
     */
    @Before
    public void setUp() {
        server = Net.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** Logs the seeded user of phone in on the server and stores the session as the login does. */
    private String login(String phone) {
        // Only a phone seeded on the server or added by the test works here, and the record must
        // carry isCertRealName, because Gson's get returns null for a missing key and getAsString
        // would then throw.
        JsonObject user = server.users.byPhone(phone);
        String token = server.users.login(user);
        SharePrefUtil.put(app, "token", token);
        SharePrefUtil.put(app, "isCertRealName", user.get("isCertRealName").getAsString());
        // The token lets a test post server calls as the same user through call(token, ...).
        return token;
    }

    /** MainActivity with its 我的 tab picked. */
    private void openTab() {
        // setup() runs the activity through create, start and resume before the tab is looked up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // The tab is found by its label, not its position, and every child of rg_tabs is cast
            // to RadioButton, so any other child type throws ClassCastException.
            if (((RadioButton) tabs.getChildAt(i)).getText().toString().equals("我的")) {
                tabs.getChildAt(i).performClick();
            }
        }
        // Only a MyFragment that is visible after the click is taken; if there is none, my stays
        // null and tap throws NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment && f.isVisible()) {
                my = f.getView();
            }
        }
    }

    /**
     * Clicks a view inside the 我的 tab's view, so openTab must have run first.
     */
    private void tap(int id) {
        my.findViewById(id).performClick();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so ids in the title bar such as toptext are found as well.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * getNextStartedActivity removes the intent from from's queue and returns null when from
     * started nothing, which makes the next line throw. The intent is kept in started for a later
     * back, and the activity is built with it so its extras reach the new screen.
     */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the result of finished back to from, which started it with intent. */
    private static void back(Activity from, Intent intent, Activity finished) {
        // finished must have called finish(); the code and intent it set before then are handed
        // over as onActivityResult of from.
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        // A PullToRefreshListView wraps the real ListView, which holds the adapter and the header
        // views.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    private static int rows(Activity a, int id) {
        ListView list = list(a, id);
        // When a ListView has headers, its adapter count includes them, so they are subtracted:
        // one header and 2 cards give 3 − 1 = 2. A list with no adapter yet counts 0, so Net.await
        // can poll before the first reply.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** The text of view id in row of the list listId, as the list's adapter draws it. */
    private static String cell(Activity a, int listId, int row, int id) {
        ListView list = list(a, listId);
        // row is 0-based among data rows and is shifted past the headers; a null convertView makes
        // the adapter build a fresh row, so the row need not be on screen.
        return text(list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list), id);
    }

    private static void clickUntilToast(View v, String toast) {
        // Clearing the toasts first keeps an earlier toast with the same text from ending the
        // wait; the toast may come only after a server reply, so the main looper is run until it
        // shows.
        ShadowToast.reset();
        v.performClick();
        Net.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String get(String url) throws Exception {
        // A blocking GET on the test thread; try-with-resources closes the response once the body
        // has been read.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    private static String loaded(Activity a) {
        // Null until the WebView with id WebView has loaded a URL, which is why callers wait for a
        // non-null value.
        return shadowOf((WebView) a.findViewById(R.id.WebView)).getLastLoadedUrl();
    }

    private static String call(String token, String rest) {
        // Builds the body by joining strings, so the token is not escaped and rest must be empty
        // or begin with a comma: call("t", ",\"a\":\"1\"") gives
        // {"token":"t","deviceId":"6","a":"1"}.
        return "{\"token\":\"" + token + "\",\"deviceId\":\"6\"" + rest + "}";
    }

    // ---- job 1: logged out, logging in ----

    @Test
    public void loggedOutTabGatesItsEntriesAndShowsTheUserAfterLogin() {
        // No token is stored before the tab opens, so it starts logged out.
        openTab();
        assertEquals("登录", text(my, R.id.tv_name));
        assertEquals("未开通", text(my, R.id.tv_state));
        for (int id : new int[]{R.id.iv_img, R.id.tv_my_account, R.id.rl_personal_information, R.id.rl_open_vip,
                R.id.rl_my_orders, R.id.tv_my_team, R.id.tv_invite_friends, R.id.tv_share_app, R.id.tv_name}) {
            // Each entry must start LoginActivity; peek leaves the intent queued, and every entry
            // but tv_name, the last one, has its intent dropped at once, so only tv_name's intent
            // is left for follow below.
            tap(id);
            assertEquals(LoginActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
            if (id != R.id.tv_name) {
                shadowOf(main).getNextStartedActivity();
            }
        }
        LoginActivity login = follow(main, LoginActivity.class);
        // Kept as the request intent that back hands to MainActivity with the login result.
        Intent loginIntent = started;
        View page = AccountTest.page(login, PhoneLoginFragment.class);
        ((EditText) page.findViewById(R.id.ed_phone)).setText("13800138000");
        ((EditText) page.findViewById(R.id.ed_pwd)).setText("123456");
        page.findViewById(R.id.rl_login).performClick();
        // The login finishes only after the server replies, so the test waits for isFinishing
        // before handing the result back.
        Net.await(login::isFinishing);
        back(main, loginIntent, login);
        // The tab loads the user again after the result; tv_surname shows the name's first
        // character, 张 from 张三.
        Net.await(() -> text(my, R.id.tv_name).equals("张三"));
        assertEquals("张", text(my, R.id.tv_surname));
        assertEquals("未开通", text(my, R.id.tv_state));
        assertEquals("13800138000", SharePrefUtil.get(app, "phone", ""));
        assertEquals("1", SharePrefUtil.get(app, "isCertRealName", ""));

        // A VIP user with no name: the phone and the VIP state.
        server.users.byPhone("13900139000").addProperty("name", "");
        // This login stores a new token without LoginActivity; pausing and resuming the controller
        // makes the tab reload, and with the name emptied on the server the phone number is shown
        // instead.
        login("13900139000");
        controller.pause().resume();
        Net.await(() -> text(my, R.id.tv_name).equals("13900139000"));
        assertEquals("已是会员", text(my, R.id.tv_state));
        assertEquals("我的VIP会员", text(my, R.id.tv_open_vip));

        // Settings and member privileges open without a login check.
        SharePrefUtil.put(app, "token", "");
        tap(R.id.tv_more);
        assertEquals(SetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.tv_member_privilege);
        assertEquals(MemberPrivilegeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- job 2: my account ----

    @Test
    public void withdrawalToAPickedCardShowsInBalanceRecordsAndFlow() throws Exception {
        // A second card is bound on the server before the UI opens, so the picker later lists 2
        // cards.
        String token = login("13800138000");
        post("user/bingingBankcardUser", call(token, ",\"bankCardNo\":\"6217001234567893\""));
        openTab();
        tap(R.id.tv_my_account);
        MyAccountActivity account = follow(main, MyAccountActivity.class);
        assertEquals("我的账户", text(account, R.id.toptext));
        // 1280.5 is the seeded balance that the screen loads from the server.
        Net.await(() -> text(account, R.id.tv_money).equals("1280.5"));

        account.findViewById(R.id.tv_take_Cash).performClick();
        TakeCashActivity take = follow(account, TakeCashActivity.class);
        Intent takeIntent = started;
        EditText amount = (EditText) take.findViewById(R.id.ed_draw_money);
        // The card shown first is the seeded one, as bank name plus last four digits, and the
        // amount field's hint gives the whole balance.
        Net.await(() -> text(take, R.id.tv_bank_name).equals("招商银行(6868)"));
        Net.await(() -> "可转出到卡1280.5元".equals(String.valueOf(amount.getHint())));

        take.findViewById(R.id.rl_bank_card).performClick();
        MyBankCardActivity cards = follow(take, MyBankCardActivity.class);
        // MyBankCardActivity is started from TakeCashActivity with the takeCash extra "0".
        assertEquals("0", started.getStringExtra("takeCash"));
        Net.await(() -> rows(cards, R.id.lv_bank_card) == 2);
        // Row 1 is the card bound at the start; clicking it finishes the picker with that card as
        // its result, and back passes it to the withdrawal screen.
        shadowOf((ListView) cards.findViewById(R.id.lv_bank_card)).performItemClick(1);
        back(take, started, cards);
        assertEquals("中国建设银行(7893)", text(take, R.id.tv_bank_name));

        amount.setText("2000");
        // The amounts are tried in order: 2000 is above the 1280.5 balance, 0 counts as no amount,
        // the roll-out-all button fills in the whole balance, and 100 is accepted.
        clickUntilToast(take.findViewById(R.id.rl_cash), "提现金额超过可用余额");
        amount.setText("0");
        clickUntilToast(take.findViewById(R.id.rl_cash), "请输入提现金额");
        take.findViewById(R.id.tv_roll_out_all).performClick();
        assertEquals("1280.5", amount.getText().toString());
        amount.setText("100");
        clickUntilToast(take.findViewById(R.id.rl_cash), "提现申请已提交");
        back(account, takeIntent, take);
        // After the result the account screen reloads: 1280.5 − 100 = 1180.5.
        Net.await(() -> text(account, R.id.tv_money).equals("1180.5"));

        account.findViewById(R.id.tv_present_list).performClick();
        PresentListActivity records = follow(account, PresentListActivity.class);
        // The new withdrawal comes first in the list, followed by one seeded record.
        Net.await(() -> rows(records, R.id.lv_present_list) == 2);
        assertEquals("中国建设银行", cell(records, R.id.lv_present_list, 0, R.id.tv_bank));
        assertEquals("100.0", cell(records, R.id.lv_present_list, 0, R.id.tv_present));
        // Digit times: the state shows on that path too.
        assertEquals("审核中", cell(records, R.id.lv_present_list, 0, R.id.tv_stateName));
        assertEquals("已到账", cell(records, R.id.lv_present_list, 1, R.id.tv_stateName));

        account.findViewById(R.id.tv_water_bill).performClick();
        WaterBillActivity flow = follow(account, WaterBillActivity.class);
        // The newest entry in the account flow is the 100 withdrawal, shown as −100.0 with the
        // type 提现.
        Net.await(() -> rows(flow, R.id.lv_water_bill) == 4);
        assertEquals("-100.0", cell(flow, R.id.lv_water_bill, 0, R.id.tv_money));
        assertEquals("提现", cell(flow, R.id.lv_water_bill, 0, R.id.tv_type));
        assertEquals("-200.0", cell(flow, R.id.lv_water_bill, 1, R.id.tv_money));
    }

    @Test
    public void accountRefusesAZeroBalanceAndCardsBeforeCertification() {
        // The screens are built without MainActivity; this user has no balance and is not
        // certified.
        login("13900139000");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        account.findViewById(R.id.tv_take_Cash).performClick();
        // The toast shows before any reply has arrived, so the refusal does not wait for the
        // balance to load.
        assertEquals("余额为0，暂时无法提现", ShadowToast.getTextOfLatestToast());
        Net.await(() -> text(account, R.id.tv_money).equals("0.0"));
        account.findViewById(R.id.tv_take_Cash).performClick();
        // Once 0.0 has loaded, the refusal still holds and no screen is started.
        assertNull(shadowOf(account).getNextStartedActivity());
        account.findViewById(R.id.tv_bank_card).performClick();
        assertEquals("请先实名认证", ShadowToast.getTextOfLatestToast());
        // An uncertified user who asks for the card list gets a toast and is sent to
        // CertificationActivity.
        assertEquals(CertificationActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withdrawalWithNoCardOnOpeningGoesToTheCardPickedLater() throws Exception {
        // A new user is added with a balance of 50 and certification, and with no card bound.
        JsonObject user = server.users.add("13700137000", "王五", "x", null);
        user.addProperty("isCertRealName", "1");
        user.addProperty("usableAmount", 50);
        String token = login("13700137000");
        TakeCashActivity take = Robolectric.buildActivity(TakeCashActivity.class).setup().get();
        // With no card, the bank name view is left empty and shows its hint.
        Net.await(() -> "请绑定银行卡".equals(String.valueOf(((TextView) take.findViewById(R.id.tv_bank_name)).getHint())));
        EditText amount = (EditText) take.findViewById(R.id.ed_draw_money);
        amount.setText("20");
        clickUntilToast(take.findViewById(R.id.rl_cash), "未绑定银行卡");

        // The card is bound on the server while the screen is open; the picker then loads it as
        // its only row, and picking it fills in the name with the last four digits.
        post("user/bingingBankcardUser", call(token, ",\"bankCardNo\":\"6228480012345671\""));
        take.findViewById(R.id.rl_bank_card).performClick();
        MyBankCardActivity cards = follow(take, MyBankCardActivity.class);
        Net.await(() -> rows(cards, R.id.lv_bank_card) == 1);
        shadowOf((ListView) cards.findViewById(R.id.lv_bank_card)).performItemClick(0);
        back(take, started, cards);
        assertEquals("中国农业银行(5671)", text(take, R.id.tv_bank_name));
        amount.setText("20.5");
        clickUntilToast(take.findViewById(R.id.rl_cash), "提现申请已提交");
        JsonObject record = post("user/selectTakeCashUser", call(token, ",\"pageNum\":\"1\",\"pageSize\":\"6\""))
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("6228480012345671", record.get("bankCardNo").getAsString());
        // The record uses the picked card, and the server balance drops by the amount: 50 − 20.5 =
        // 29.5.
        assertEquals(29.5, user.get("usableAmount").getAsDouble(), 0);
    }

    // ---- job 3: bank cards ----

    @Test
    public void addingACardRefusesEmptyAndBadNumbersAndNamesTheBankWhileTyping() {
        login("13800138000");
        // The add-card screen shows the name stored under Name.
        SharePrefUtil.put(app, "Name", "张三");
        openTab();
        tap(R.id.tv_my_account);
        MyAccountActivity account = follow(main, MyAccountActivity.class);
        account.findViewById(R.id.tv_bank_card).performClick();
        MyBankCardActivity cards = follow(account, MyBankCardActivity.class);
        Net.await(() -> rows(cards, R.id.lv_bank_card) == 1);
        // With a card already bound, the add button reads 修改.
        assertEquals("修改", text(cards, R.id.tv_add_card));
        // All digits but the last four are masked, grouped in fours.
        assertEquals("**** **** **** 6868", cell(cards, R.id.lv_bank_card, 0, R.id.tv_bank_card_no));
        cards.findViewById(R.id.tv_add_card).performClick();
        AddBankCardctivity add = follow(cards, AddBankCardctivity.class);
        assertEquals("张三", text(add, R.id.tv_name));
        EditText number = (EditText) add.findViewById(R.id.ed_bank_card_id);
        // The button is not clickable yet, but performClick still runs its listener, which toasts
        // that the number is missing.
        assertFalse(add.findViewById(R.id.rl_add_bank_card).isClickable());
        add.findViewById(R.id.rl_add_bank_card).performClick();
        assertEquals("请填写银行卡号", ShadowToast.getTextOfLatestToast());
        number.setText("621700123");
        // While typing, the digits are grouped in fours, and the bank is named from the prefix
        // typed so far.
        assertEquals("6217 0012 3", number.getText().toString());
        assertEquals("中国建设银行", text(add, R.id.tv_bank_name));
        number.setText("6217001234567890");
        add.findViewById(R.id.rl_add_bank_card).performClick();
        // Sixteen digits that fail the check digit are refused with a toast.
        assertEquals("银行卡号不正确", ShadowToast.getTextOfLatestToast());
        number.setText("6217001234567893");
        add.findViewById(R.id.rl_add_bank_card).performClick();
        // A valid number is bound on the server, and the screen finishes after the reply; the list
        // then reloads and shows the new card as row 1.
        Net.await(add::isFinishing);
        back(cards, started, add);
        Net.await(() -> rows(cards, R.id.lv_bank_card) == 2);
        assertEquals("中国建设银行", cell(cards, R.id.lv_bank_card, 1, R.id.tv_bank_name));
        assertEquals("**** **** **** 7893", cell(cards, R.id.lv_bank_card, 1, R.id.tv_bank_card_no));
    }

    // ---- job 4: my loans and my team ----

    @Test
    public void myLoansListTheApplicationsNewestFirst() throws Exception {
        String token = login("13800138000");
        // An application posted on the server; code 0 means it was accepted.
        assertEquals(0, post("user/upLoanDataUser", call(token, ",\"orderId\":\"\",\"productId\":\"25\",\"amount\":\"20000\","
                + "\"timeLimit\":\"12\",\"manJob\":\"1\",\"manHouseType\":\"1\",\"manMarriage\":\"1\",\"manMonthIncome\":\"1\""))
                .get("code").getAsInt());
        openTab();
        tap(R.id.rl_my_orders);
        MyLoanActivity loans = follow(main, MyLoanActivity.class);
        // The new application and the user's seeded ones make 3 rows, newest first.
        Net.await(() -> rows(loans, R.id.lv_my_loan) == 3);
        // Loading the list stores icon as "1".
        assertEquals("1", SharePrefUtil.get(app, "icon", ""));
        assertEquals("信用贷款", cell(loans, R.id.lv_my_loan, 0, R.id.tv_car_loan));
        assertEquals("平安普惠-保单贷-速贷", cell(loans, R.id.lv_my_loan, 0, R.id.tv_bank));
        assertEquals("20000元", cell(loans, R.id.lv_my_loan, 0, R.id.tv_money));
        assertEquals("0.73%", cell(loans, R.id.lv_my_loan, 0, R.id.tv_rate));
        assertEquals("审核中", cell(loans, R.id.lv_my_loan, 0, R.id.tv_state));
        // Row 2 is the oldest seeded order, whose rate is shown as approximate.
        assertEquals("D2024021009001", cell(loans, R.id.lv_my_loan, 2, R.id.tv_order_number));
        assertEquals("约0.4%", cell(loans, R.id.lv_my_loan, 2, R.id.tv_rate));

        // This user has no loans: the empty-state image shows and the list is hidden.
        login("13900139000");
        MyLoanActivity none = Robolectric.buildActivity(MyLoanActivity.class).setup().get();
        Net.await(() -> none.findViewById(R.id.iv_my_loan).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.lv_my_loan).getVisibility());
    }

    @Test
    public void myTeamListsTheUsersRegisteredWithMyInviteCode() throws Exception {
        // A new user registers with I800001, the invite code of 13800138000, via the captcha id
        // and the SMS code the server last sent to that phone.
        String captcha = post("sendSmsCaptcha", "{\"phone\":\"13600136000\"}").getAsJsonObject("data").get("captchaId").getAsString();
        assertEquals(0, post("regUser", "{\"name\":\"赵六\",\"phone\":\"13600136000\",\"pwd\":\"x\",\"inviteCode\":\"I800001\",\"smsCode\":\""
                + server.users.lastCode("13600136000") + "\",\"captchaId\":\"" + captcha + "\"}").get("code").getAsInt());
        login("13800138000");
        openTab();
        tap(R.id.tv_my_team);
        MyTeamActivity team = follow(main, MyTeamActivity.class);
        assertEquals("我的团队", text(team, R.id.toptext));
        // The team lists the seeded VIP member first and the new, ordinary member second.
        Net.await(() -> rows(team, R.id.lv_user_subordinate) == 2);
        assertEquals("李四", cell(team, R.id.lv_user_subordinate, 0, R.id.tv_name));
        assertEquals("VIP会员", cell(team, R.id.lv_user_subordinate, 0, R.id.tv_level));
        assertEquals("13600136000", cell(team, R.id.lv_user_subordinate, 1, R.id.tv_phone));
        assertEquals("普通会员", cell(team, R.id.lv_user_subordinate, 1, R.id.tv_level));
        // UserSubordinateActivity lists the same members under its own title.
        UserSubordinateActivity subs = Robolectric.buildActivity(UserSubordinateActivity.class).setup().get();
        assertEquals("用户下级", text(subs, R.id.toptext));
        Net.await(() -> rows(subs, R.id.lv_user_subordinate) == 2);

        // The newly registered user has invited nobody, so the no-data view shows instead of the
        // list.
        login("13600136000");
        MyTeamActivity empty = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        Net.await(() -> empty.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.lv_user_subordinate).getVisibility());
    }

    // ---- job 5: invite, privileges, VIP, share ----

    @Test
    public void invitePrivilegeVipPagesAndShareCarryTheServersUrls() throws Exception {
        // The privilege and VIP page URLs are read from these preferences; the invite URL is base
        // + page/invite/ + the user's invite code, I800001 here.
        String base = app.getString(R.string.server_url);
        SharePrefUtil.put(app, "memberPrivilegeUrl", base + "page/privilege");
        SharePrefUtil.put(app, "vipMobile", base + "page/vip");
        login("13800138000");
        openTab();
        Net.await(() -> text(my, R.id.tv_name).equals("张三"));

        tap(R.id.tv_invite_friends);
        InviteFriendsActivity invite = follow(main, InviteFriendsActivity.class);
        assertEquals("邀请好友", text(invite, R.id.toptext));
        Net.await(() -> loaded(invite) != null);
        assertEquals(base + "page/invite/I800001", loaded(invite));
        // The page is also fetched from the server to check that it carries the code.
        assertTrue(get(loaded(invite)).contains("I800001"));

        tap(R.id.tv_member_privilege);
        MemberPrivilegeActivity privilege = follow(main, MemberPrivilegeActivity.class);
        assertEquals("会员特权", text(privilege, R.id.toptext));
        assertEquals(base + "page/privilege", loaded(privilege));
        assertTrue(get(loaded(privilege)).contains("VIP"));

        tap(R.id.rl_open_vip);
        OpenVipActivity vip = follow(main, OpenVipActivity.class);
        assertEquals(base + "page/vip", loaded(vip));
        assertTrue(get(loaded(vip)).contains("立即开通"));
        vip.findViewById(R.id.iv_back).performClick();
        // Leaving the VIP page by its back button without paying leaves the state 未开通.
        back(main, started, vip);
        assertEquals("未开通", text(my, R.id.tv_state));

        tap(R.id.tv_share_app);
        // Sharing goes through a chooser; the shared intent sits in its EXTRA_INTENT, and its text
        // ends with the invite link.
        Net.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(base + "page/invite/I800001"));

        // With level "1" stored, opening VIP only shows a toast.
        SharePrefUtil.put(app, "level", "1");
        tap(R.id.rl_open_vip);
        assertEquals("已是VIP", ShadowToast.getTextOfLatestToast());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void bankInfoNamesTheBankByTheLongestKnownPrefix() {
        // A six-digit prefix names the bank; a prefix that is in no entry yields an empty name.
        assertEquals("招商银行-一卡通-借记卡", BankInfo.getNameOfBank(app, 622588L));
        // 601382 is not in the table itself; its prefix 6013 is.
        assertEquals("中国银行", BankInfo.getNameOfBank(app, 601382L).split("-")[0]);
        assertEquals("", BankInfo.getNameOfBank(app, 123456L));
    }

    @Test
    public void checkBankCardWantsTwelveToNineteenDigitsAndTheLuhnCheckDigit() {
        // Each valid sixteen-digit number passes, and changing only the last digit fails. The
        // twenty-digit case is the valid number followed by four zeros, which keeps the Luhn sum,
        // so it fails on length alone. Eleven digits is below twelve, and spaces fail as well.
        assertTrue(IDCard.checkBankCard("6225880137706868"));
        assertTrue(IDCard.checkBankCard("6228480012345671"));
        assertFalse(IDCard.checkBankCard("6225880137706869"));
        assertFalse(IDCard.checkBankCard("62258801377068680000"));
        assertFalse(IDCard.checkBankCard("42424242424"));
        assertFalse(IDCard.checkBankCard("6225 8801 3770 6868"));
    }

    @Test
    public void cardEditTextGroupsTheDigitsInFours() {
        // Characters other than digits are dropped: "62258 8x0" keeps 6225880, shown as "6225
        // 880"; four digits get no space.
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
        // bankcardId 1 is the user's own seeded card and 99 is no card of theirs.
        String take = ",\"smsCode\":\"123456\",\"bankcardId\":\"%s\",\"amount\":\"%s\"";
        // 1280.51 is 0.01 above the 1280.5 balance; −5 is refused as no amount; exactly 1280.5
        // goes through and leaves 0.0, after which even 0.01 is refused with code 1.
        assertEquals("提现金额超过可用余额", post("user/takeCashUser", call(token, String.format(take, 1, "1280.51"))).get("message").getAsString());
        assertEquals("请输入提现金额", post("user/takeCashUser", call(token, String.format(take, 1, "-5"))).get("message").getAsString());
        assertEquals("请选择提现银行卡", post("user/takeCashUser", call(token, String.format(take, 99, "1.0"))).get("message").getAsString());
        assertEquals(0, post("user/takeCashUser", call(token, String.format(take, 1, "1280.5"))).get("code").getAsInt());
        JsonObject account = post("user/selectMyAccountUser", call(token, ""));
        assertEquals(0.0, account.getAsJsonObject("data").getAsJsonObject("account").get("usableAmount").getAsDouble(), 0);
        assertEquals(1, post("user/takeCashUser", call(token, String.format(take, 1, "0.01"))).get("code").getAsInt());
        // An unknown token gets the expired-login message.
        assertEquals("登录已失效，请重新登录", post("user/selectMyAccountUser", call("nobody", "")).get("message").getAsString());
    }

    @Test
    public void serverBindsOnlyValidNewCardsOfCertifiedUsers() throws Exception {
        String token = login("13800138000");
        // The check digit fails first; the seeded card is refused as already bound; a token of the
        // uncertified user is refused before the number is bound.
        assertEquals("银行卡号不正确", post("user/bingingBankcardUser", call(token, ",\"bankCardNo\":\"6217001234567890\"")).get("message").getAsString());
        assertEquals("该银行卡已绑定", post("user/bingingBankcardUser", call(token, ",\"bankCardNo\":\"6225880137706868\"")).get("message").getAsString());
        String other = server.users.login(server.users.byPhone("13900139000"));
        assertEquals("请先实名认证", post("user/bingingBankcardUser", call(other, ",\"bankCardNo\":\"6217001234567893\"")).get("message").getAsString());
    }
}
