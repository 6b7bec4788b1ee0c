/*
 * Covers MainActivity's home tab: stored config URLs, banners and their dots, city choice and the
 * hot list it filters, grid and link targets, the version check and update download, and the push
 * token upload. home waits until the hot list has an adapter and filePrefix is stored. rows taps
 * every hot-list row and checks each CreditLoanActivity intent against server.products. pick
 * answers the city picker the way the picker answers. setUp sets isUpdate to 1, so only tests that
 * reset it to 0 run the version check.
 */
package com.example.zotaifinance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.example.zotaifinance.activity.CarLoanctivity;
import com.example.zotaifinance.activity.CityPickerActivity;
import com.example.zotaifinance.activity.CreditActivity;
import com.example.zotaifinance.activity.CreditCardActivity;
import com.example.zotaifinance.activity.CreditLoanActivity;
import com.example.zotaifinance.activity.CreditVIPActivity;
import com.example.zotaifinance.activity.FinancialInformationActivity;
import com.example.zotaifinance.activity.HotLoanActivity;
import com.example.zotaifinance.activity.HouseLoanActivity;
import com.example.zotaifinance.activity.MainActivity;
import com.example.zotaifinance.activity.MoreActivity;
import com.example.zotaifinance.activity.NetworkLoanActivity;
import com.example.zotaifinance.activity.QuickLoanActivity;
import com.example.zotaifinance.activity.ViewPagerImgActivity;
import com.example.zotaifinance.costomView.MyAdGallery;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 首页 tab: FirstFragment, MainActivity's first tab, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = Net.server();
        MyApplication.isUpdate = 1;
        AMapLocationClient.setPlace("深圳市", "南山区");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String pref(String key) {
        return String.valueOf(SharePrefUtil.get(RuntimeEnvironment.getApplication(), key, ""));
    }

    /** The hot list's rows as their taps open CreditLoanActivity: product ids, each level checked. */
    static List<Integer> rows(StubServer server, Activity a) {
        ListView hot = (ListView) a.findViewById(R.id.lv_hot_loan);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < hot.getAdapter().getCount(); i++) {
            shadowOf(hot).performItemClick(i);
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(CreditLoanActivity.class.getName(), intent.getComponent().getClassName());
            // productId arrives as a string extra while pLevel is an int extra. pLevel is read
            // with a default of -1, so a missing extra fails the level match.
            int id = Integer.parseInt(intent.getStringExtra("productId"));
            JsonObject product = server.products.byId(id);
            // Every row shown must be a product the server marks with isTop 1.
            assertEquals(1, product.get("isTop").getAsInt());
            assertEquals(product.get("level").getAsInt(), intent.getIntExtra("pLevel", -1));
            ids.add(id);
        }
        return ids;
    }

    /** Runs the main looper for ms of real time: for replies that change nothing one can wait for. */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        Net.await(() -> System.currentTimeMillis() >= end);
    }

    static int type(StubServer server, int productId) {
        // Reads the server's record for the product, not what the row displays.
        return server.products.byId(productId).get("productTypeId").getAsInt();
    }

    /** Taps ll_address and answers the city picker it opens with city, as the picker does. */
    static void pick(Activity a, String city) {
        a.findViewById(R.id.ll_address).performClick();
        // The start is for a result. receiveResult with code 1 and a picked_city extra then
        // reaches the home page just as a pick in CityPickerActivity would.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CityPickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(a).receiveResult(picker, 1, new Intent().putExtra("picked_city", city));
    }

    /** MainActivity on its home tab, once the hot list has come. */
    private MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView hot = (ListView) main.findViewById(R.id.lv_hot_loan);
        // Waits on both signs: the hot list's adapter is set and filePrefix has been stored.
        Net.await(() -> hot.getAdapter() != null && !pref("filePrefix").isEmpty());
        return main;
    }

    @Test
    public void configIsStoredAndPullDownReloadsItAndTheHotLoans() {
        MainActivity main = home();
        String base = app.getString(R.string.server_url);
        // Every config value is the server_url resource plus a path, so these checks follow
        // whatever base URL the build defines.
        assertEquals(base + "file/", pref("filePrefix"));
        assertEquals(base + "page/news/", pref("newUrlMobile"));
        assertEquals("4008800800", pref("servicePhone"));
        assertEquals(base + "page/product/", pref("productInforMobile"));
        assertEquals(base + "page/privilege", pref("memberPrivilegeUrl"));
        assertEquals(base + "page/vip", pref("vipMobile"));

        // Blanking servicePhone gives the refresh something to restore. The wait needs both a new
        // adapter object and the phone stored again.
        SharePrefUtil.put(app, "servicePhone", "");
        ListView hot = (ListView) main.findViewById(R.id.lv_hot_loan);
        Object before = hot.getAdapter();
        ((PullToRefreshScrollView) main.findViewById(R.id.pullToRefreshScrollView)).setRefreshing(true);
        Net.await(() -> hot.getAdapter() != before && pref("servicePhone").equals("4008800800"));
    }

    @Test
    public void bannersRollWithTheirDotsAndATapOpensTheBannerPage() {
        MainActivity main = home();
        MyAdGallery gallery = (MyAdGallery) main.findViewById(R.id.adgallery);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.ovalLayout);
        Net.await(() -> gallery.getAdapter() != null);
        // Three banners give three dots, and the first dot starts focused.
        assertEquals(3, gallery.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        // The tap's intent is read from the application's shadow. Building ViewPagerImgActivity
        // with it shows the title and loads server_url plus page/banner/banner1.
        gallery.getChildAt(0).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewPagerImgActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("新用户专享 极速放款", page.getStringExtra("title"));
        ViewPagerImgActivity shown = Robolectric.buildActivity(ViewPagerImgActivity.class, page).setup().get();
        assertEquals("新用户专享 极速放款", text(shown, R.id.toptext));
        assertEquals(app.getString(R.string.server_url) + "page/banner/banner1",
                shadowOf((WebView) shown.findViewById(R.id.webView)).getLastLoadedUrl());

        // After 2000 ms of looper time the gallery is on item 1, with the focus dot moved. A
        // further 4000 ms returns it to 0, which fits one step per 2000 ms: 6000 / 2000 = 3 steps,
        // and 3 mod 3 = 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, gallery.getCurrentItem());
        assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(0, gallery.getCurrentItem());
    }

    @Test
    public void locationAndPickedCityDecideCityIdAndTheHotLoans() {
        MainActivity main = home();
        ListView hot = (ListView) main.findViewById(R.id.lv_hot_loan);
        // The fix (深圳) gives cityId 0, as picking 深圳 does.
        Net.await(() -> "0".equals(pref("cityId")));
        assertEquals("深圳", text(main, R.id.tv_address));
        // Lets the requests started by the located city finish, so the adapter captured next is
        // the one they left.
        Net.settle();

        Object before = hot.getAdapter();
        // Picking 杭州 stores cityId 1 at once, before any reply. The reloaded list then holds 5
        // rows, each with productTypeId 17 on the server.
        pick(main, "杭州");
        assertEquals("杭州", text(main, R.id.tv_address));
        assertEquals("1", pref("cityId"));
        Net.await(() -> hot.getAdapter() != before);
        List<Integer> rows = rows(server, main);
        assertEquals(5, rows.size());
        for (int id : rows) {
            assertEquals(17, type(server, id));
        }

        Object outside = hot.getAdapter();
        // Picking 深圳 again stores cityId 0 and brings a list of 15 rows.
        pick(main, "深圳");
        assertEquals("0", pref("cityId"));
        Net.await(() -> hot.getAdapter() != outside);
        assertEquals(15, rows(server, main).size());
    }

    @Test
    public void withNoPlaceTheLabelSaysTheFixFailed() {
        // With no place, the address label shows the failure text instead of a city.
        AMapLocationClient.setPlace(null, null);
        MainActivity main = home();
        assertEquals("定位失败", text(main, R.id.tv_address));
    }

    @Test
    public void gridAndLinksOpenTheirScreens() {
        MainActivity main = home();
        GridView grid = (GridView) main.findViewById(R.id.mGridView);
        // Grid position i must start targets.get(i), so this list follows the grid's order.
        List<Class<?>> targets = Arrays.asList(CreditActivity.class, HouseLoanActivity.class, CarLoanctivity.class,
                NetworkLoanActivity.class, CreditCardActivity.class, FinancialInformationActivity.class,
                CreditVIPActivity.class, MoreActivity.class);
        for (int i = 0; i < targets.size(); i++) {
            shadowOf(grid).performItemClick(i);
            assertEquals(targets.get(i).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.ll_quick_loan).performClick();
        assertEquals(QuickLoanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rl_more_hot).performClick();
        assertEquals(HotLoanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionAtOrBelowTheAppsAsksNothing() {
        // isUpdate 0 lets the check run. Without setVersion, no dialog may appear within a second.
        MyApplication.isUpdate = 0;
        home();
        settle(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewerVersionAboveMinVerIsOfferedAndDownloadedOnConfirm() {
        // With these arguments the check asks first, with a dialog that cannot be cancelled. Its
        // positive button leads to a ProgressDialog for the download.
        server.home.setVersion("androidJkhUser", 2, 2);
        MyApplication.isUpdate = 0;
        home();
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否安装新版本?", shadowOf(ask).getMessage().toString());
        assertEquals("温馨提示", shadowOf(ask).getTitle().toString());
        assertTrue(!shadowOf(ask).isCancelable());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void aNewerVersionNotAboveMinVerDownloadsAtOnceAndInstallsOnlyAMatchingSignedFile() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The archive expected at updata.apk and the installed package get the same signature. The
        // finished download is then handed to an ACTION_VIEW intent on that file.
        File apk = new File(app.getExternalFilesDir(null), "updata.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{new Signature("0a0b")};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        server.home.setVersion("androidJkhUser", 2, 1);
        MyApplication.isUpdate = 0;
        MainActivity main = home();
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        Net.await(() -> !progress.isShowing());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // The file must be over 300000 bytes, so the downloaded body was written out.
        assertTrue(apk.length() > 300000);

        // Signed by another key: downloaded, not installed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0c0d")};
        // The installed signature now differs. The download still runs and its dialog closes, but
        // no install intent may be started.
        MyApplication.isUpdate = 0;
        MainActivity again = home();
        // The wait needs a dialog other than progress that has closed, so it cannot pass on the
        // first run's dialog.
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() != progress
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aRefusedVersionCheckShowsTheVersionReplysMessage() {
        // A failed version reply carries a message, and the home page must show that message as
        // its toast.
        server.call("selectSetAppVerInfoUser", r -> StubServer.fail("版本信息维护中"));
        MyApplication.isUpdate = 0;
        home();
        Net.await(() -> "版本信息维护中".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLoggedInUserWithNoPushTokenSendsTheDevicesToken() {
        // The user is the server's own record, so an upload shows as a pushToken field on it. Its
        // value must equal XGPushConfig's token for the app.
        JsonObject user = server.users.byPhone("13800138000");
        SharePrefUtil.put(app, "token", server.users.login(user));
        home();
        Net.await(() -> user.has("pushToken"));
        assertEquals(XGPushConfig.getToken(app), user.get("pushToken").getAsString());

        JsonObject other = server.users.byPhone("13900139000");
        SharePrefUtil.put(app, "token", server.users.login(other));
        // With pushToken stored as "0", the home page must not upload. The second user still has
        // no pushToken after a second.
        SharePrefUtil.put(app, "pushToken", "0");
        home();
        settle(1000);
        assertTrue(!other.has("pushToken"));
    }
}
