/*
 * Drives the tab list pages through failed pull-to-refresh loads and checks that each failed pull
 * ends its refresh and leaves no old row on screen to tap. Each test builds an activity under
 * Robolectric, finds the pull view of a page, and sets the server's selectProductUser handler to
 * drop, fail, throw or answer ok with null data. It then pulls with Pull's drag helpers and waits
 * on Net.await for the refresh to end. After the failures, a Net.server() call comes before a pull
 * that must bring back the first page's row count. The last test holds the loan guide's dictionary
 * answer on a latch until the activity is destroyed.
 */
package com.example.zotaifinance;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.example.zotaifinance.activity.CreditVIPActivity;
import com.example.zotaifinance.activity.FinancialInformationActivity;
import com.example.zotaifinance.activity.HouseLoanActivity;
import com.example.zotaifinance.activity.MainActivity;
import com.example.zotaifinance.fragment.NetWorkLoanFragment;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

import stubserver.StubServer;

import static com.example.zotaifinance.Pull.drag;
import static com.example.zotaifinance.Pull.frame;
import static com.example.zotaifinance.Pull.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Failed pulls on the house-loan, VIP, quick-loan and network-loan lists, and the 攻略 titles arriving after leaving. */
@RunWith(RobolectricTestRunner.class)
public class TabListFailuresTest {
    /**
     * Reassigned by the tests that call Net.server() again, so that later server.call handlers are
     * set on the server returned last.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Net.server();
        app = RuntimeEnvironment.getApplication();
        // filePrefix is stored before any test builds an activity; its value is the server URL
        // from resources followed by file/.
        SharePrefUtil.put(app, "filePrefix", app.getString(R.string.server_url) + "file/");
    }

    // ---- helpers ----

    /** The pull list of the tab page whose argument fragmentId is id, once its first page is in. */
    private static PullToRefreshListView page(FragmentActivity a, String id) {
        // A one-slot array lets the lambda given to Net.await record the match, since a lambda can
        // only capture effectively final locals.
        Fragment[] found = new Fragment[1];
        Net.await(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // A fragment counts only once it has arguments, the matching fragmentId and a
                // created view; if several match, the last one in the manager's list wins.
                if (f.getArguments() != null && id.equals(f.getArguments().getString("fragmentId")) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        // Searching inside the found fragment's view ties the result to that page, not to
        // whichever page in the activity holds the id first.
        PullToRefreshListView ptr = (PullToRefreshListView) found[0].getView().findViewById(R.id.lv_credit_loan);
        // More than one item means at least one data row beside the single row the list keeps when
        // it is cleared.
        Net.await(() -> ptr.getRefreshableView().getCount() > 1);
        Net.settle();
        return ptr;
    }

    /** Pulls down at the top of ptr and waits until the refresh has ended. */
    private static void pullDown(PullToRefreshBase<?> ptr) {
        Net.settle();
        // Toasts are reset before each pull, so a later showedToast check sees only toasts from
        // this pull.
        ShadowToast.reset();
        // The list is moved to its first item, and the scroll view to its top, so that the
        // downward drag is read as a pull from the start.
        if (ptr instanceof PullToRefreshListView) {
            ((PullToRefreshListView) ptr).getRefreshableView().setSelection(0);
        } else {
            ((ScrollView) ptr.getRefreshableView()).scrollTo(0, 0);
        }
        frame();
        drag(ptr, 300, true);
        // Checking isRefreshing right after the drag shows the gesture started a refresh; without
        // it, a missed gesture would let the next wait pass at once.
        assertTrue("no pull", ptr.isRefreshing());
        Net.await(() -> !ptr.isRefreshing());
        frame();
    }

    /** Each way selectProductUser can fail on a pull down: the refresh ends, and the list shows no rows it no longer holds. */
    private void pullDownFailsEachWay(PullToRefreshListView ptr, String networkToast) {
        ListView list = ptr.getRefreshableView();
        // After a dropped answer, the cleared list must count and show only its one non-data row.
        server.call("selectProductUser", r -> StubServer.DROP);
        pullDown(ptr);
        assertTrue(ShadowToast.showedToast(networkToast));
        // Only the header row is on screen: no row of the cleared list is left to tap.
        assertEquals(1, list.getCount());
        assertEquals(1, list.getChildCount());

        // The fail and throw cases only need their refresh to end, which pullDown awaits; the
        // network toast is checked again after the throw.
        server.call("selectProductUser", r -> StubServer.fail("系统繁忙"));
        pullDown(ptr);
        server.call("selectProductUser", r -> {
            throw new IllegalStateException("down");
        });
        pullDown(ptr);
        assertTrue(ShadowToast.showedToast(networkToast));
        // An ok answer with null data must also end with a single child shown and none of the rows
        // from before.
        server.call("selectProductUser", r -> StubServer.ok(null));
        pullDown(ptr);
        assertEquals(1, list.getChildCount());
    }

    // ---- jobs ----

    @Test
    public void houseLoanAndVipListsEndEveryFailedPullAndPullAgain() {
        HouseLoanActivity house = Robolectric.buildActivity(HouseLoanActivity.class,
                new Intent(app, HouseLoanActivity.class)).setup().get();
        PullToRefreshListView houseList = page(house, "1501");
        // 1 + 3 is the one row the list keeps when cleared, plus three house-loan rows.
        assertEquals(1 + 3, houseList.getRefreshableView().getCount());
        pullDownFailsEachWay(houseList, "网络异常！");
        // After this call, the same pull must bring back the first load's 1 + 3 rows.
        Net.server();
        pullDown(houseList);
        assertEquals(1 + 3, houseList.getRefreshableView().getCount());

        CreditVIPActivity vip = Robolectric.buildActivity(CreditVIPActivity.class,
                new Intent(app, CreditVIPActivity.class)).setup().get();
        PullToRefreshListView vipList = page(vip, "14");
        // 1 + 1 is the cleared list's one row plus a single VIP row.
        assertEquals(1 + 1, vipList.getRefreshableView().getCount());
        pullDownFailsEachWay(vipList, "网络异常！");
        Net.server();
        pullDown(vipList);
        assertEquals(1 + 1, vipList.getRefreshableView().getCount());
    }

    @Test
    public void quickLoanEndsFailedPullsAndAFailedPullUpAsksForItsPageAgain() {
        MainActivity main = ProductListsTest.supermarketTab();
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.lv_quick_loan);
        ListView list = ptr.getRefreshableView();
        // 1 + 8 is the first page: eight rows beside the one non-data row.
        Net.await(() -> list.getCount() == 1 + 8);
        pullDownFailsEachWay(ptr, "网络不给力");

        // server is reassigned so that the DROP handler below is set on the server now in use.
        server = Net.server();
        pullDown(ptr);
        assertEquals(1 + 8, list.getCount());
        // A dropped pull up must end, show the network toast and keep the eight rows, so the same
        // page can be asked for again.
        server.call("selectProductUser", r -> StubServer.DROP);
        ShadowToast.reset();
        pullUp(ptr);
        Net.await(() -> !ptr.isRefreshing());
        assertTrue(ShadowToast.showedToast("网络不给力"));
        assertEquals(1 + 8, list.getCount());
        Net.server();
        pullUp(ptr);
        // The second page adds seven rows, taking 1 + 8 to 1 + 15.
        Net.await(() -> !ptr.isRefreshing() && list.getCount() == 1 + 15);
    }

    @Test
    public void networkLoanEndsFailedPullsAndAFailedPullUpAsksForItsPageAgain() {
        MainActivity main = ProductListsTest.supermarketTab();
        // Clicking radio_btn_w switches to the network-loan tab, and frame idles the main looper
        // for 50 ms so the switch is carried out.
        main.findViewById(R.id.radio_btn_w).performClick();
        frame();
        // The home tab has a pull view of the same id: this one is the network-loan page's.
        View page = null;
        // The last NetWorkLoanFragment in the manager's list gives the page that is searched
        // below.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NetWorkLoanFragment) {
                page = f.getView();
            }
        }
        // Here the pull view wraps a ScrollView, and the list inside it has no extra row, so its
        // counts are plain pages of 8.
        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) page.findViewById(R.id.pullToRefreshScrollView);
        ListView list = (ListView) page.findViewById(R.id.lv_network_loan);
        Net.await(() -> list.getCount() == 8);

        server.call("selectProductUser", r -> StubServer.DROP);
        pullDown(ptr);
        assertTrue(ShadowToast.showedToast("网络不给力"));
        // The cleared list shows no rows that a tap could still reach.
        assertEquals(0, list.getChildCount());
        server.call("selectProductUser", r -> StubServer.fail("系统繁忙"));
        pullDown(ptr);
        server.call("selectProductUser", r -> {
            throw new IllegalStateException("down");
        });
        pullDown(ptr);

        server = Net.server();
        pullDown(ptr);
        Net.await(() -> list.getCount() == 8);
        server.call("selectProductUser", r -> StubServer.DROP);
        // The dropped page must leave the first 8 rows in place.
        pullUpAtEnd(ptr);
        Net.await(() -> !ptr.isRefreshing());
        assertEquals(8, list.getCount());
        Net.server();
        // Pages 2, 3 and 4 follow: all 27 large-amount products, none skipped.
        pullUpAtEnd(ptr);
        // Each page adds 8 rows, and the fourth brings the last 3: 8 + 8 + 8 + 3 = 27.
        Net.await(() -> !ptr.isRefreshing() && list.getCount() == 16);
        pullUpAtEnd(ptr);
        Net.await(() -> !ptr.isRefreshing() && list.getCount() == 24);
        pullUpAtEnd(ptr);
        Net.await(() -> !ptr.isRefreshing() && list.getCount() == 27);
    }

    /** Scrolls the scroll view to its end and pulls up there. */
    private static void pullUpAtEnd(PullToRefreshBase<?> ptr) {
        Net.settle();
        ShadowToast.reset();
        ScrollView scroll = (ScrollView) ptr.getRefreshableView();
        // Scrolling by the height of the scroll view's only child reaches its end, because
        // ScrollView clamps the offset to its scroll range.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        frame();
        drag(ptr, -300, true);
        assertTrue("no pull", ptr.isRefreshing());
    }

    @Test
    public void leavingTheLoanGuideBeforeItsTitlesArriveDropsThem() throws Exception {
        // left is released once the activity is destroyed; answered is released once the handler
        // has built its answer, so the test knows the late titles were sent.
        CountDownLatch left = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        server.call("selectDictTypeValueUser", r -> {
            try {
                // The server thread blocks here for up to 10 seconds until the activity is gone;
                // on timeout, await returns false and the handler still answers.
                left.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            answered.countDown();
            // StubServer.page builds the body from the array under types in dicts.json, chosen by
            // the request's typeId.
            return StubServer.ok(StubServer.page(StubServer.seed("dicts.json").getAsJsonObject("types")
                    .getAsJsonArray(r.str("typeId")), r));
        });
        ActivityController<FinancialInformationActivity> controller =
                Robolectric.buildActivity(FinancialInformationActivity.class).setup();
        FinancialInformationActivity guide = controller.get();
        // The back button must finish the activity; the controller then runs it to destroyed
        // before the latch lets the answer go.
        guide.findViewById(R.id.iv_financial_back).performClick();
        assertTrue(guide.isFinishing());
        controller.pause().stop().destroy();
        left.countDown();
        // The 10-second wait fails the test if the handler never answered.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        // The late titles reach a fragment with no activity: they are dropped, with no crash.
        Net.settle();
    }
}
