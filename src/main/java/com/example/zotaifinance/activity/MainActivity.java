/*
 * Builds the bottom bar in code, one RadioButton per addTab call, each given an id one above its
 * fragment's index in tabs. Checking a button calls showTab, which hides the fragment in shown and
 * then shows or first adds the chosen one in a single transaction. The tabs list and the shown
 * field are the state shared between these steps.
 */
package com.example.zotaifinance.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.zotaifinance.R;
import com.example.zotaifinance.fragment.CounterFragment;
import com.example.zotaifinance.fragment.FirstFragment;
import com.example.zotaifinance.fragment.LoanSupermarketFragment;
import com.example.zotaifinance.fragment.MyFragment;
import com.example.zotaifinance.fragment.StrategyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a bottom bar of tabs, each showing one fragment in main_content. A tab's fragment
 * is added once and then shown or hidden, so it keeps its state. Activity results reach the
 * fragments that asked for them through FragmentActivity.
 */
public class MainActivity extends BaseActivity {
    private final List<Fragment> tabs = new ArrayList<>();
    private RadioGroup rg_tabs;
    private Fragment shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null drops saved state, so the fragment manager restores no old fragments and
        // the five fragments built below are the only ones.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        rg_tabs = (RadioGroup) findViewById(R.id.rg_tabs);
        addTab("首页", new FirstFragment());
        addTab("贷款超市", new LoanSupermarketFragment());
        addTab("攻略", new StrategyFragment());
        addTab("计算器", new CounterFragment());
        addTab("我的", new MyFragment());
        rg_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids come from tabs.size() right after each add, so id 1 maps to index 0;
                // for example "攻略" is added third, gets id 3 and index 2.
                showTab(checkedId - 1);
            }
        });
        // This must follow setOnCheckedChangeListener, because the check fires the listener and
        // that is what shows the first tab.
        rg_tabs.check(1);
    }

    private void addTab(String title, Fragment fragment) {
        tabs.add(fragment);
        RadioButton button = new RadioButton(this);
        button.setId(tabs.size());
        button.setText(title);
        button.setButtonDrawable(null);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getResources().getColorStateList(R.color.tab_text));
        // Width 0 with weight 1 splits the bar evenly among the buttons.
        rg_tabs.addView(button, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private void showTab(int index) {
        Fragment fragment = tabs.get(index);
        // Reselecting the tab on screen returns early without an empty transaction.
        if (fragment == shown) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (shown != null) {
            ft.hide(shown);
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.main_content, fragment);
        }
        // commitNow applies the change at once, so shown matches what is on screen before the next
        // tab change.
        ft.commitNow();
        shown = fragment;
    }
}
