/*
 * Robolectric tests for the loan calculator, both the calculator tab inside MainActivity and
 * HouseLoanCounterActivity. Each test types or picks the amount, term and rate, presses the count
 * button, and reads the interest and total repayment fields. The tab copies typed values into its
 * summary fields only after the main looper is advanced, so those checks idle the looper first.
 * Between them, the tests cover preset popups, a zero rate, reset to defaults, and an empty rate.
 */
package com.example.zotaifinance;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.zotaifinance.activity.HouseLoanCounterActivity;
import com.example.zotaifinance.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** MainActivity with its 计算器 tab picked. */
    private static MainActivity counterTab() {
        // The tab is found by matching its label; if no button matches, the activity comes back on
        // its default tab and the lookups below fail.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // contentEquals is used because getText returns a CharSequence, not necessarily a
            // String.
            if ("计算器".contentEquals(((RadioButton) tabs.getChildAt(i)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        return main;
    }

    @Test
    public void mainActivityHasTheCalculatorTab() {
        MainActivity main = counterTab();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_tabs);
        assertTrue(tabs.getChildCount() >= 1);
        // The tab opens with 100 in the amount field.
        assertEquals(text(main, R.id.ed_limit), "100");
    }

    @Test
    public void counterTabComputesFromTypedInput() {
        MainActivity main = counterTab();
        type(main, R.id.ed_limit, "10");
        type(main, R.id.ed_term, "12");
        // ed_work_status is the rate field on this screen.
        type(main, R.id.ed_work_status, "12");
        // Runs whatever the tab has posted for the next 600 ms before the summary fields are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("10", text(main, R.id.tv_total));
        assertEquals("12", text(main, R.id.tv_payment_term));
        main.findViewById(R.id.btn_count).performClick();
        // 10万 over 12 months at 1% a month: 12 * 0.0888488 - 10 = 0.6618547万
        assertEquals("6618", text(main, R.id.tv_interest_payment));
        // The tab shows the total as a whole number, while the house-loan screen below shows
        // "106618.0".
        assertEquals("106618", text(main, R.id.tv_repayment_amount));
    }

    @Test
    public void counterTabTakesAPresetPick() {
        MainActivity main = counterTab();
        main.findViewById(R.id.iv_term).performClick();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // Preset item 0 is 12 months.
        shadowOf(list).performItemClick(0);
        assertEquals("12", text(main, R.id.ed_term));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("12", text(main, R.id.tv_payment_term));
    }

    @Test
    public void houseLoanCounterComputesFromTypedInputAndPresets() {
        HouseLoanCounterActivity counter = Robolectric.setupActivity(HouseLoanCounterActivity.class);
        counter.findViewById(R.id.iv_limit).performClick();
        ListView list = (ListView) shadowOf(counter.getApplication()).getLatestPopupWindow().getContentView();
        // Preset item 3 is an amount of 10 (万).
        shadowOf(list).performItemClick(3);
        assertEquals("10", text(counter, R.id.ed_limit));
        type(counter, R.id.ed_term, "12");
        type(counter, R.id.ed_work_status, "1");
        counter.findViewById(R.id.btn_count).performClick();
        // Here the rate is taken per period: 1% over 12 periods.
        assertEquals("6618", text(counter, R.id.tv_interest_payment));
        assertEquals("106618.0", text(counter, R.id.tv_repayment_amount));
    }

    @Test
    public void zeroRateGivesNoInterestAndResetRestoresTheDefaults() {
        MainActivity main = counterTab();
        // A rate of 0 must give interest "0".
        type(main, R.id.ed_work_status, "0");
        main.findViewById(R.id.btn_count).performClick();
        assertEquals("0", text(main, R.id.tv_interest_payment));
        // Reset restores the defaults and recomputes at once, without another press of the count
        // button.
        main.findViewById(R.id.btn_reseting).performClick();
        assertEquals("4.9", text(main, R.id.ed_work_status));
        // 100万 over 240 months at 4.9% a year.
        assertEquals("570665", text(main, R.id.tv_interest_payment));
    }

    @Test
    public void emptyRateIsRefused() {
        HouseLoanCounterActivity counter = Robolectric.setupActivity(HouseLoanCounterActivity.class);
        type(counter, R.id.ed_work_status, "");
        // An empty rate is refused with a toast before any calculation runs.
        counter.findViewById(R.id.btn_count).performClick();
        assertEquals("请填写贷款利率", ShadowToast.getTextOfLatestToast());
    }
}
