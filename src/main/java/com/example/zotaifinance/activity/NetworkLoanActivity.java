/*
 * onCreate posts an asynchronous dictionary request. Its callback parses a JSON-object reply into
 * titleData and sends message 1 to handler, or sends 2 on failure. On message 1 the handler fills
 * an id list and mDataList in the same order, sets the pager adapter, and builds a CommonNavigator
 * title bar that it binds to the pager. titleData must be assigned before message 1 is sent, and
 * mDataList is shared by the handler and the navigator adapter.
 */
package com.example.zotaifinance.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.fragment.ItemCreditCardFragment;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.indicator.ScaleTransitionPagerTitleView;
import com.example.zotaifinance.javaBean.CreditTitleData;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 网络贷款: one tab per network-loan sub-type from the dictionary (typeId 17), each an
 * ItemCreditCardFragment given that sub-type as "fragmentId". Built as CreditActivity is; the
 * dictionary reply has the same shape for every type, so it is read as CreditTitleData.
 */
public class NetworkLoanActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager network_pager;
    private MagicIndicator magicIndicator;
    /**
     * Holds the last parsed reply. It is written in the request callback and read by the handler
     * after message 1.
     */
    private CreditTitleData titleData;
    /**
     * Holds the tab names, in the same order as the sub-type ids given to the pager adapter.
     */
    private final List<String> mDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_loan);
        findViewById(R.id.iv_network_loan_back).setOnClickListener(this);
        network_pager = (ViewPager) findViewById(R.id.network_pager);
        magicIndicator = (MagicIndicator) findViewById(R.id.indicator);
        // Keeps one page on each side of the current one alive.
        network_pager.setOffscreenPageLimit(1);
        getTitleData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_network_loan_back) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    public void getTitleData() {
        JSONObject json = new JSONObject();
        try {
            // typeId 17 selects the network-loan sub-types, and pageSize 999 asks for them in a
            // single page.
            json.accumulate("typeId", "17");
            json.accumulate("pageSize", "999");
            json.accumulate("deviceId", "6");
            OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectDictTypeValueUser"), new StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onResponse(String response) {
                    // Only a reply starting with "{" is parsed. Anything else shows a toast, and
                    // no tabs are built.
                    if (response.startsWith("{")) {
                        titleData = new Gson().fromJson(response, CreditTitleData.class);
                        // Sent after the assignment so the handler reads the parsed reply.
                        handler.sendEmptyMessage(1);
                    } else {
                        ToastUtils.showToast(NetworkLoanActivity.this, "网络异常");
                    }
                }
            }, json);
        } catch (JSONException e) {
            // If building the body throws, no request is sent and the screen stays without tabs.
            e.printStackTrace();
        }
    }

    /** One ItemCreditCardFragment a sub-type id. */
    static class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        /**
         * Page i shows the sub-type at ids position i.
         */
        private final List<Integer> ids;

        TabPageIndicatorAdapter(FragmentManager fm, List<Integer> ids) {
            super(fm);
            this.ids = ids;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the manager has no fragment for the
            // position yet. Each call builds a new fragment carrying its sub-type id.
            Fragment fragment = new ItemCreditCardFragment();
            Bundle args = new Bundle();
            // The integer id travels as a string under "fragmentId".
            args.putString("fragmentId", String.valueOf(ids.get(position)));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return ids.size();
        }
    }

    /** Message 1: titleData holds the reply; 2: the request failed. */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Only code 0 builds the tabs. Any other code leaves the screen empty with no
                    // message.
                    if (titleData.getCode() == 0) {
                        List<Integer> ids = new ArrayList<>();
                        // Names are cleared first so the list is rebuilt from this reply alone,
                        // keeping its indices aligned with ids.
                        mDataList.clear();
                        for (CreditTitleData.DataBean.ListBean item : titleData.getData().getList()) {
                            ids.add(item.getTypeValueId());
                            mDataList.add(item.getTypeValueName());
                        }
                        network_pager.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager(), ids));
                        magicIndicator.setBackgroundColor(Color.WHITE);
                        CommonNavigator commonNavigator = new CommonNavigator(NetworkLoanActivity.this);
                        // With fewer than four titles, adjust mode spreads them across the width
                        // instead of scrolling; three sub-types take a third each.
                        if (mDataList.size() < 4) {
                            commonNavigator.setAdjustMode(true);
                        }
                        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                            @Override
                            public int getCount() {
                                return mDataList.size();
                            }

                            @Override
                            public IPagerTitleView getTitleView(Context context, final int index) {
                                // The title is gray, and turns #eb9e05 when its page is selected.
                                SimplePagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                                titleView.setText(mDataList.get(index));
                                titleView.setTextSize(18);
                                titleView.setNormalColor(Color.GRAY);
                                titleView.setSelectedColor(Color.parseColor("#eb9e05"));
                                titleView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping a title moves the pager to that title's captured
                                        // index.
                                        network_pager.setCurrentItem(index);
                                    }
                                });
                                return titleView;
                            }

                            @Override
                            public IPagerIndicator getIndicator(Context context) {
                                // Returning null draws no indicator line under the titles.
                                return null;
                            }
                        });
                        magicIndicator.setNavigator(commonNavigator);
                        // Binding forwards the pager's scrolling and page changes to the
                        // indicator, so the selected title follows swipes.
                        ViewPagerHelper.bind(magicIndicator, network_pager);
                    }
                    break;
                case 2:
                    ToastUtils.showToast(NetworkLoanActivity.this, "网络异常！");
                    break;
            }
        }
    };
}
