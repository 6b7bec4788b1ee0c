/*
 * Robolectric tests for the product detail screen (CreditLoanActivity) and the screens its apply
 * button starts, run against the StubServer that setUp gets from Net.server(). Helpers open a
 * product by id, read and type into views, write shared preferences, and drag wheel pickers with
 * synthetic touch events. Each apply test takes the intent Robolectric records for the started
 * screen, builds that screen from it, fills its form, and checks the order the server then holds
 * for the demo user. Preferences such as the login token, the service phone and the range limits
 * are written before the screen that reads them is built.
 */
package com.example.zotaifinance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zotaifinance.activity.CreditLoanActivity;
import com.example.zotaifinance.activity.LoginActivity;
import com.example.zotaifinance.activity.PerfectDataActivity;
import com.example.zotaifinance.activity.PreCreditLoanActivity;
import com.example.zotaifinance.activity.ThirdPartyActivity;
import com.example.zotaifinance.costomView.SuccessDialog;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.wheel_widget.HeightPicker;
import com.example.zotaifinance.wheel_widget.HeightPickerTerm;
import com.example.zotaifinance.wheel_widget.WheelAdapter;
import com.example.zotaifinance.wheel_widget.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
    /**
     * Set before each test in setUp; demoOrders and the login token read its user store directly,
     * bypassing the app.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Net.server();
    }

    /**
     * The cast to TextView also covers EditText fields, since EditText is a TextView subclass.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Writes to the application's shared preferences, which the screens built later in the same
     * test read.
     */
    private static void pref(String key, String value) {
        SharePrefUtil.put(RuntimeEnvironment.getApplication(), key, value);
    }

    /**
     * The product id goes in as a String extra, because the screen reads it with
     * getStringExtra-style access, as the apply intents below show.
     */
    private static CreditLoanActivity openProduct(int productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditLoanActivity.class)
                .putExtra("productId", String.valueOf(productId));
        // setup() runs the activity through create, start and resume, which starts the product
        // request.
        CreditLoanActivity a = Robolectric.buildActivity(CreditLoanActivity.class, intent).setup().get();
        // The amount field stays empty until the product has arrived and filled the wheels, so
        // waiting on it lets callers assert on the loaded product rather than the bare layout.
        Net.await(() -> !text(a, R.id.tv_amount).isEmpty());
        return a;
    }

    /** Opens the product, presses apply: the screen it starts. */
    private static Intent apply(int productId) {
        CreditLoanActivity a = openProduct(productId);
        // Robolectric records the started intent instead of launching anything;
        // getNextStartedActivity pops it, so a second call returns the next one or null.
        a.findViewById(R.id.rl_apply).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Drags the wheel of the picker in container up by dy pixels. */
    private static WheelView drag(Activity a, int container, float dy) {
        // The container holds the picker layout, whose first child holds the WheelView at index 0;
        // a change to that nesting breaks this cast chain.
        WheelView wheel = (WheelView) ((LinearLayout) ((LinearLayout) a.findViewById(container)).getChildAt(0)).getChildAt(0);
        // All events share downTime t, with one millisecond between events.
        long t = SystemClock.uptimeMillis();
        // Press at y = 200, then ten moves of dy/10 each; with dy = 150 the moves go to 185, 170,
        // ..., 50, and the release is at 50.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 200 - dy * i / 10, 0));
        }
        // A negative dy drags downwards; -1000 releases at y = 1200.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 10, 200 - dy, 0));
        return wheel;
    }

    /**
     * Here the picker itself is passed, so the WheelView is its child 0, one level shallower than
     * in drag.
     */
    private static List<String> items(LinearLayout picker) {
        // Items are read in adapter index order, which is the order the wheel shows them.
        WheelAdapter adapter = ((WheelView) picker.getChildAt(0)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /** The orders the server keeps for the demo user. */
    private JsonArray demoOrders() {
        // A user with no orders yet gives an empty array, so a before-count of 0 still works with
        // size().
        JsonObject user = server.users.byPhone("13800138000");
        return user.has("orders") ? user.getAsJsonArray("orders") : new JsonArray();
    }

    private static String serve(String url) throws IOException {
        // Runs synchronously on the test thread; body().string() reads the whole reply, and a
        // failed call surfaces as IOException.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }

    @Test
    public void productDetailShowsTheServersProductAndTheWheelsPickAmountAndTerm() {
        // Product 2's fields come from the server's product record; the amount and term fields
        // start at the wheels' initial picks, 100000 and 1.
        CreditLoanActivity a = openProduct(2);
        assertEquals("宜信", text(a, R.id.toptext));
        assertEquals("新车贷-优享", text(a, R.id.tv_title));
        assertEquals("50000-1000000元", text(a, R.id.tv_limit));
        assertEquals("1-12个月", text(a, R.id.tv_term));
        assertEquals("7204人申请", text(a, R.id.tv_applied_count));
        assertEquals("身份证,银行卡,手机号", text(a, R.id.tv_materials_required));
        assertEquals("100000", text(a, R.id.tv_amount));
        assertEquals("1", text(a, R.id.tv_time_limit));
        // A 150-pixel upward drag must move the amount wheel off item 0, and the amount text must
        // then equal the item it stopped on.
        WheelView limit = drag(a, R.id.ll_limit_picker, 150);
        assertNotEquals(0, limit.getCurrentItem());
        assertEquals(limit.getAdapter().getItem(limit.getCurrentItem()), text(a, R.id.tv_amount));
        WheelView term = drag(a, R.id.ll_term_picker, 150);
        assertEquals(term.getAdapter().getItem(term.getCurrentItem()), text(a, R.id.tv_time_limit));
        assertNotEquals("1", text(a, R.id.tv_time_limit));
        // Dragged back down past the first item, the wheel stops at it.
        drag(a, R.id.ll_term_picker, -1000);
        assertEquals("1", text(a, R.id.tv_time_limit));
    }

    @Test
    public void thirdPartyProductOpensItsApplyPageAndBackWalksThePageHistory() throws IOException {
        // Product 7 has a third-party apply page, so apply starts ThirdPartyActivity instead of a
        // form.
        Intent intent = apply(7);
        assertEquals(ThirdPartyActivity.class.getName(), intent.getComponent().getClassName());
        ThirdPartyActivity page = Robolectric.buildActivity(ThirdPartyActivity.class, intent).setup().get();
        assertEquals("平安普惠", text(page, R.id.tv_toptext));
        WebView web = (WebView) page.findViewById(R.id.webView);
        // The shadow WebView records the last URL passed to loadUrl.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/page/apply/7"));
        String html = serve(url);
        assertTrue(html.contains("车抵贷-速贷"));
        // The page shown, then its link to the form followed.
        String form = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        assertTrue(serve(form).contains("<form>"));
        // Both entries are pushed so that the WebView has two pages of back history for the back
        // key to walk.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(form);
        // With history present, back goes to the previous page instead of closing the screen.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(url, web.getUrl());
        assertFalse(page.isFinishing());
        // The back icon, unlike the back key, finishes the screen even while history remains.
        page.findViewById(R.id.iv_credit_card_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void preApplyWhenLoggedOutPostsTheFormAndRecordsTheOrder() {
        // An empty token counts as logged out, so apply routes to the pre-apply form.
        pref("token", "");
        pref("servicePhone", "4008800800");
        Intent intent = apply(1);
        assertEquals(PreCreditLoanActivity.class.getName(), intent.getComponent().getClassName());
        PreCreditLoanActivity a = Robolectric.buildActivity(PreCreditLoanActivity.class, intent).setup().get();
        // The choice fields fill only after their option lists arrive, so the wait ensures the
        // defaults are in place before they are read.
        Net.await(() -> text(a, R.id.tv_Monthly_income).equals("3000以下"));
        assertEquals("上班族", text(a, R.id.tv_work_status));
        assertEquals("有房无贷", text(a, R.id.tv_housing_conditions));
        assertEquals("未婚", text(a, R.id.tv_marital_status));
        a.findViewById(R.id.tv_marital_status).performClick();
        // The popup's content is a ListView of the three marital choices; clicking index 1 picks
        // the second one.
        ListView list = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, list.getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("已婚", text(a, R.id.tv_marital_status));

        type(a, R.id.ed_name, "王五");
        type(a, R.id.ed_phone, "13800138000");
        type(a, R.id.ed_identifying_code, "1234");
        ((CheckBox) a.findViewById(R.id.checkbox_promise)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.checkbox_agree)).setChecked(true);
        a.findViewById(R.id.rl_preliminary_submit).performClick();
        // Submitting valid input first shows a confirmation dialog; the order is posted only after
        // rl_ensure is pressed.
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.rl_ensure).performClick();
        assertFalse(confirm.isShowing());

        JsonArray orders = demoOrders();
        // The newest order is taken as the last element; an empty array would throw here.
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals(1, order.get("productId").getAsInt());
        assertEquals("已婚", order.get("manMarriage").getAsString());
        // The amount and term were not typed on this form; they come from the product screen's
        // default picks, carried in the intent.
        assertEquals(50000, order.get("amount").getAsInt());
        assertEquals(3, order.get("timeLimit").getAsInt());
        assertEquals("王五", order.get("nickName").getAsString());

        // The service call dialog dials the stored service phone.
        a.findViewById(R.id.iv_inquiry_service).performClick();
        // Confirming the service dialog starts an ACTION_CALL intent to the number stored under
        // servicePhone.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rl_ensure).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008800800", call.getDataString());
    }

    @Test
    public void preApplyChecksTheInputInOrder() {
        // Taken before the screen opens, so the final check proves that no failed press posted an
        // order.
        int before = demoOrders().size();
        // The intent carries productId, limit and term as strings, the same extras apply passes
        // on.
        PreCreditLoanActivity a = Robolectric.buildActivity(PreCreditLoanActivity.class,
                new Intent().putExtra("productId", "1").putExtra("limit", "100000").putExtra("term", "3")).setup().get();
        // Each row is the toast expected and the input added just before that press; null adds
        // nothing.
        String[][] steps = {
                {"请填写姓名", null},
                {"请填写有效手机号", "name"},
                {"请填写有效手机号", "bad phone"},
                {"验证码填写不正确，请重新填写", "phone"},
                {"请确认信息并勾选", "code"},
                {"请阅读服务条款并勾选", "promise"},
        };
        // Inputs accumulate, so each press fails on the next unmet check: name, phone (the
        // ten-digit number is refused like a missing one), code, promise box, and finally the
        // agree box, which is never ticked.
        for (String[] step : steps) {
            if ("name".equals(step[1])) type(a, R.id.ed_name, "王五");
            if ("bad phone".equals(step[1])) type(a, R.id.ed_phone, "1380013800");
            if ("phone".equals(step[1])) type(a, R.id.ed_phone, "13800138000");
            if ("code".equals(step[1])) type(a, R.id.ed_identifying_code, "1234");
            if ("promise".equals(step[1])) ((CheckBox) a.findViewById(R.id.checkbox_promise)).setChecked(true);
            a.findViewById(R.id.rl_preliminary_submit).performClick();
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before, demoOrders().size());
    }

    @Test
    public void completeDataWhenLoggedInPostsItAndTheSuccessDialogClosesTheLoginScreens() {
        // Logs the demo user in on the server and stores the returned token, so apply routes to
        // the complete-data screen.
        pref("token", server.users.login(server.users.byPhone("13800138000")));
        // LoginActivity is built first so that the test can check that the success dialog finishes
        // it as well.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent intent = apply(3);
        assertEquals(PerfectDataActivity.class.getName(), intent.getComponent().getClassName());
        PerfectDataActivity a = Robolectric.buildActivity(PerfectDataActivity.class, intent).setup().get();
        Net.await(() -> text(a, R.id.tv_Monthly_income).equals("3000以下"));
        a.findViewById(R.id.tv_work_status).performClick();
        ListView list = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        // There are five work choices; index 2 is the third one.
        assertEquals(5, list.getCount());
        shadowOf(list).performItemClick(2);
        assertEquals("企业主", text(a, R.id.tv_work_status));

        // A field with no choice, then the two boxes, are refused in that order.
        ((TextView) a.findViewById(R.id.tv_housing_conditions)).setText("");
        a.findViewById(R.id.rl_preliminary_submit).performClick();
        assertEquals("请填写完整资料", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.tv_housing_conditions)).setText("租房");
        a.findViewById(R.id.rl_preliminary_submit).performClick();
        assertEquals("请确认信息并勾选", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.checkbox_promise)).setChecked(true);
        a.findViewById(R.id.rl_preliminary_submit).performClick();
        assertEquals("请阅读服务条款并勾选", ShadowToast.getTextOfLatestToast());
        // Counted just before the only press that can pass every check.
        int before = demoOrders().size();

        ((CheckBox) a.findViewById(R.id.checkbox_agree)).setChecked(true);
        a.findViewById(R.id.rl_preliminary_submit).performClick();
        // A successful post shows a SuccessDialog, so waiting for one also waits for the post.
        Net.await(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        assertEquals(before + 1, demoOrders().size());
        // Index before is the first new element, since exactly one order was added.
        JsonObject order = demoOrders().get(before).getAsJsonObject();
        assertEquals(3, order.get("productId").getAsInt());
        // The server receives codes, not labels: the third work choice is sent as "3", the typed
        // housing text as "3", and the untouched marital and income defaults as "1".
        assertEquals(Arrays.asList("3", "3", "1", "1"), Arrays.asList(order.get("manJob").getAsString(),
                order.get("manHouseType").getAsString(), order.get("manMarriage").getAsString(),
                order.get("manMonthIncome").getAsString()));
        assertEquals(50000, order.get("amount").getAsInt());
        // The dialog's yes button finishes both this screen and the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(a.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aNetworkFailureShowsTheCodesToast() {
        // The handler throws a checked IOException through sneaky, so the option-list request
        // fails at the network level.
        server.call("selectPropValueUser", r -> {
            throw ApplyTest.<RuntimeException>sneaky(new IOException("connection dropped"));
        });
        PreCreditLoanActivity a = Robolectric.buildActivity(PreCreditLoanActivity.class, new Intent()).setup().get();
        Net.await(() -> "提交失败，请检查网络状态".equals(ShadowToast.getTextOfLatestToast()));
        // With no options loaded, the work field keeps no default.
        assertEquals("", text(a, R.id.tv_work_status));
    }

    @Test
    public void heightPickerStepsByTheProductsRange() {
        // Each row is min, max and the expected items; for example 1500-5000 starts at 2000,
        // 50000-1000000 starts at 100000, and 5000-50000 yields no amounts.
        String[][] cases = {
                // min, max, the amounts the wheel offers
                {"1000", "5000", "[1000, 2000, 3000, 4000, 5000]"},
                {"1500", "5000", "[2000, 3000, 4000, 5000]"},
                {"20000", "60000", "[20000, 30000, 40000, 50000, 60000]"},
                {"100000", "1000000", "[100000, 200000, 300000, 400000, 500000, 600000, 700000, 800000, 900000, 1000000]"},
                {"50000", "1000000", "[100000, 200000, 300000, 400000, 500000, 600000, 700000, 800000, 900000, 1000000]"},
                {"5000", "50000", "[]"},
        };
        for (String[] c : cases) {
            // Both limits are written before a new picker is built, since the assertion reads the
            // items of that freshly built picker.
            pref("intlimitMin", c[0]);
            pref("intlimitMax", c[1]);
            assertEquals(c[0] + "-" + c[1], c[2], items(new HeightPicker(RuntimeEnvironment.getApplication())).toString());
        }
        // Terms step by one for a short range and by three otherwise: 1-12 gives 1 and then
        // multiples of 3 up to 12.
        String[][] terms = {
                {"1", "4", "[1, 2, 3, 4]"},
                {"1", "12", "[1, 3, 6, 9, 12]"},
                {"6", "24", "[6, 9, 12, 15, 18, 21, 24]"},
        };
        for (String[] c : terms) {
            pref("timeMin", c[0]);
            pref("timeMax", c[1]);
            assertEquals(c[0] + "-" + c[1], c[2], items(new HeightPickerTerm(RuntimeEnvironment.getApplication())).toString());
        }
        // Each amount takes the first branch it fits: 100000-500000 steps by 10000 (41 amounts).
        pref("intlimitMin", "100000");
        pref("intlimitMax", "500000");
        // 41 = (500000 - 100000) / 10000 + 1.
        assertEquals(41, items(new HeightPicker(RuntimeEnvironment.getApplication())).size());
    }

    @Test
    public void aRangeWithNoWheelAmountsAppliesForTheLowestAmount() {
        // Product 20's wheel has no amounts, so the intent carries the range's lower end, 5000, as
        // the limit, and 6 as the term.
        Intent intent = apply(20);
        assertEquals("5000", intent.getStringExtra("limit"));
        assertEquals("6", intent.getStringExtra("term"));
    }

    @Test
    public void applyRoutesByThirdPartyUrlThenLogin() {
        // The third-party check comes before the login check: product 21 goes to
        // ThirdPartyActivity even when logged in.
        pref("token", server.users.login(server.users.byPhone("13800138000")));
        assertEquals(ThirdPartyActivity.class.getName(), apply(21).getComponent().getClassName());
        Intent intent = apply(3);
        assertEquals(PerfectDataActivity.class.getName(), intent.getComponent().getClassName());
        // The logged-in route carries product 3's id and the wheels' initial picks, 50000 and 1.
        assertEquals(Arrays.asList("3", "50000", "1"), Arrays.asList(intent.getStringExtra("productId"),
                intent.getStringExtra("limit"), intent.getStringExtra("term")));
        // Clearing the token sends the same product to the pre-apply form instead.
        pref("token", "");
        assertEquals(PreCreditLoanActivity.class.getName(), apply(3).getComponent().getClassName());
    }
}
