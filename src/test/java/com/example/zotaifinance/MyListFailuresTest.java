package com.example.zotaifinance;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.example.zotaifinance.activity.MyLoanActivity;
import com.example.zotaifinance.activity.MyTeamActivity;
import com.example.zotaifinance.activity.PresentListActivity;
import com.example.zotaifinance.activity.UserSubordinateActivity;
import com.example.zotaifinance.activity.WaterBillActivity;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.example.zotaifinance.Pull.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Failed pulls on the 我的 lists (loans, withdrawals, flow, team, sub-users) end the refresh and keep the page; back leaves the flow. */
@RunWith(RobolectricTestRunner.class)
public class MyListFailuresTest {
    private static final String PHONE = "13800138000";
    private StubServer server;
    private Context app;
    /** While set, the calls that serve installed answer this instead of their page. */
    private StubServer.Call broken;

    @Before
    public void setUp() {
        server = Net.server();
        app = RuntimeEnvironment.getApplication();
        login();
    }

    private void login() {
        SharePrefUtil.put(app, "token", server.users.login(server.users.byPhone(PHONE)));
    }

    /** Gives the user count rows under key (copies of the first) and serves them on path page by page, or as broken says. */
    private void serve(String path, String key, int count) {
        JsonArray rows = server.users.byPhone(PHONE).getAsJsonArray(key);
        while (rows.size() < count) {
            rows.add(rows.get(0).deepCopy());
        }
        server.call(path, r -> broken != null ? broken.answer(r) : StubServer.ok(StubServer.page(rows, r)));
    }

    private static PullToRefreshListView open(Class<? extends Activity> type, int id) {
        return (PullToRefreshListView) Robolectric.buildActivity(type).setup().get().findViewById(id);
    }

    /** The rows the list view holds (it keeps one header row). */
    private static int rows(PullToRefreshListView ptr) {
        return ptr.getRefreshableView().getCount() - 1;
    }

    /** Pulls down at the top and waits for the refresh to end. */
    private static void pullDown(PullToRefreshListView ptr) {
        Pull.pullDown(ptr);
        assertTrue(ptr.isRefreshing());
        Net.await(() -> !ptr.isRefreshing());
    }

    /** Pulls up at the end and waits for the refresh to end. */
    private static void pullUpToEnd(PullToRefreshListView ptr) {
        pullUp(ptr);
        assertTrue(ptr.isRefreshing());
        Net.await(() -> !ptr.isRefreshing());
    }

    private static void awaitToast(String text) {
        Net.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * Failed pulls on a list of more than two pages of pageSize rows: a failed pull-up's page is
     * asked for again by the next one, a failed pull-down leaves the list view in step with its
     * emptied adapter, and a refused or non-JSON reply ends the refresh too.
     */
    private void failedPulls(PullToRefreshListView ptr, int pageSize, String refusal) {
        Net.await(() -> rows(ptr) == pageSize);
        broken = r -> StubServer.DROP;
        pullUpToEnd(ptr);
        awaitToast("网络异常");
        broken = null;
        pullUpToEnd(ptr);
        assertEquals(2 * pageSize, rows(ptr));

        broken = r -> StubServer.DROP;
        pullDown(ptr);
        awaitToast("网络异常");
        assertEquals(0, rows(ptr));
        broken = null;
        pullDown(ptr);
        assertEquals(pageSize, rows(ptr));

        broken = r -> StubServer.fail("拒绝");
        pullDown(ptr);
        if (refusal != null) {
            awaitToast(refusal);
        }
        broken = r -> {
            throw new IllegalStateException("down");
        };
        pullDown(ptr);
        awaitToast("网络异常");
    }

    @Test
    public void myLoansEndAFailedPullKeepThePageAndCloseTheDialogWithoutALogin() {
        serve("user/selectOrderUser", "orders", 13);
        failedPulls(open(MyLoanActivity.class, R.id.lv_my_loan), 6, "拒绝");

        SharePrefUtil.put(app, "token", "");
        open(MyLoanActivity.class, R.id.lv_my_loan);
        Net.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withdrawalRecordsEndAFailedPullAndKeepThePage() {
        serve("user/selectTakeCashUser", "takeCash", 13);
        failedPulls(open(PresentListActivity.class, R.id.lv_present_list), 6, null);
    }

    @Test
    public void flowEndsAFailedPullKeepsThePageAndClosesOnBack() {
        serve("user/selectFlowUser", "flow", 17);
        PullToRefreshListView ptr = open(WaterBillActivity.class, R.id.lv_water_bill);
        failedPulls(ptr, 8, null);

        Activity flow = (Activity) ptr.getContext();
        flow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        flow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(flow.isFinishing());
    }

    @Test
    public void myTeamReportsAFailedLoadAndReloadsOnAPull() {
        server.call("user/selectMySubUser", r -> StubServer.DROP);
        PullToRefreshListView ptr = open(MyTeamActivity.class, R.id.lv_user_subordinate);
        awaitToast("网络异常");
        server = Net.server();
        login();
        pullDown(ptr);
        assertEquals(1, rows(ptr));
        refusedAndBrokenPullsKeepTheRows(ptr, 1);
    }

    @Test
    public void subUsersReloadOnAPullEitherWay() {
        PullToRefreshListView ptr = open(UserSubordinateActivity.class, R.id.lv_user_subordinate);
        Net.await(() -> rows(ptr) == 1);
        server.users.add("13600136000", "赵六", "x", server.users.byPhone(PHONE));
        pullDown(ptr);
        assertEquals(2, rows(ptr));
        server.call("user/selectMySubUser", r -> StubServer.DROP);
        pullUpToEnd(ptr);
        awaitToast("网络异常");
        refusedAndBrokenPullsKeepTheRows(ptr, 2);
    }

    /** A refused pull-down, then one the server answers with an error page, toast 网络异常 and keep the rows. */
    private void refusedAndBrokenPullsKeepTheRows(PullToRefreshListView ptr, int rows) {
        server.call("user/selectMySubUser", r -> StubServer.fail("拒绝"));
        pullDown(ptr);
        server.call("user/selectMySubUser", r -> {
            throw new IllegalStateException("down");
        });
        pullDown(ptr);
        awaitToast("网络异常");
        assertEquals(rows, rows(ptr));
    }
}
