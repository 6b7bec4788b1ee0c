/*
 * Puts one StrategyFragment into fl_financial_information and closes the screen when the back icon
 * is tapped.
 */
package com.example.zotaifinance.activity;

import android.os.Bundle;
import android.view.View;

import com.example.zotaifinance.R;
import com.example.zotaifinance.fragment.StrategyFragment;

/**
 * 贷款攻略: the news categories and their articles (StrategyFragment) under a title bar with back.
 */
public class FinancialInformationActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_information);
        findViewById(R.id.iv_financial_back).setOnClickListener(this);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the one it already holds, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_financial_information, new StrategyFragment())
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_financial_back:
                finish();
                // Called after finish() so the screen closes with no exit animation.
                overridePendingTransition(0, 0);
                break;
        }
    }
}
