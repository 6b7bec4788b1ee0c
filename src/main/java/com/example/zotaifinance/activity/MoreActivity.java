/*
 * Adds one HomeFragment to more_content on each creation and finishes when the back icon is
 * tapped.
 */
package com.example.zotaifinance.activity;

import android.os.Bundle;
import android.view.View;

import com.example.zotaifinance.R;
import com.example.zotaifinance.fragment.HomeFragment;

/**
 * 更多推荐: the second home page, HomeFragment, under a title bar.
 */
public class MoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Null drops saved state, so no old HomeFragment is restored beside the one added below.
        super.onCreate(null);
        setContentView(R.layout.activity_more);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.more_content, new HomeFragment()).commit();
    }
}
