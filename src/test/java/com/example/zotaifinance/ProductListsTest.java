/*
 * Drives the product-list screens under Robolectric against a stub server, opening activities,
 * clicking tabs, grid cells and rows, and checking row counts, tab titles, started intents and
 * toasts. setUp gives each test a new server from Net.server() and stores the file prefix before
 * any activity opens. The helpers walk the view tree (shows, all, titles), find a tab page by its
 * fragmentId argument, read a row's name, and take the next started intent, which a test then
 * replays into a new activity. Counts written as 1 + n add the list's header row to its n product
 * rows.
 */
package com.example.zotaifinance;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.zotaifinance.activity.CarLoanctivity;
import com.example.zotaifinance.activity.CreditActivity;
import com.example.zotaifinance.activity.CreditCardActivity;
import com.example.zotaifinance.activity.CreditCardLoanDetailActivity;
import com.example.zotaifinance.activity.CreditLoanActivity;
import com.example.zotaifinance.activity.CreditVIPActivity;
import com.example.zotaifinance.activity.HotLoanActivity;
import com.example.zotaifinance.activity.HouseLoanActivity;
import com.example.zotaifinance.activity.LoanActivity;
import com.example.zotaifinance.activity.MainActivity;
import com.example.zotaifinance.activity.NetworkLoanActivity;
import com.example.zotaifinance.activity.QuickLoanActivity;
import com.example.zotaifinance.fragment.NetWorkLoanFragment;
import com.example.zotaifinance.fragment.QuickLoanFragment;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.example.zotaifinance.Pull.drag;
import static com.example.zotaifinance.Pull.frame;
import static com.example.zotaifinance.Pull.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product lists: category tabs, 会员专区, credit cards, the 贷款超市 tab, quick loan, hot and filtered lists. */
@RunWith(RobolectricTestRunner.class)
public class ProductListsTest {
    /**
     * Replaced in setUp before every test; the quick-loan test also reads server.users to learn
     * the code the server recorded for a phone number.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        // A new stub server per test, so routes that one test overrides do not reach the next.
        server = Net.server();
        app = RuntimeEnvironment.getApplication();
        // Stored before any activity is built: the prefix is server_url followed by "file/", and
        // the screens opened later read it under the key filePrefix.
        SharePrefUtil.put(app, "filePrefix", app.getString(R.string.server_url) + "file/");
    }

    // ---- helpers ----

    /** Pulls up once more at the end without letting go: true if the footer says it is the last page. */
    private static boolean saysLastPage(PullToRefreshListView ptr) {
        // Waits until no refresh is running, so the load started by the earlier pull-up has ended
        // before the extra drag.
        Net.await(() -> !ptr.isRefreshing());
        ListView list = ptr.getRefreshableView();
        // Puts the last row in view so the drag up meets the end of the list and pulls up instead
        // of scrolling.
        list.setSelection(list.getCount() - 1);
        frame();
        // The drag is held without letting go, so the footer text is checked while it shows; the
        // drag back to 0 with release then leaves the list as it was.
        drag(ptr, -300, false);
        boolean says = shows(ptr, "已经是最后一页了");
        drag(ptr, 0, true);
        return says;
    }

    private static boolean shows(View root, String text) {
        // A match needs a TextView that is shown and whose text is exactly the given text;
        // contentEquals compares against any CharSequence, so styled text also matches.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        // Depth-first search that stops at the first match; a view that is neither a matching
        // TextView nor a group gives false.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends View> List<T> all(View v, Class<T> type, List<T> found) {
        // A matching view is collected and not searched further, so matches nested inside another
        // match are not found; the same list is filled at every depth and returned.
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static List<String> titles(Activity a) {
        List<String> titles = new ArrayList<>();
        // Titles come in view-tree order from the decor view, and the tests compare that order
        // through the list's toString.
        for (SimplePagerTitleView t : all(a.getWindow().getDecorView(), SimplePagerTitleView.class, new ArrayList<>())) {
            titles.add(t.getText().toString());
        }
        return titles;
    }

    /** The row text tv_bank_name of the n-th row (1 = first) of a list with a header row. */
    private static String rowName(ListView list, int n) {
        // Position 0 is the header, so n = 1 is the first product row; ListView only has child
        // views for visible rows, so the child index is n minus the first visible position, e.g. n
        // = 11 with row 9 first shown gives child 2.
        list.setSelection(n);
        frame();
        return ((TextView) list.getChildAt(n - list.getFirstVisiblePosition()).findViewById(R.id.tv_bank_name)).getText().toString();
    }

    /** The pull list of the tab page whose argument fragmentId is id, once its first page is in. */
    private static PullToRefreshListView page(FragmentActivity a, String id) {
        Fragment found = null;
        // Every fragment is checked and the last one whose fragmentId argument equals id wins;
        // fragments without arguments are skipped.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && id.equals(f.getArguments().getString("fragmentId"))) {
                found = f;
            }
        }
        assertTrue("no page " + id, found != null);
        // Several tab pages hold a list with the id lv_credit_loan, so the lookup is made inside
        // the found fragment's own view.
        PullToRefreshListView ptr = (PullToRefreshListView) found.getView().findViewById(R.id.lv_credit_loan);
        // More than one row means that at least one product row has arrived after the header.
        Net.await(() -> ptr.getRefreshableView().getCount() > 1);
        return ptr;
    }

    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent started(Class<?> type) {
        // Takes the next intent recorded on the application, fails if none or if it targets
        // another class, and returns it so the test can open that screen itself.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void awaitToast(String text) {
        // Waits until the latest toast has exactly this text; an earlier toast with the same text
        // matches at once.
        Net.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** MainActivity with its 贷款超市 tab picked. */
    static MainActivity supermarketTab() {
        // Every child of rg_tabs is cast to RadioButton, and each one whose text is 贷款超市 is
        // clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("贷款超市".contentEquals(((RadioButton) tabs.getChildAt(i)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        frame();
        return main;
    }

    private static <F extends Fragment> F child(FragmentActivity a, Class<F> type) {
        // Returns the first fragment of the type and fails the test with an AssertionError if
        // there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    // ---- jobs ----

    @Test
    public void categoryScreensShowTheirSubTypeTabsAndPageTheirProducts() {
        // From the 贷款超市 tab's 网络贷款 list, its first cell: 信用贷款.
        MainActivity main = supermarketTab();
        // radio_btn_w shows the network-loan page, whose grid cell 0 starts CreditActivity.
        main.findViewById(R.id.radio_btn_w).performClick();
        frame();
        GridView grid = (GridView) main.findViewById(R.id.mGridView);
        shadowOf(grid).performItemClick(0);
        // Robolectric records the start of an activity instead of launching it, so the recorded
        // intent is built into a new activity here.
        CreditActivity credit = open(CreditActivity.class, started(CreditActivity.class));
        // The four sub-type titles can come later than the screen, so the test waits for all four
        // before comparing them.
        Net.await(() -> titles(credit).size() == 4);
        assertEquals("[工薪贷, 公积金贷, 保单贷, 社保贷]", titles(credit).toString());
        PullToRefreshListView ptr = page(credit, "1601");
        assertEquals(1 + 3, ptr.getRefreshableView().getCount());
        // One page only: pulling up says so and keeps the rows.
        pullUp(ptr);
        // After the pull-up, a further held drag shows the last-page text because subtype 1601 has
        // one page of three products.
        assertTrue(saysLastPage(ptr));
        assertEquals(1 + 3, ptr.getRefreshableView().getCount());
        // Pull down reloads page 1.
        ptr.getRefreshableView().setSelection(0);
        frame();
        // A drag down of 300 with the first row selected pulls down, which reloads page 1; the
        // count returns to 1 + 3 and the first row is checked by name.
        drag(ptr, 300, true);
        Net.await(() -> !ptr.isRefreshing() && ptr.getRefreshableView().getCount() == 1 + 3);
        assertEquals("平安普惠-工薪贷-速贷", rowName(ptr.getRefreshableView(), 1));
        // A tab title switches the page.
        all(credit.getWindow().getDecorView(), SimplePagerTitleView.class, new ArrayList<>()).get(3).performClick();
        assertEquals(3, ((ViewPager) credit.findViewById(R.id.credit_pager)).getCurrentItem());
        PullToRefreshListView last = page(credit, "1604");
        // Position 2 is the second product row of page 1604, and its intent carries productId 29.
        shadowOf(last.getRefreshableView()).performItemClick(2);
        Intent product = shadowOf(credit).getNextStartedActivity();
        assertEquals(CreditLoanActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("29", product.getStringExtra("productId"));

        // The grid still belongs to MainActivity, so cells 1 and 2 start the house and car screens
        // in turn.
        shadowOf(grid).performItemClick(1);
        HouseLoanActivity house = open(HouseLoanActivity.class, started(HouseLoanActivity.class));
        Net.await(() -> titles(house).size() == 3);
        assertEquals("[房屋抵押, 按揭贷款, 装修贷]", titles(house).toString());
        assertEquals(1 + 3, page(house, "1501").getRefreshableView().getCount());

        shadowOf(grid).performItemClick(2);
        CarLoanctivity car = open(CarLoanctivity.class, started(CarLoanctivity.class));
        Net.await(() -> titles(car).size() == 3);
        assertEquals("[新车贷, 二手车贷, 车抵贷]", titles(car).toString());
        PullToRefreshListView cars = page(car, "1402");
        assertEquals(1 + 3, cars.getRefreshableView().getCount());
        // Position 1, the first product row of page 1402, opens product 4.
        shadowOf(cars.getRefreshableView()).performItemClick(1);
        assertEquals("4", shadowOf(car).getNextStartedActivity().getStringExtra("productId"));

        // 网络贷款 (the home grid's cell): ItemCreditCardFragment pages of type 17.
        NetworkLoanActivity network = open(NetworkLoanActivity.class, new Intent(app, NetworkLoanActivity.class));
        Net.await(() -> titles(network).size() == 3);
        assertEquals("[小额极速, 大额分期, 学生白领]", titles(network).toString());
        assertEquals(1 + 5, page(network, "1701").getRefreshableView().getCount());
    }

    @Test
    public void vipZoneListsTheVipOnlyProductsOfEachType() {
        CreditVIPActivity vip = open(CreditVIPActivity.class, new Intent(app, CreditVIPActivity.class));
        assertEquals("[汽车贷款, 房产贷款, 信用贷款, 网络贷款]", titles(vip).toString());
        ViewPager pager = (ViewPager) vip.findViewById(R.id.vip_pager);
        // types and counts run in step: i = 2 selects type 16 and expects 1 + 3 = 4 rows.
        String[] types = {"14", "15", "16", "17"};
        int[] counts = {1, 2, 3, 3};
        for (int i = 0; i < types.length; i++) {
            pager.setCurrentItem(i);
            frame();
            ListView list = page(vip, types[i]).getRefreshableView();
            Net.await(() -> list.getCount() > 1);
            assertEquals(types[i], 1 + counts[i], list.getCount());
        }
        // Looks up page 16 again to read its first row and click it.
        ListView credit = page(vip, "16").getRefreshableView();
        assertEquals("宜信普惠-工薪贷-优享", rowName(credit, 1));
        shadowOf(credit).performItemClick(1);
        Intent product = shadowOf(vip).getNextStartedActivity();
        assertEquals("20", product.getStringExtra("productId"));
        // The VIP product's intent carries pLevel 1; -1 would mean the extra was absent.
        assertEquals(1, product.getIntExtra("pLevel", -1));
    }

    @Test
    public void creditCardsPageAndACardOpensItsApplyPageTitledWithTheBank() {
        CreditCardActivity cards = open(CreditCardActivity.class, new Intent(app, CreditCardActivity.class));
        PullToRefreshListView ptr = (PullToRefreshListView) cards.findViewById(R.id.lv_credit_loan);
        ListView list = ptr.getRefreshableView();
        // The first page has 8 cards and the second brings the total to 11; after a third pull-up
        // the footer says last page and the count stays at 1 + 11.
        Net.await(() -> list.getCount() == 1 + 8);
        pullUp(ptr);
        Net.await(() -> list.getCount() == 1 + 11);
        pullUp(ptr);
        assertTrue(saysLastPage(ptr));
        assertEquals(1 + 11, list.getCount());

        // saysLastPage left the end of the list in view, so the first row is selected again before
        // clicking.
        list.setSelection(0);
        frame();
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(cards).getNextStartedActivity();
        assertEquals(CreditCardLoanDetailActivity.class.getName(), intent.getComponent().getClassName());
        String link = intent.getStringExtra("linkUrlPc");
        // The card's link is server_url followed by page/card/1, passed as linkUrlPc.
        assertEquals(app.getString(R.string.server_url) + "page/card/1", link);
        CreditCardLoanDetailActivity detail = open(CreditCardLoanDetailActivity.class, intent);
        assertEquals("招商银行信用卡", ((TextView) detail.findViewById(R.id.tv_toptext)).getText().toString());
        // The detail screen loads that same link into its WebView and shows the bank's card name
        // as its title.
        assertEquals(link, shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void supermarketTabSwitchesBetweenQuickAndNetworkLoans() {
        MainActivity main = supermarketTab();
        QuickLoanFragment quick = child(main, QuickLoanFragment.class);
        ListView quickList = ((PullToRefreshListView) main.findViewById(R.id.lv_quick_loan)).getRefreshableView();
        // The quick-loan list is showing from the start, with 8 product rows below its header.
        Net.await(() -> quickList.getCount() == 1 + 8);
        assertEquals("平安普惠-小额极速-速贷", rowName(quickList, 1));

        main.findViewById(R.id.radio_btn_w).performClick();
        frame();
        NetWorkLoanFragment network = child(main, NetWorkLoanFragment.class);
        assertTrue(quick.isHidden());
        assertFalse(network.isHidden());
        // The home tab has a grid of the same id: this one is the network-loan page's.
        GridView grid = (GridView) network.getView().findViewById(R.id.mGridView);
        assertEquals(4, grid.getCount());
        assertTrue(shows(grid, "信用贷款") && shows(grid, "房产贷款") && shows(grid, "汽车贷款") && shows(grid, "其他"));
        // Cell 3, 其他, only shows the toast 正在开发, and nothing is started.
        shadowOf(grid).performItemClick(3);
        assertEquals("正在开发", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The large-amount list: products with isLargeAmount 1, in the server's order.
        ListView large = (ListView) main.findViewById(R.id.lv_network_loan);
        // This list is a plain ListView with no header row, so 8 means 8 products.
        Net.await(() -> large.getCount() == 8);
        // Position 7, the eighth and last row, opens product 8.
        shadowOf(large).performItemClick(7);
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(CreditLoanActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("8", product.getStringExtra("productId"));

        main.findViewById(R.id.radio_btn_q).performClick();
        frame();
        assertFalse(quick.isHidden());
        assertTrue(network.isHidden());
    }

    @Test
    public void quickLoanRowsOfVipProductsOpenOnlyForAVip() {
        MainActivity main = supermarketTab();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_quick_loan)).getRefreshableView();
        Net.await(() -> list.getCount() == 1 + 8);
        // Row 5 is product 35, a VIP product (level 1); row 1 is product 31 (level 0).
        shadowOf(list).performItemClick(5);
        // With no level stored, the VIP row starts nothing, while the level-0 row below does.
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(list).performItemClick(1);
        assertEquals("31", shadowOf(main).getNextStartedActivity().getStringExtra("productId"));

        // Storing level 1 in the prefs lets the same VIP row open product 35.
        SharePrefUtil.put(app, "level", "1");
        shadowOf(list).performItemClick(5);
        assertEquals("35", shadowOf(main).getNextStartedActivity().getStringExtra("productId"));
    }

    @Test
    public void quickLoanChecksEachFieldGetsACodeAndIsRefusedOnAWrongOne() {
        QuickLoanActivity quick = open(QuickLoanActivity.class, new Intent(app, QuickLoanActivity.class));
        View submit = quick.findViewById(R.id.rl_submit);
        TextView getCode = (TextView) quick.findViewById(R.id.tv_getCode);
        // Requesting a code with no phone number only shows a toast.
        getCode.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        // Each submit shows the toast of the first field still wrong, in the order name, amount,
        // term, phone, code.
        submit.performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) quick.findViewById(R.id.ed_name)).setText("张三");
        submit.performClick();
        assertEquals("请填写金额", ShadowToast.getTextOfLatestToast());
        ((EditText) quick.findViewById(R.id.ed_money)).setText("5000");
        submit.performClick();
        assertEquals("请填写期限", ShadowToast.getTextOfLatestToast());
        // The term from the dialog.
        quick.findViewById(R.id.iv_dialog).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Item 1 of the term dialog closes it and puts 3 into ed_term.
        shadowOf((ListView) dialog.findViewById(R.id.listview)).performItemClick(1);
        assertFalse(dialog.isShowing());
        assertEquals("3", ((EditText) quick.findViewById(R.id.ed_term)).getText().toString());
        ((EditText) quick.findViewById(R.id.ed_phone)).setText("1370013700");
        submit.performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) quick.findViewById(R.id.ed_phone)).setText("13700137000");
        submit.performClick();
        // Before any code has been asked for, submit reports 验证码错误.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        getCode.performClick();
        frame();
        // After a code request the button counts down from 60 seconds and cannot be clicked.
        assertEquals("60秒后重新获取", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        // A captchaId in the prefs marks that the code request has been answered; the code the
        // stub server recorded for the number is then read back.
        Net.await(() -> !String.valueOf(SharePrefUtil.get(app, "captchaId", "")).isEmpty());
        String code = server.users.lastCode("13700137000");

        // A wrong code goes to the server, which refuses it.
        ((EditText) quick.findViewById(R.id.ed_code)).setText(code.equals("000000") ? "111111" : "000000");
        // Clears the earlier 验证码错误 toast, so awaitToast waits for the server's refusal and not the
        // old toast.
        ShadowToast.reset();
        submit.performClick();
        awaitToast("验证码错误");
        // A refused code leaves the screen open; the right code then finishes it with 申请成功.
        assertFalse(quick.isFinishing());

        ((EditText) quick.findViewById(R.id.ed_code)).setText(code);
        submit.performClick();
        awaitToast("申请成功");
        assertTrue(quick.isFinishing());
    }

    @Test
    public void hotAndAmountTermListsPageOnPullUp() {
        HotLoanActivity hot = open(HotLoanActivity.class, new Intent(app, HotLoanActivity.class));
        PullToRefreshListView ptr = (PullToRefreshListView) hot.findViewById(R.id.lv_hot_loan);
        ListView list = ptr.getRefreshableView();
        // The hot list shows 8 products first, 15 after one pull-up, then says last page.
        Net.await(() -> !ptr.isRefreshing() && list.getCount() == 1 + 8);
        pullUp(ptr);
        Net.await(() -> list.getCount() == 1 + 15);
        pullUp(ptr);
        assertTrue(saysLastPage(ptr));
        assertEquals(1 + 15, list.getCount());
        list.setSelection(0);
        frame();
        // Position 1, the first product row, opens product 3.
        shadowOf(list).performItemClick(1);
        assertEquals("3", shadowOf(hot).getNextStartedActivity().getStringExtra("productId"));

        // 3000 元 over 3 months, as the home page's cell sends them.
        Intent intent = new Intent(app, LoanActivity.class).putExtra("trim", "3000").putExtra("limit", "3");
        LoanActivity loan = open(LoanActivity.class, intent);
        PullToRefreshListView lptr = (PullToRefreshListView) loan.findViewById(R.id.lv_loan);
        ListView rows = lptr.getRefreshableView();
        // With trim 3000 and limit 3 the list shows 8 rows, then 11 after one pull-up.
        Net.await(() -> !lptr.isRefreshing() && rows.getCount() == 1 + 8);
        pullUp(lptr);
        Net.await(() -> rows.getCount() == 1 + 11);
        pullUp(lptr);
        assertTrue(saysLastPage(lptr));
        // Position 11 is the last of the 1 + 11 rows and opens product 43.
        shadowOf(rows).performItemClick(11);
        assertEquals("43", shadowOf(loan).getNextStartedActivity().getStringExtra("productId"));
    }
}
