package com.example.zotaifinance;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.example.zotaifinance.activity.CreditCardActivity;
import com.example.zotaifinance.activity.HotLoanActivity;
import com.example.zotaifinance.activity.LoanActivity;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.example.zotaifinance.Pull.drag;
import static com.example.zotaifinance.Pull.frame;
import static com.example.zotaifinance.Pull.pullDown;
import static com.example.zotaifinance.Pull.pullUp;
import static org.junit.Assert.assertEquals;

/** The credit-card, hot-loan and amount-and-term lists when a page request fails: the spinner stops and no page is lost. */
@RunWith(RobolectricTestRunner.class)
public class ProductListFailuresTest {
    private StubServer server;
    private Application app;

    /** The ways a page request fails: no answer, a non-zero code, a body that is not JSON, code 0 without data. */
    private static final StubServer.Call[] BREAKS = {
            r -> StubServer.DROP,
            r -> StubServer.fail("服务繁忙"),
            r -> {
                throw new IllegalStateException("down");
            },
            r -> StubServer.ok(null),
    };

    @Before
    public void setUp() {
        server = Net.server();
        app = RuntimeEnvironment.getApplication();
        SharePrefUtil.put(app, "filePrefix", app.getString(R.string.server_url) + "file/");
    }

    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * With the first page of rows shown: each failing pull-up stops the spinner and keeps the rows, the
     * next good pull-up brings the second page (rows in all), and a failing pull-down stops the spinner
     * and leaves an empty list that the user can drag.
     */
    private void failingPulls(String call, PullToRefreshListView ptr, int first, int all) {
        ListView list = ptr.getRefreshableView();
        Net.await(() -> !ptr.isRefreshing() && list.getCount() == 1 + first);
        for (StubServer.Call broken : BREAKS) {
            server.call(call, broken);
            pullUp(ptr);
            Net.await(() -> !ptr.isRefreshing());
            assertEquals(1 + first, list.getCount());
        }
        server = Net.server();
        pullUp(ptr);
        Net.await(() -> !ptr.isRefreshing() && list.getCount() == 1 + all);

        server.call(call, r -> StubServer.DROP);
        pullDown(ptr);
        Net.await(() -> !ptr.isRefreshing());
        // A drag up over the list scrolls it (or, with nothing to scroll, pulls up once more).
        drag(ptr, -300, true);
        frame();
        Net.await(() -> !ptr.isRefreshing());
        assertEquals(1, list.getCount());
    }

    @Test
    public void creditCardPullsThatFailStopTheSpinnerAndSkipNoPage() {
        CreditCardActivity cards = open(CreditCardActivity.class, new Intent(app, CreditCardActivity.class));
        failingPulls("selectCreditCard", (PullToRefreshListView) cards.findViewById(R.id.lv_credit_loan), 8, 11);
    }

    @Test
    public void hotLoanPullsThatFailStopTheSpinnerAndSkipNoPage() {
        HotLoanActivity hot = open(HotLoanActivity.class, new Intent(app, HotLoanActivity.class));
        failingPulls("selectProductUser", (PullToRefreshListView) hot.findViewById(R.id.lv_hot_loan), 8, 15);
    }

    @Test
    public void amountTermPullsThatFailStopTheSpinnerAndSkipNoPage() {
        Intent intent = new Intent(app, LoanActivity.class).putExtra("trim", "3000").putExtra("limit", "3");
        LoanActivity loan = open(LoanActivity.class, intent);
        failingPulls("selectProductUser", (PullToRefreshListView) loan.findViewById(R.id.lv_loan), 8, 11);
    }

    @Test
    public void amountTermFirstLoadThatFailsStopsTheSpinner() {
        for (StubServer.Call broken : BREAKS) {
            server.call("selectProductUser", broken);
            Intent intent = new Intent(app, LoanActivity.class).putExtra("trim", "3000").putExtra("limit", "3");
            PullToRefreshListView ptr = (PullToRefreshListView) open(LoanActivity.class, intent).findViewById(R.id.lv_loan);
            Net.await(() -> !ptr.isRefreshing());
            assertEquals(1, ptr.getRefreshableView().getCount());
        }
    }
}
