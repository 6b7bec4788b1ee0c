/*
 * onCreate fills a ViewPager with one ItemVIPFragment per TYPE entry and a MagicIndicator tab bar
 * with one title per TITLE entry. It then binds the two, so swipes move the selected tab and tab
 * taps move the pager. TITLE and TYPE are parallel: tab i shows TITLE[i] over the fragment given
 * TYPE[i].
 */
package com.example.zotaifinance.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.ViewPagerFragmentAdapter;
import com.example.zotaifinance.fragment.ItemVIPFragment;
import com.example.zotaifinance.indicator.ScaleTransitionPagerTitleView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 会员专区: the VIP-only products, one tab per product type, each an ItemVIPFragment given the
 * type as "fragmentId".
 */
public class CreditVIPActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Must keep the same length and order as TYPE, since the navigator counts titles while the
     * pager counts fragments; for example, 信用贷款 at index 2 sits over the fragment with fragmentId
     * 16.
     */
    private static final String[] TITLE = {"汽车贷款", "房产贷款", "信用贷款", "网络贷款"};
    private static final String[] TYPE = {"14", "15", "16", "17"};

    private ViewPager vip_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_vip);
        findViewById(R.id.iv_vip_back).setOnClickListener(this);
        vip_pager = (ViewPager) findViewById(R.id.vip_pager);
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.indicator);

        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        // Pages are added in TYPE order, which is what lines page i up with TITLE[i].
        for (String type : TYPE) {
            ItemVIPFragment fragment = new ItemVIPFragment();
            Bundle args = new Bundle();
            args.putString("fragmentId", type);
            fragment.setArguments(args);
            adapter.addFragment(fragment);
        }
        // Keeps the page on each side of the current one alive, so a neighbouring fragment isn't
        // rebuilt on every swipe.
        vip_pager.setOffscreenPageLimit(1);
        vip_pager.setAdapter(adapter);

        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the bar instead of making it scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return TITLE.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setText(TITLE[index]);
                titleView.setTextSize(18);
                titleView.setNormalColor(Color.GRAY);
                titleView.setSelectedColor(Color.parseColor("#eb9e05"));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap moves the pager to that tab, and the binding below then marks the
                        // tab selected.
                        vip_pager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // With no indicator under the tabs, only the title views show which tab is
                // selected.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Passes the pager's scrolls and page changes on to the tab bar.
        ViewPagerHelper.bind(magicIndicator, vip_pager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_vip_back) {
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
