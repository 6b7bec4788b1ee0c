/*
 * Drives form activities against the StubServer from Net.server() and asserts on toasts, finishing
 * state and started intents. login writes a token issued by server.users, plus the phone, into
 * SharePrefUtil. The pager tests place a ViewPager in a bare activity, move it with
 * setCurrentItem, and tap the child at the current scroll offset to read the newsUrl that the
 * click starts. The last test binds FirstHotAdapter to a RecyclerView and reads each row's
 * formatted limit range.
 */
package com.example.zotaifinance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.zotaifinance.activity.AddBankCardctivity;
import com.example.zotaifinance.activity.HouseLoanCounterActivity;
import com.example.zotaifinance.activity.PersonalInformationActivity;
import com.example.zotaifinance.activity.RegisterMemberActivity;
import com.example.zotaifinance.activity.TakeCashActivity;
import com.example.zotaifinance.adapter.AdvertImagePagerAdapter;
import com.example.zotaifinance.adapter.FirstHotAdapter;
import com.example.zotaifinance.adapter.ImagePagerAdapter;
import com.example.zotaifinance.javaBean.HotData;
import com.example.zotaifinance.javaBean.ImgData;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Form screens that refuse or report bad input and failures, and the image pagers and hot-list rows. */
@RunWith(RobolectricTestRunner.class)
public class FormsAndPagersTest {
    /**
     * A fresh server per test. Tests register per-endpoint handlers on it with call and download.
     */
    private StubServer server;
    private Context app;

    @Before
    public void setUp() {
        server = Net.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Looks the user up by phone and stores the token that login issues for that user. Screens
     * then read a token the server itself produced.
     */
    private void login(String phone) {
        JsonObject user = server.users.byPhone(phone);
        SharePrefUtil.put(app, "token", server.users.login(user));
        SharePrefUtil.put(app, "phone", phone);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The reset must come before the click. Otherwise a toast with the same text left from an
     * earlier step would end the wait at once.
     */
    private static void clickUntilToast(View v, String toast) {
        ShadowToast.reset();
        v.performClick();
        Net.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addingACardStopsAtABodyThatIsNotJson() {
        login("13800138000");
        AtomicInteger calls = new AtomicInteger();
        // The handler counts each request and throws. The screen must show 网络异常！, ask exactly
        // once, and stay open.
        server.call("user/bingingBankcardUser", r -> {
            calls.incrementAndGet();
            throw new IllegalStateException("down");
        });
        AddBankCardctivity add = Robolectric.buildActivity(AddBankCardctivity.class).setup().get();
        type(add, R.id.ed_bank_card_id, "6217001234567893");
        clickUntilToast(add.findViewById(R.id.rl_add_bank_card), "网络异常！");
        // Lets any further queued work run before the count is read, so a second request would be
        // caught.
        Net.settle();
        assertEquals(1, calls.get());
        assertFalse(add.isFinishing());
    }

    @Test
    public void houseLoanCounterRefusesAnEmptyLimitOrTermAndALonePoint() {
        // Each click stops at the first empty or unusable field. "." alone counts as no amount,
        // and the rate field ed_work_status is checked after limit and term.
        HouseLoanCounterActivity counter = Robolectric.setupActivity(HouseLoanCounterActivity.class);
        View count = counter.findViewById(R.id.btn_count);
        type(counter, R.id.ed_limit, "");
        count.performClick();
        assertEquals("请填写贷款金额", ShadowToast.getTextOfLatestToast());
        type(counter, R.id.ed_limit, ".");
        count.performClick();
        assertEquals("请填写贷款金额", ShadowToast.getTextOfLatestToast());
        type(counter, R.id.ed_limit, "10");
        type(counter, R.id.ed_term, "");
        count.performClick();
        assertEquals("请填写贷款期限", ShadowToast.getTextOfLatestToast());
        type(counter, R.id.ed_term, "12");
        type(counter, R.id.ed_work_status, ".");
        count.performClick();
        assertEquals("请填写贷款利率", ShadowToast.getTextOfLatestToast());
        // Since validation failed, nothing was computed and the interest field is still empty.
        assertEquals("", ((TextView) counter.findViewById(R.id.tv_interest_payment)).getText().toString());
    }

    @Test
    public void withdrawalRefusesALoneDecimalPoint() {
        login("13800138000");
        TakeCashActivity take = Robolectric.buildActivity(TakeCashActivity.class).setup().get();
        // Waits until the card line is filled from the server, so the click below reaches the
        // amount check rather than a screen still loading.
        Net.await(() -> ((TextView) take.findViewById(R.id.tv_bank_name)).getText().toString().equals("招商银行(6868)"));
        type(take, R.id.ed_draw_money, ".");
        clickUntilToast(take.findViewById(R.id.rl_cash), "请输入提现金额");
        assertFalse(take.isFinishing());
    }

    @Test
    public void tappingTheAvatarRowOffersPhotoOrGallery() {
        login("13800138000");
        PersonalInformationActivity info = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        // The sheet's content view has one TextView per choice as its first child's children. Only
        // the one reading 从相册中选择 is clicked.
        info.findViewById(R.id.rl_nickname).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != null && sheet.isShowing());
        ViewGroup buttons = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if ("从相册中选择".contentEquals(((TextView) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
        // That choice must start, for a result, an ACTION_PICK over external images.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void smsCodeNetworkFailureIsReported() {
        // sendSmsCaptcha is answered with StubServer.DROP. The register screen reports 网络异常,
        // without the exclamation mark the card screen uses.
        server.call("sendSmsCaptcha", r -> StubServer.DROP);
        RegisterMemberActivity reg = Robolectric.buildActivity(RegisterMemberActivity.class).setup().get();
        type(reg, R.id.ed_phone, "13700137000");
        clickUntilToast(reg.findViewById(R.id.tv_getCode), "网络异常");
    }

    // ---- image pagers ----

    private static List<ImgData.DataBean> images(int n) {
        // Image i gets id "i" and a URL ending in /banner/i, so the newsUrl a tap opens tells
        // which image index the page showed.
        List<ImgData.DataBean> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ImgData.DataBean image = new ImgData.DataBean();
            image.setImgId(String.valueOf(i));
            image.setUrl("http://127.0.0.1/banner/" + i);
            list.add(image);
        }
        return list;
    }

    /** A ViewPager filling a bare activity, showing adapter's pages. */
    private static ViewPager pager(Activity host, PagerAdapter adapter) {
        ViewPager pager = new ViewPager(host);
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        pager.setAdapter(adapter);
        // After the frame, the adapter's pages are children of the pager and can be found by
        // position.
        Pull.frame();
        return pager;
    }

    /** Moves to page n, taps the page shown there and gives the image URL the tap opens. */
    private static String tap(Activity host, ViewPager pager, int n) {
        // Jumps without animation. The pager keeps neighbouring pages attached as well, so after
        // the frame the page on screen is the child whose left edge equals the scroll offset.
        pager.setCurrentItem(n, false);
        Pull.frame();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                return shadowOf(host).getNextStartedActivity().getStringExtra("newsUrl");
            }
        }
        // No child aligned with the scroll offset means the page was never laid out there.
        throw new AssertionError("page " + n + " not shown");
    }

    @Test
    public void pagerTapsOpenTheImageShownOnAReusedPage() {
        // Going forward page by page, later pages are drawn on the views of pages left behind.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Stepping 0 to 4 one page at a time makes the pager recycle page views. ImagePagerAdapter
        // and AdvertImagePagerAdapter are both held to the same check.
        ViewPager pager = pager(host, new ImagePagerAdapter(host, images(5)));
        for (int n = 0; n < 5; n++) {
            assertEquals("http://127.0.0.1/banner/" + n, tap(host, pager, n));
        }
        host = Robolectric.buildActivity(Activity.class).setup().get();
        pager = pager(host, new AdvertImagePagerAdapter(host, images(5)));
        for (int n = 0; n < 5; n++) {
            assertEquals("http://127.0.0.1/banner/" + n, tap(host, pager, n));
        }
    }

    @Test
    public void loopingPagersWrapAroundTheirImages() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With 3 images and looping on, position 4 maps to 4 mod 3 = 1 and position 6 to 6 mod 3 =
        // 0, which are the URLs asserted.
        ViewPager pager = pager(host, new AdvertImagePagerAdapter(host, images(3)).setInfiniteLoop(true));
        assertEquals("http://127.0.0.1/banner/1", tap(host, pager, 4));
        assertEquals("http://127.0.0.1/banner/0", tap(host, pager, 6));

        // Built empty, looping, and filled once the banners arrive.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        List<ImgData.DataBean> banners = new ArrayList<>();
        // The banners are added to the same list passed to the adapter, followed by
        // notifyDataSetChanged. Positions 0, 4 and 5 then map to 0, 1 and 4 mod 3 = 1... rather 5
        // mod 3 = 2, so images 0, 1 and 2.
        ImagePagerAdapter adapter = new ImagePagerAdapter(host, banners).setInfiniteLoop(true);
        pager = pager(host, adapter);
        banners.addAll(images(3));
        adapter.notifyDataSetChanged();
        assertEquals("http://127.0.0.1/banner/0", tap(host, pager, 0));
        assertEquals("http://127.0.0.1/banner/1", tap(host, pager, 4));
        assertEquals("http://127.0.0.1/banner/2", tap(host, pager, 5));
    }

    // ---- hot-list rows ----

    @Test
    public void hotRowsShowLimitsOfTenThousandAndMoreInWan() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        // Gson fills only the named fields. In row one, 10000 and 200000 become 1.0 and 20.0 with
        // 万. In row three, both limits are under 10000 and stay as 500.0-5000.0 with 元.
        List<HotData.DataBean.ListBean> rows = Arrays.asList(
                gson.fromJson("{companyName:'甲',title:'速贷',limitMin:10000,limitMax:200000}", HotData.DataBean.ListBean.class),
                gson.fromJson("{companyName:'乙',title:'快贷',limitMin:10000,limitMax:50000}", HotData.DataBean.ListBean.class),
                gson.fromJson("{companyName:'丙',title:'小贷',limitMin:500,limitMax:5000}", HotData.DataBean.ListBean.class));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        list.setAdapter(new FirstHotAdapter(host, rows));
        Pull.frame();
        assertEquals("1.0-20.0万", money(list, 0));
        assertEquals("1.0-5.0万", money(list, 1));
        assertEquals("500.0-5000.0元", money(list, 2));
    }

    /**
     * findViewHolderForAdapterPosition is null for rows that are not laid out, so the list must
     * have had its frame first.
     */
    private static String money(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_money)).getText().toString();
    }
}
