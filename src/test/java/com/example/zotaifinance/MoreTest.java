/*
 * Opens MoreActivity on Robolectric against the server that Net.server() gives each test, and
 * checks what its home page loads and how it reacts: stored config, the located city, banners, hot
 * loans, pull-to-refresh, picking a city, the rolling notice, the amount grid and the update
 * dialog. setUp sets the location result and the update flag before any activity is built. more()
 * builds the activity and waits for its first loads, so each test starts from a loaded page. The
 * helpers pick, pref, rows and text come from HomeTest.
 */
package com.example.zotaifinance;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.example.zotaifinance.Service.DownLoadApkService;
import com.example.zotaifinance.activity.LoanActivity;
import com.example.zotaifinance.activity.MoreActivity;
import com.example.zotaifinance.activity.ViewPagerImgActivity;
import com.example.zotaifinance.costomView.MyAdGallery;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelveto.VerticalRollingTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.example.zotaifinance.HomeTest.pick;
import static com.example.zotaifinance.HomeTest.pref;
import static com.example.zotaifinance.HomeTest.rows;
import static com.example.zotaifinance.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The second home page: HomeFragment in MoreActivity (the 更多推荐 cell), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        // Kept so a test can change what the server answers, as the update test does.
        server = Net.server();
        // Set to 1 here; the update test sets it to 0 before building the activity to get the
        // version dialog.
        MyApplication.isUpdate = 1;
        // The place the location client reports, which tv_address then shows.
        LocationClient.setPlace("深圳市");
    }

    private MoreActivity more() {
        // setup() takes the activity through create, start, resume and visible.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ListView hot = (ListView) more.findViewById(R.id.lv_hot_loan);
        // The page counts as loaded only once the hot-loan adapter is set and the stored clause
        // text is non-empty.
        Net.await(() -> hot.getAdapter() != null && !pref("clause").isEmpty());
        return more;
    }

    @Test
    public void secondHomePageLoadsConfigBannersHotLoansAndFollowsPullAndPick() {
        MoreActivity more = more();
        assertEquals(app.getString(R.string.server_url) + "page/about", pref("aboutMobile"));
        assertEquals("4008800800", pref("servicePhone"));
        assertEquals("深圳市", text(more, R.id.tv_address));
        assertEquals(15, rows(server, more).size());

        MyAdGallery gallery = (MyAdGallery) more.findViewById(R.id.adgallery);
        Net.await(() -> gallery.getAdapter() != null);
        assertEquals(3, ((LinearLayout) more.findViewById(R.id.ovalLayout)).getChildCount());
        // Tapping the first banner opens ViewPagerImgActivity with that banner's page URL under
        // newsUrl.
        gallery.getChildAt(0).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewPagerImgActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(app.getString(R.string.server_url) + "page/banner/banner1", page.getStringExtra("newsUrl"));

        // Clearing servicePhone lets the wait below tell that the refresh fetched the config
        // again, not only the list.
        SharePrefUtil.put(app, "servicePhone", "");
        ListView hot = (ListView) more.findViewById(R.id.lv_hot_loan);
        // The old adapter is kept so a rebuilt list can be told apart by identity.
        Object before = hot.getAdapter();
        ((PullToRefreshScrollView) more.findViewById(R.id.pullToRefreshScrollView)).setRefreshing(true);
        Net.await(() -> hot.getAdapter() != before && pref("servicePhone").equals("4008800800"));

        Object shown = hot.getAdapter();
        // Picking 杭州 relabels the page, stores cityId 1 and reloads the hot list for the new city.
        pick(more, "杭州");
        assertEquals("杭州", text(more, R.id.tv_address));
        assertEquals("1", pref("cityId"));
        Net.await(() -> hot.getAdapter() != shown);
    }

    @Test
    public void withNoPlaceTheLabelSaysTheFixFailed() {
        // With no place, the label shows the failure text instead of a city.
        LocationClient.setPlace(null);
        assertEquals("定位失败", text(more(), R.id.tv_address));
    }

    @Test
    public void theNoticeRollsItsTextsInTurn() {
        MoreActivity more = more();
        VerticalRollingTextView notice = (VerticalRollingTextView) more.findViewById(R.id.verticalRollingView);
        List<Integer> taps = new ArrayList<>();
        notice.setOnItemClickListener((view, index) -> taps.add(index));
        notice.performClick();
        // Each 3.7 s of idle main-looper time rolls the notice to its next text, and a tap reports
        // the index shown, so 0, 1, 0 means two texts that wrap around.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        notice.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        notice.performClick();
        assertEquals(Arrays.asList(0, 1, 0), taps);
    }

    @Test
    public void anAmountCellIsMarkedAndOpensTheLoansOfItsAmountAndTerm() {
        MoreActivity more = more();
        GridView grid = (GridView) more.findViewById(R.id.mGridView);
        shadowOf(grid).performItemClick(2);
        // Only the clicked cell (position 2) among the first four has the focus background; the
        // rest keep the normal one.
        for (int j = 0; j < 4; j++) {
            assertEquals(j == 2 ? R.drawable.shape_gv_focus : R.drawable.shape_gv_normal,
                    shadowOf(grid.getChildAt(j).findViewById(R.id.ll_home).getBackground()).getCreatedFromResId());
        }
        Intent loans = shadowOf(app).getNextStartedActivity();
        assertEquals(LoanActivity.class.getName(), loans.getComponent().getClassName());
        // The clicked cell's amount and term reach LoanActivity as strings under trim and limit.
        assertEquals("5000", loans.getStringExtra("trim"));
        assertEquals("12", loans.getStringExtra("limit"));
    }

    @Test
    public void aNewerVersionIsOfferedAndUpdateNowStartsTheDownloadService() {
        // The server now reports a newer version, and with isUpdate at 0 the activity offers it in
        // a dialog.
        server.home.setVersion("androidJkhUser", 2, 2);
        MyApplication.isUpdate = 0;
        more();
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否安装新版本?", shadowOf(ask).getMessage().toString());
        assertEquals("现在更新", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets anything the click posted to the main looper run before the started service is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadApkService.class.getName(), service.getComponent().getClassName());
        // The download URL is the server URL plus download/update.apk.
        assertEquals(app.getString(R.string.server_url) + "download/update.apk", service.getStringExtra("apkUrl"));
    }
}
