/*
 * Tests the 攻略 tab of MainActivity, the article screen LoanDetailsActivity and DateUtil, under
 * Robolectric against the StubServer. setUp stores the news page and file URL prefixes;
 * strategyTab opens the tab and waits for the category titles, which titles finds by walking the
 * view tree. page finds a category's ItemFragment by its fragmentId argument, and row scrolls a
 * list so that an article's row exists. The Pull helpers lay out frames and drag the list up for
 * the next page or down to reload page 1. open starts an article from a row and back feeds its
 * result to MainActivity, so read and like counts in the list can be checked.
 */
package com.example.zotaifinance;

import android.app.Activity;
import android.graphics.Color;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.zotaifinance.activity.FinancialInformationActivity;
import com.example.zotaifinance.activity.LoanDetailsActivity;
import com.example.zotaifinance.activity.MainActivity;
import com.example.zotaifinance.fragment.ItemFragment;
import com.example.zotaifinance.utils.DateUtil;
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import stubserver.StubServer;

import static com.example.zotaifinance.Pull.drag;
import static com.example.zotaifinance.Pull.frame;
import static com.example.zotaifinance.Pull.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Kept so a test can replace a call's reply with server.call, to drop it or fail it.
     */
    private StubServer server;
    private String base;

    @Before
    public void setUp() {
        server = Net.server();
        base = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        // As the home tab's configuration call stores them.
        SharePrefUtil.put(RuntimeEnvironment.getApplication(), "newUrlMobile", base + "page/news/");
        // Article URLs are built from newUrlMobile: article 2 loads base + page/news/2.
        SharePrefUtil.put(RuntimeEnvironment.getApplication(), "filePrefix", base + "file/");
    }

    /** MainActivity with its 攻略 tab picked. */
    private static MainActivity pickStrategyTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            // The tab is found by its label; contentEquals compares against the CharSequence
            // without converting it first.
            if ("攻略".contentEquals(tab.getText())) {
                tab.performClick();
            }
        }
        return main;
    }

    /** MainActivity with its 攻略 tab picked and the categories loaded. */
    private static MainActivity strategyTab() {
        MainActivity main = pickStrategyTab();
        // The categories arrive in a server reply, so their titles exist only after the main
        // looper has run.
        Net.await(() -> titles(main).size() > 0);
        return main;
    }

    private static void awaitToast(String text) {
        Net.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The indicator's title views have no id to look up, so every SimplePagerTitleView in the
     * window is collected depth first.
     */
    private static List<SimplePagerTitleView> titles(Activity a) {
        List<SimplePagerTitleView> found = new ArrayList<>();
        collect(a.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View v, List<SimplePagerTitleView> found) {
        if (v instanceof SimplePagerTitleView) {
            found.add((SimplePagerTitleView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    private static ItemFragment page(FragmentActivity a, String type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // fragmentId holds the category's id: the first title's page is "1" and the third's is
            // "3". A fragment with no arguments would throw here.
            if (f instanceof ItemFragment && type.equals(f.getArguments().getString("fragmentId"))) {
                return (ItemFragment) f;
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list row of the n-th article (1 = first), scrolled into sight. */
    private static View row(ListView list, int n) {
        // n counts from 1 because position 0 is the list's header; setSelection and frame() lay
        // the row out, and the child index is relative to the first visible position.
        list.setSelection(n);
        frame();
        return list.getChildAt(n - list.getFirstVisiblePosition());
    }

    private static boolean shows(View root, String text) {
        // isShown is false if any ancestor is hidden, so only text a user could see counts.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void strategyTabShowsTheNewsCategoriesAsPages() {
        MainActivity main = strategyTab();
        List<SimplePagerTitleView> titles = titles(main);
        // Four categories give four pages; the selected title is drawn in 0xffeb9e05 and the
        // others in gray.
        assertEquals(4, titles.size());
        assertEquals("新手入门", titles.get(0).getText().toString());
        assertEquals("行业资讯", titles.get(3).getText().toString());
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        page(main, "1");
        assertEquals(0xffeb9e05, titles.get(0).getCurrentTextColor());

        titles.get(2).performClick();
        frame();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0xffeb9e05, titles.get(2).getCurrentTextColor());
        assertEquals(Color.GRAY, titles.get(0).getCurrentTextColor());
        ListView list = ((PullToRefreshListView) page(main, "3").getView()).getRefreshableView();
        // The 1 is the header row; category 3 has five articles.
        Net.await(() -> list.getCount() == 1 + 5);
        assertEquals("信用分是怎么来的", text(row(list, 1), R.id.tv_title));
    }

    @Test
    public void aCategoryPagesItsArticlesBySix() {
        MainActivity main = strategyTab();
        PullToRefreshListView ptr = (PullToRefreshListView) page(main, "1").getView();
        ListView list = ptr.getRefreshableView();
        // The first page holds 6 articles, plus the header.
        Net.await(() -> list.getCount() == 1 + 6);
        View first = row(list, 1);
        assertEquals("第一次申请贷款要准备什么", text(first, R.id.tv_title));
        // addTime in digits shows date and time, addTime in text its date.
        assertTrue(text(first, R.id.tv_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("77阅读", text(first, R.id.tv_read));
        assertEquals("11", text(first, R.id.tv_good));
        Net.await(() -> ((ImageView) first.findViewById(R.id.iv_photo)).getDrawable() != null);
        assertEquals("2017-03-16", text(row(list, 2), R.id.tv_time));

        pullUp(ptr);
        // A second pull-up appends page 2: 6 + 6 = 12 rows.
        Net.await(() -> list.getCount() == 1 + 12);
        // Page 3 is the last page: its 2 rows are appended.
        pullUp(ptr);
        Net.await(() -> list.getCount() == 1 + 14);
        assertEquals("逾期一天会有什么影响", text(row(list, 14), R.id.tv_title));
        // Page 4 is past it: the rows stay and the footer says so.
        pullUp(ptr);
        // The fourth pull-up returns nothing; the test waits for the refresh to end before
        // counting.
        Net.await(() -> !ptr.isRefreshing());
        assertEquals(1 + 14, list.getCount());
        list.setSelection(list.getCount() - 1);
        frame();
        // Dragging up by 300 at the bottom without letting go shows the footer's last-page label;
        // the following drag back to 0 lets go.
        drag(ptr, -300, false);
        assertTrue(shows(ptr, "已经是最后一页了"));
        drag(ptr, 0, true);

        list.setSelection(1);
        frame();
        // Pulling down from the top reloads page 1 only, so the list drops back to 6 articles.
        drag(ptr, 300, true);
        Net.await(() -> list.getCount() == 1 + 6);
        assertEquals("第一次申请贷款要准备什么", text(row(list, 1), R.id.tv_title));
    }

    @Test
    public void aPageOneReplyGivesTheFooterItsLabelsBack() {
        MainActivity main = strategyTab();
        titles(main).get(3).performClick();
        frame();
        PullToRefreshListView ptr = (PullToRefreshListView) page(main, "4").getView();
        ListView list = ptr.getRefreshableView();
        // Category 4 has 3 articles, all on page 1.
        Net.await(() -> list.getCount() == 1 + 3);
        // One page only: page 2 is past it.
        pullUp(ptr);
        Net.await(() -> !ptr.isRefreshing());
        assertEquals(1 + 3, list.getCount());
        drag(ptr, -300, false);
        assertTrue(shows(ptr, "已经是最后一页了"));
        drag(ptr, 0, true);

        // After the last-page state, a page-1 reply from the pull-down sets the footer back to its
        // release-to-refresh label.
        drag(ptr, 300, true);
        Net.await(() -> !ptr.isRefreshing());
        assertEquals(1 + 3, list.getCount());
        drag(ptr, -300, false);
        assertTrue(shows(ptr, "放开刷新..."));
        assertFalse(shows(ptr, "已经是最后一页了"));
        drag(ptr, 0, true);
    }

    /** Taps article n of category 1 and opens the article screen it asks for. */
    private static LoanDetailsActivity open(MainActivity main, ListView list, int n) {
        // The row starts the article for a result; peek leaves the intent queued so back can take
        // it.
        row(list, n).findViewById(R.id.ll_strategy).performClick();
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoanDetailsActivity.class, started).setup().get();
    }

    /** Leaves the article by its back button and hands its result to MainActivity. */
    private static void back(MainActivity main, LoanDetailsActivity details) {
        details.findViewById(R.id.iv_novice_back).performClick();
        assertTrue(details.isFinishing());
        // The result goes to MainActivity with the intent that started the article; frame() then
        // redraws the list rows.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(started, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        frame();
    }

    private static ListView list(MainActivity main) {
        ListView list = ((PullToRefreshListView) page(main, "1").getView()).getRefreshableView();
        // Waits for page 1 of category 1.
        Net.await(() -> list.getCount() == 1 + 6);
        return list;
    }

    /** Pulls category 1 down, so that its rows come from the server again. */
    private static void reload(MainActivity main, ListView list) {
        // The list must be at its top for the pull-down to reload.
        list.setSelection(1);
        frame();
        PullToRefreshListView ptr = (PullToRefreshListView) page(main, "1").getView();
        drag(ptr, 300, true);
        Net.await(() -> !ptr.isRefreshing());
    }

    @Test
    public void openingAnArticleCountsARead() {
        MainActivity main = strategyTab();
        ListView list = list(main);
        // 114 reads before opening: 115 after coming back, and still 115 after a reload, so the
        // count is kept on the server; likes stay at 22.
        assertEquals("114阅读", text(row(list, 2), R.id.tv_read));
        LoanDetailsActivity details = open(main, list, 2);
        WebView web = (WebView) details.findViewById(R.id.newWebView);
        assertEquals(base + "page/news/2", shadowOf(web).getLastLoadedUrl());
        back(main, details);
        assertEquals("115阅读", text(row(list, 2), R.id.tv_read));
        assertEquals("22", text(row(list, 2), R.id.tv_good));
        reload(main, list);
        assertEquals("115阅读", text(row(list, 2), R.id.tv_read));
    }

    @Test
    public void aLikeIsCountedAndLocksTheButton() {
        MainActivity main = strategyTab();
        ListView list = list(main);
        LoanDetailsActivity details = open(main, list, 3);
        ImageView like = (ImageView) details.findViewById(R.id.iv_dianzan);
        like.performClick();
        WebView web = (WebView) details.findViewById(R.id.newWebView);
        // A like is sent through the page's script, and the button image changes at once; clicks
        // are turned off only after the reply.
        assertEquals("javascript:likeNews()", shadowOf(web).getLastLoadedUrl());
        assertEquals(R.mipmap.news_23, shadowOf(like.getDrawable()).getCreatedFromResId());
        Net.await(() -> !like.isClickable());
        back(main, details);
        // The new like count shows in the row on return and survives a reload.
        assertEquals("34", text(row(list, 3), R.id.tv_good));
        reload(main, list);
        assertEquals("34", text(row(list, 3), R.id.tv_good));
    }

    @Test
    public void shareHandsTitleTextAndLinkToTheChooser() {
        MainActivity main = strategyTab();
        LoanDetailsActivity details = open(main, list(main), 1);
        details.findViewById(R.id.iv_share).performClick();
        // The article is shared through a chooser; the text is the title, a full-width colon, the
        // summary, a newline and the article URL.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("第一次申请贷款要准备什么", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("第一次申请贷款要准备什么：几分钟读懂要点，少走弯路。\n" + base + "page/news/1",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theLoanGuideScreenShowsTheCategoriesAndGoesBack() {
        // The loan guide screen hosts the same four categories and closes on its back button.
        FinancialInformationActivity guide = Robolectric.buildActivity(FinancialInformationActivity.class).setup().get();
        Net.await(() -> titles(guide).size() == 4);
        ListView list = ((PullToRefreshListView) page(guide, "1").getView()).getRefreshableView();
        Net.await(() -> list.getCount() == 1 + 6);
        guide.findViewById(R.id.iv_financial_back).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void networkFailuresShowTheirToasts() {
        // DROP drops the categories call; the toast shows and the loading dialog, which must have
        // been shown, is closed again.
        server.call("selectDictTypeValueUser", r -> StubServer.DROP);
        pickStrategyTab();
        awaitToast("网络异常！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Puts the server back to its seed state before the part that drops the like call.
        Net.server();
        server.call("likeNewsUser", r -> StubServer.DROP);
        MainActivity main = strategyTab();
        ListView list = list(main);
        LoanDetailsActivity details = open(main, list, 1);
        details.findViewById(R.id.iv_dianzan).performClick();
        awaitToast("网络异常！");
        // A failed like leaves the button clickable and the list count at 11.
        assertTrue(details.findViewById(R.id.iv_dianzan).isClickable());
        back(main, details);
        assertEquals("11", text(row(list, 1), R.id.tv_good));
    }

    @Test
    public void nonJsonRepliesShowTheirToasts() {
        // A handler that throws makes the server answer with text that is not JSON; the news list
        // and the categories show different toasts for it.
        server.call("selectNewsUser", r -> {
            throw new IllegalStateException("the stand-in answers with a plain-text error");
        });
        strategyTab();
        awaitToast("网络异常，请检查网络");

        server.call("selectDictTypeValueUser", r -> {
            throw new IllegalStateException("the stand-in answers with a plain-text error");
        });
        pickStrategyTab();
        awaitToast("网络异常");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dateUtilGivesTheFormsTheListsShow() throws ParseException {
        TimeZone zone = TimeZone.getDefault();
        // DateUtil formats in the default zone, so it is set to UTC+8 and restored in finally:
        // 1489789380000 ms is 2017-03-17 22:23:00 UTC, which is 2017-03-18 06:23:00 in Shanghai.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // Digits are epoch milliseconds: the date, one space, the time.
            assertEquals("2017-03-18 06:23:00", DateUtil.times("1489789380000"));
            assertEquals("2017-03-16", DateUtil.dateFormat("Mar 16, 2017 3:16:00 AM"));
            // K is the 0-11 hour: 0 PM is noon.
            assertEquals("12:07:09", DateUtil.waterTime("Mar 5, 2017 0:07:09 PM"));
            assertEquals("14:07:09", DateUtil.waterTime("Mar 5, 2017 2:07:09 PM"));
            try {
                DateUtil.dateFormat("2017-03-05");
                fail("a date in another form is refused");
            } catch (ParseException expected) {
                // The lists keep newsTime then.
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
