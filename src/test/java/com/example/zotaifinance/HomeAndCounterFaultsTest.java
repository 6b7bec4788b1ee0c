/*
 * Checks failure paths of MainActivity and MoreActivity and the 计算器 and 我的 tabs against the
 * StubServer. setUp sets MyApplication.isUpdate to 1 and fixes both location clients on 深圳, so
 * every test starts the home page the same way. Tests that need the version check set isUpdate to
 * 0 just before building a screen. tab builds MainActivity and clicks the radio button whose text
 * matches. settle runs the looper for wall-clock time, so a second request would show up in a
 * counter.
 */
package com.example.zotaifinance;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.baidu.location.LocationClient;
import com.example.zotaifinance.activity.MainActivity;
import com.example.zotaifinance.activity.MoreActivity;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.utils.SharePrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Faults of the home pages (banner, update download), the 我的 tab's expired session and the calculator tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndCounterFaultsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = Net.server();
        MyApplication.isUpdate = 1;
        AMapLocationClient.setPlace("深圳市", "南山区");
        LocationClient.setPlace("深圳市");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A missing key gives "", and a non-string value is turned to text through String.valueOf.
     */
    private static String pref(String key) {
        return String.valueOf(SharePrefUtil.get(RuntimeEnvironment.getApplication(), key, ""));
    }

    /** MainActivity with the tab of that title picked. */
    private static MainActivity tab(String title) {
        // MainActivity is created, started and resumed before the tabs are searched. A title
        // matching no button clicks nothing.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.contentEquals(((RadioButton) tabs.getChildAt(i)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        return main;
    }

    /** Runs the main looper for ms of real time. */
    private static void settle(long ms) {
        // The deadline comes from System.currentTimeMillis, so the wait is wall-clock time, not
        // the looper's clock.
        long end = System.currentTimeMillis() + ms;
        Net.await(() -> System.currentTimeMillis() >= end);
    }

    @Test
    public void aFractionalLimitCountsWholeInTheRepaymentTotal() {
        MainActivity main = tab("计算器");
        ((EditText) main.findViewById(R.id.ed_limit)).setText("1.5");
        ((EditText) main.findViewById(R.id.ed_term)).setText("12");
        ((EditText) main.findViewById(R.id.ed_work_status)).setText("12");
        // The rate field is ed_work_status. The equal monthly payment at 1% is 15000 × 0.01 / (1 −
        // 1.01^−12) ≈ 1332.7, and 12 payments ≈ 15992.
        main.findViewById(R.id.btn_count).performClick();
        // 1.5万 over 12 months at 1% a month: 0.0992万 interest, 1.5992万 in all.
        assertEquals("992", text(main, R.id.tv_interest_payment));
        assertEquals("15992", text(main, R.id.tv_repayment_amount));
        // Advances the looper clock 600 ms so delayed posts run. The total must survive them, and
        // tv_total then reads the limit as typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("1.5", text(main, R.id.tv_total));
        assertEquals("15992", text(main, R.id.tv_repayment_amount));
    }

    @Test
    public void aBannerReplyThatIsNotJsonIsAskedOnceAndToldAsANetworkFailure() {
        AtomicInteger asked = new AtomicInteger();
        // Each request is counted and the handler throws. The one-second settle gives a second
        // request time to appear, so a count of 1 means a single attempt.
        server.call("selectBannerUser", r -> {
            asked.incrementAndGet();
            throw new IllegalStateException("down");
        });
        Robolectric.buildActivity(MainActivity.class).setup();
        Net.await(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()));
        settle(1000);
        assertEquals(1, asked.get());

        ShadowToast.reset();
        // MoreActivity asks the same endpoint on its own, so the shared counter must reach 2. The
        // earlier reset makes the wait need this screen's toast.
        Robolectric.buildActivity(MoreActivity.class).setup();
        Net.await(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()));
        settle(1000);
        assertEquals(2, asked.get());
    }

    @Test
    public void aFailedUpdateDownloadClosesItsProgressDialog() {
        // Same setVersion arguments as HomeTest's download-at-once case, so the progress dialog
        // appears without a prompt. The throwing download handler must still end with the dialog
        // closed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.home.setVersion("androidJkhUser", 2, 1);
        server.download("update.apk", r -> {
            throw new IllegalStateException("down");
        });
        MyApplication.isUpdate = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        ProgressDialog first = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        Net.await(() -> !first.isShowing());

        MyApplication.isUpdate = 0;
        Robolectric.buildActivity(MoreActivity.class).setup();
        // Comparing against first keeps the wait from passing on MainActivity's dialog.
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        ProgressDialog second = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        Net.await(() -> !second.isShowing());
    }

    @Test
    public void anExpiredSessionOnTheMyTabClearsTheRealNameFlag() {
        // The wait ends once the token is cleared. By then the real-name flag must be blank and
        // the level stored as "0".
        SharePrefUtil.put(app, "token", "expired");
        SharePrefUtil.put(app, "isCertRealName", "1");
        tab("我的");
        Net.await(() -> pref("token").isEmpty());
        assertEquals("", pref("isCertRealName"));
        assertEquals("0", pref("level"));
    }

    @Test
    public void aUserInfoReplyThatIsNotJsonIsAskedOnceAndToldAsANetworkFailure() {
        AtomicInteger asked = new AtomicInteger();
        server.call("user/selectMyUserInfo", r -> {
            asked.incrementAndGet();
            throw new IllegalStateException("down");
        });
        // The toast asserted here has no exclamation mark, unlike the banner screens' 网络异常！.
        SharePrefUtil.put(app, "token", "t");
        tab("我的");
        Net.await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        settle(1000);
        assertEquals(1, asked.get());
    }
}
