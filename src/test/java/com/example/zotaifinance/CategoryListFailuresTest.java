/*
 * Robolectric tests that point each product category list, and the news list, at server handlers
 * that drop the connection, return an error, return non-JSON, or hold their reply on a
 * CountDownLatch. Each test swaps a handler in with server.call, drives the list through the Pull
 * helpers, and checks that the refresh spinner stops, which toast appears, and how many rows
 * remain. Row counts are written as 1 plus the data rows, because the list's count includes one
 * extra row. Every latch is released in a finally block, so that a failed assertion does not leave
 * a server thread waiting out the full timeout.
 */
package com.example.zotaifinance;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zotaifinance.activity.CarLoanctivity;
import com.example.zotaifinance.activity.CreditActivity;
import com.example.zotaifinance.activity.FinancialInformationActivity;
import com.example.zotaifinance.activity.LoanDetailsActivity;
import com.example.zotaifinance.activity.NetworkLoanActivity;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static com.example.zotaifinance.Pull.drag;
import static com.example.zotaifinance.Pull.frame;
import static com.example.zotaifinance.Pull.pullDown;
import static com.example.zotaifinance.Pull.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category product lists and the news lists when a reply fails, is slow, or overlaps another. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListFailuresTest {
    /**
     * Set before each test; the handler overrides in each test go through it.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Net.server();
        app = RuntimeEnvironment.getApplication();
        // Both prefixes are built from the server_url resource and stored before any screen opens.
        SharePrefUtil.put(app, "filePrefix", app.getString(R.string.server_url) + "file/");
        SharePrefUtil.put(app, "newUrlMobile", app.getString(R.string.server_url) + "page/news/");
    }

    // ---- helpers ----

    /** selectProductUser as the stand-in answers it, but two products a page. */
    private StubServer.Call byTwo() {
        return r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : server.products.all()) {
                JsonObject p = e.getAsJsonObject();
                if (r.str("productTypeId").equals(p.get("productTypeId").getAsString())
                        && r.str("productSubTypeId").equals(p.get("productSubTypeId").getAsString())) {
                    rows.add(p);
                }
            }
            // The app's own pageSize is overwritten before paging, so every page holds two rows
            // whatever size the app asked for.
            r.body.addProperty("pageSize", "2");
            return StubServer.ok(StubServer.page(rows, r));
        };
    }

    /**
     * A handler that throws this makes the server reply with something that is not JSON; the
     * return type only lets it sit in a handler that must return a value.
     */
    private static JsonObject notJson() {
        throw new IllegalStateException("the stand-in answers with a plain-text error");
    }

    private static void await(CountDownLatch gate) {
        try {
            // The await result is ignored, so a latch that is never released costs 20 seconds
            // instead of hanging the test; an interrupt is rethrown unchecked.
            gate.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The pull list of the tab page whose argument fragmentId is id. */
    private static PullToRefreshListView page(FragmentActivity a, String id) {
        // The tab fragment is added asynchronously, so the lookup is repeated until it exists and
        // has a view.
        Net.await(() -> find(a, id) != null);
        return (PullToRefreshListView) find(a, id).getView().findViewById(R.id.lv_credit_loan);
    }

    private static Fragment find(FragmentActivity a, String id) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // A fragment must carry a matching fragmentId argument and already have a view; the
            // first such fragment is returned, and null means none yet.
            if (f.getArguments() != null && id.equals(f.getArguments().getString("fragmentId")) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private static <A extends Activity> A open(Class<A> type) {
        // setup() runs the full lifecycle, so the first list request is sent during this call.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Pulls down and, when the reply has come, checks the spinner stopped. */
    private static void failedPullDown(PullToRefreshListView ptr) {
        pullDown(ptr);
        // The reply is handled before the spinner is checked, so the assertion sees the state
        // after the failure.
        Net.settle();
        assertFalse("still refreshing", ptr.isRefreshing());
    }

    /** A tap on the list's first row, as a finger gives it. */
    private static void tapFirstRow(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        float x = list.getWidth() / 2f;
        // The tap lands half-way across the list and 40 px from its top, with the press and
        // release 10 ms apart.
        float y = 40;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    /**
     * Pulls a populated list down while the server holds its reply and taps the list, then lets the
     * server answer with a dropped connection: the list shows no rows and stops spinning.
     */
    private void pullDownWhileTheReplyIsSlow(PullToRefreshListView ptr, String call) {
        // The list must already have data rows, so that a count of 1 after the pull shows they
        // were cleared.
        assertTrue(ptr.getRefreshableView().getCount() > 1);
        CountDownLatch gate = new CountDownLatch(1);
        server.call(call, r -> {
            await(gate);
            return StubServer.DROP;
        });
        try {
            pullDown(ptr);
            frame();
            tapFirstRow(ptr);
            // While the reply is held, only the extra row remains, and the tap on it must be
            // handled.
            assertEquals(1, ptr.getRefreshableView().getCount());
        } finally {
            gate.countDown();
        }
        // Once released, the dropped reply must still stop the spinner.
        Net.await(() -> !ptr.isRefreshing());
    }

    // ---- 汽车贷款 (ItemCarLoanFragment) ----

    @Test
    public void carLoanPullsStopSpinningOnEveryFailureAndAFailedPullUpLosesNoPage() {
        // Every request is dropped, including the first load.
        server.call("selectProductUser", r -> StubServer.DROP);
        failedLoadThenFailingPulls(page(open(CarLoanctivity.class), "1401"));
    }

    /**
     * On a product list whose first load failed: the spinner has stopped, a refused or non-JSON pull
     * down stops it too, and after a failed pull-up the next one brings the page it asked for.
     */
    private void failedLoadThenFailingPulls(PullToRefreshListView ptr) {
        // The first load fails, and the network toast appears.
        Net.await(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()));
        Net.settle();
        assertFalse(ptr.isRefreshing());

        server.call("selectProductUser", r -> StubServer.fail("系统繁忙"));
        failedPullDown(ptr);

        ShadowToast.reset();
        server.call("selectProductUser", r -> notJson());
        failedPullDown(ptr);
        assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());

        // The expected count is header plus three: 1401 has three products, two on page 1 and one
        // on page 2.
        failedPullUpLosesNoPage(ptr, 1 + 3);
    }

    /**
     * After a pull-down brings the first two rows back, a dropped pull-up stops the spinner and the
     * next pull-up brings the page it asked for; rows is the row count expected then.
     */
    private void failedPullUpLosesNoPage(PullToRefreshListView ptr, int rows) {
        server.call("selectProductUser", byTwo());
        pullDown(ptr);
        // byTwo makes the first page exactly two rows.
        Net.await(() -> !ptr.isRefreshing() && ptr.getRefreshableView().getCount() == 1 + 2);
        server.call("selectProductUser", r -> StubServer.DROP);
        pullUp(ptr);
        // The dropped pull-up must stop the spinner without moving the page counter, so the next
        // pull-up asks for page 2 again.
        Net.settle();
        assertFalse(ptr.isRefreshing());
        server.call("selectProductUser", byTwo());
        pullUp(ptr);
        Net.settle();
        assertEquals(rows, ptr.getRefreshableView().getCount());
    }

    @Test
    public void carLoanNonJsonReplyAfterTheScreenIsClosed() {
        // The reply is held until the screen is destroyed and then arrives as non-JSON; the test
        // passes if handling it after destroy throws nothing.
        CountDownLatch gate = new CountDownLatch(1);
        server.call("selectProductUser", r -> {
            await(gate);
            return notJson();
        });
        ActivityController<CarLoanctivity> car = Robolectric.buildActivity(CarLoanctivity.class).setup();
        try {
            page(car.get(), "1401");
            car.pause().stop().destroy();
        } finally {
            gate.countDown();
        }
        Net.settle();
        assertTrue(car.get().isDestroyed());
    }

    @Test
    public void carLoanPullDownWhileTheReplyIsSlow() {
        CarLoanctivity car = open(CarLoanctivity.class);
        PullToRefreshListView ptr = page(car, "1401");
        Net.await(() -> ptr.getRefreshableView().getCount() == 1 + 3);
        Net.settle();
        pullDownWhileTheReplyIsSlow(ptr, "selectProductUser");
    }

    @Test
    public void carLoanRepliesThatOverlapAPullUpEachFillTheirOwnPage() {
        // The screen asks for page 1 twice on opening; the second answer comes only after a
        // pull-up has asked for page 2, whose answer comes last.
        CountDownLatch firstPage = new CountDownLatch(1);
        CountDownLatch secondPage = new CountDownLatch(1);
        AtomicInteger firstPages = new AtomicInteger();
        StubServer.Call byTwo = byTwo();
        server.call("selectProductUser", r -> {
            // Only the second page-1 request for 1401 is held, and every page-2 request for 1401
            // is held.
            if ("1401".equals(r.str("productSubTypeId")) && "1".equals(r.str("pageNum")) && firstPages.incrementAndGet() == 2) {
                await(firstPage);
            } else if ("1401".equals(r.str("productSubTypeId")) && "2".equals(r.str("pageNum"))) {
                await(secondPage);
            }
            // After release, each request is answered as byTwo would answer it.
            return byTwo.answer(r);
        });
        try {
            CarLoanctivity car = open(CarLoanctivity.class);
            PullToRefreshListView ptr = page(car, "1401");
            ListView list = ptr.getRefreshableView();
            Net.await(() -> !ptr.isRefreshing() && list.getCount() == 1 + 2);
            // Scrolling to the last row and dragging up 300 px starts a pull-up, the request for
            // page 2.
            list.setSelection(list.getCount() - 1);
            frame();
            drag(ptr, -300, true);
            frame();
            assertTrue(ptr.isRefreshing());
            // The stale page-1 answer arrives first and must end the spinner.
            firstPage.countDown();
            Net.await(() -> !ptr.isRefreshing());
            secondPage.countDown();
            Net.await(() -> list.getCount() >= 1 + 3);
            Net.settle();
            // Three data rows, with row 1 from page 1 and row 3 from page 2, show that the late
            // page-1 answer neither duplicated nor replaced rows.
            assertEquals(1 + 3, list.getCount());
            assertEquals("平安普惠-新车贷-速贷", ((TextView) rowView(list, 1).findViewById(R.id.tv_bank_name)).getText().toString());
            assertEquals("捷信-新车贷-安心", ((TextView) rowView(list, 3).findViewById(R.id.tv_bank_name)).getText().toString());
        } finally {
            firstPage.countDown();
            secondPage.countDown();
        }
    }

    private static View rowView(ListView list, int n) {
        // Selecting row n lays it out; the child index is relative to the first visible position.
        list.setSelection(n);
        frame();
        return list.getChildAt(n - list.getFirstVisiblePosition());
    }

    // ---- 信用贷款 (ItemCreditLoanFragment) ----

    @Test
    public void creditLoanPullsStopSpinningOnEveryFailureAndAFailedPullUpLosesNoPage() {
        server.call("selectProductUser", r -> StubServer.DROP);
        failedLoadThenFailingPulls(page(open(CreditActivity.class), "1601"));
    }

    @Test
    public void creditLoanPullDownWhileTheReplyIsSlow() {
        CreditActivity credit = open(CreditActivity.class);
        PullToRefreshListView ptr = page(credit, "1601");
        Net.await(() -> ptr.getRefreshableView().getCount() == 1 + 3);
        Net.settle();
        pullDownWhileTheReplyIsSlow(ptr, "selectProductUser");
    }

    // ---- 网络贷款 (ItemCreditCardFragment) ----

    @Test
    public void networkLoanPullsStopSpinningOnEveryFailureWithoutAskingAgainAndLoseNoPage() {
        server.call("selectProductUser", byTwo());
        NetworkLoanActivity network = open(NetworkLoanActivity.class);
        PullToRefreshListView ptr = page(network, "1701");
        // With byTwo the first page is two rows.
        Net.await(() -> ptr.getRefreshableView().getCount() == 1 + 2);
        Net.settle();

        server.call("selectProductUser", r -> StubServer.DROP);
        failedPullDown(ptr);
        assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());

        server.call("selectProductUser", r -> StubServer.fail("系统繁忙"));
        failedPullDown(ptr);

        ShadowToast.reset();
        AtomicInteger asked = new AtomicInteger();
        server.call("selectProductUser", r -> {
            asked.incrementAndGet();
            return notJson();
        });
        failedPullDown(ptr);
        // The non-JSON reply is not retried: the handler ran exactly once.
        assertEquals(1, asked.get());
        assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());

        // Two pages of two give four data rows.
        failedPullUpLosesNoPage(ptr, 1 + 4);
    }

    @Test
    public void networkLoanPullDownWhileTheReplyIsSlow() {
        NetworkLoanActivity network = open(NetworkLoanActivity.class);
        PullToRefreshListView ptr = page(network, "1701");
        // Under the default handler the first page holds five rows.
        Net.await(() -> ptr.getRefreshableView().getCount() == 1 + 5);
        Net.settle();
        pullDownWhileTheReplyIsSlow(ptr, "selectProductUser");
    }

    // ---- 攻略 (ItemFragment) ----

    private static PullToRefreshListView news(FragmentActivity a) {
        // On the news page, the fragment with id "1" is itself the pull list, not a parent of it.
        Net.await(() -> find(a, "1") != null);
        return (PullToRefreshListView) find(a, "1").getView();
    }

    @Test
    public void newsPullsStopSpinningOnEveryFailureAndAFailedPullUpLosesNoPage() {
        server.call("selectNewsUser", r -> StubServer.DROP);
        FinancialInformationActivity guide = open(FinancialInformationActivity.class);
        PullToRefreshListView ptr = news(guide);
        Net.await(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()));
        Net.settle();
        assertFalse(ptr.isRefreshing());

        server.call("selectNewsUser", r -> StubServer.fail("系统繁忙"));
        failedPullDown(ptr);

        ShadowToast.reset();
        server.call("selectNewsUser", r -> notJson());
        failedPullDown(ptr);
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());

        // Called for its effect; the following pulls expect full pages (six rows, then twelve), so
        // the failing handler set above must no longer apply.
        Net.server();
        pullDown(ptr);
        Net.await(() -> !ptr.isRefreshing() && ptr.getRefreshableView().getCount() == 1 + 6);
        server.call("selectNewsUser", r -> StubServer.DROP);
        pullUp(ptr);
        Net.settle();
        assertFalse(ptr.isRefreshing());
        Net.server();
        pullUp(ptr);
        Net.settle();
        // Twelve rows are two pages of six; the dropped pull-up lost none.
        assertEquals(1 + 12, ptr.getRefreshableView().getCount());
    }

    @Test
    public void newsPullDownWhileTheReplyIsSlow() {
        FinancialInformationActivity guide = open(FinancialInformationActivity.class);
        PullToRefreshListView ptr = news(guide);
        Net.await(() -> ptr.getRefreshableView().getCount() == 1 + 6);
        Net.settle();
        pullDownWhileTheReplyIsSlow(ptr, "selectNewsUser");
    }

    @Test
    public void anArticleOpenedBeforeOtherRowsAreBoundCountsItsReadOnItsOwnRow() {
        FinancialInformationActivity guide = open(FinancialInformationActivity.class);
        ListView list = news(guide).getRefreshableView();
        Net.await(() -> list.getCount() == 1 + 6);
        Net.settle();
        rowView(list, 1).findViewById(R.id.ll_strategy).performClick();
        // The article is started for a result, which carries the updated read count back.
        Intent started = shadowOf(guide).getNextStartedActivityForResult().intent;
        LoanDetailsActivity details = Robolectric.buildActivity(LoanDetailsActivity.class, started).setup().get();
        // While the article is open the list binds its last rows.
        list.setSelection(6);
        frame();
        details.findViewById(R.id.iv_novice_back).performClick();
        // The result is delivered by hand, after the list has rebound other rows.
        shadowOf(guide).receiveResult(started, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        frame();
        // The returned count must land on row 1, the one that was opened, while row 2 keeps its
        // own count.
        assertEquals("78阅读", ((TextView) rowView(list, 1).findViewById(R.id.tv_read)).getText().toString());
        assertEquals("114阅读", ((TextView) rowView(list, 2).findViewById(R.id.tv_read)).getText().toString());
    }
}
