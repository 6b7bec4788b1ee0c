/*
 * Car-loan screen whose tabs come from the server. onCreate starts a background request for
 * dictionary type "14" and sets up the ViewPager. When the reply arrives, MyHandler turns each
 * list entry into a tab title and a type-value id, installs a fragment adapter that passes each
 * ItemCarLoanFragment its id as "fragmentId", and builds a MagicIndicator title bar bound to the
 * pager. The parsed reply, the title array and the title list are static, so the static handler
 * and the static adapter can read them without an activity reference. The handler holds the
 * activity only weakly, and changing pages hides the soft keyboard.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.ViewPagerFragmentAdapter;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.fragment.ItemCarLoanFragment;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.indicator.ScaleTransitionPagerTitleView;
import com.example.zotaifinance.javaBean.CarTitleData;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车东车金贷页面
 */
public class CarLoanctivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager car_loan_pager;
    /**
     * Static so that the static MyHandler can read it. The request callback assigns it before
     * sending message 1.
     */
    private static CarTitleData carTitleData;
    private MagicIndicator magicIndicator;
    private static List<String> mDataList;
    //页卡标题
    private static String[] TITLE = new String[]{};
    private ViewPagerFragmentAdapter adapter;
    /**
     * The weak reference stops a pending message from keeping a finished activity alive. If the
     * activity has been collected, the message is dropped.
     */
    private final MyHandler mHandler = new MyHandler(this);
    static class MyHandler extends Handler {
        private final WeakReference<CarLoanctivity> mActivity;

        public MyHandler(CarLoanctivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CarLoanctivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        if (carTitleData.getCode() == 0) {
                            List<String> titleList = new ArrayList<>();
                            List<Integer> idList = new ArrayList<>();
                            List<CarTitleData.DataBean.ListBean> cardTitleList = carTitleData.getData().getList();
                            for (int i = 0; i < cardTitleList.size(); i++) {
                                // Ids and titles are added in the same loop, so page i always gets
                                // the id that belongs to title i.
                                idList.add(Integer.valueOf(cardTitleList.get(i).getTypeValueId()));
                                titleList.add(cardTitleList.get(i).getTypeValueName());
                            }
                            // TITLE and mDataList are both replaced here; mDataList is a list view
                            // over the same array, so the indicator and the adapter show the same
                            // titles.
                            TITLE = titleList.toArray(new String[titleList.size()]);
                            Integer[] fragmentId = idList.toArray(new Integer[idList.size()]);
                            mDataList = Arrays.asList(TITLE);
                            // A new adapter is built from the activity's support fragment manager
                            // on every successful reply.
                            CarLoanctivity.TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(activity.getSupportFragmentManager());
                            adapter.setParmarsIds(fragmentId);
                            activity.car_loan_pager.setAdapter(adapter);
                            activity.magicIndicator.setBackgroundColor(Color.WHITE);
                            CommonNavigator commonNavigator = new CommonNavigator(activity);
                            // With three or fewer titles, adjust mode makes the tabs share the
                            // bar's width; with four or more it stays off.
                            if (titleList.size() <= 3) {
                                commonNavigator.setAdjustMode(true);
                            }
                            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                                @Override
                                public int getCount() {
                                    return mDataList == null ? 0 : mDataList.size();
                                }

                                @Override
                                public IPagerTitleView getTitleView(Context context, final int index) {
                                    SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                                    simplePagerTitleView.setText(mDataList.get(index));
                                    simplePagerTitleView.setTextSize(18);
                                    simplePagerTitleView.setNormalColor(Color.GRAY);
                                    simplePagerTitleView.setSelectedColor(Color.parseColor("#eb9e05"));
                                    simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Tapping a title moves the pager to the same index;
                                            // ViewPagerHelper.bind below keeps the title bar in
                                            // step when the user swipes.
                                            activity.car_loan_pager.setCurrentItem(index);
                                        }
                                    });
                                    return simplePagerTitleView;
                                }

                                @Override
                                public IPagerIndicator getIndicator(Context context) {
                                    // No indicator line is drawn, so the selected tab shows only
                                    // through its title color and the
                                    // ScaleTransitionPagerTitleView.
                                    return null;
                                }

                            });
                            activity.magicIndicator.setNavigator(commonNavigator);
                            ViewPagerHelper.bind(activity.magicIndicator, activity.car_loan_pager);
                        }
                        break;
                    case 2:
                        ToastUtils.showToast(MyApplication.context, "网络异常");
                        break;
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_loan_activity);
        // The request runs on another thread, and its result reaches the views only through the
        // handler on the main thread. onCreate finishes before that message is handled, so the
        // views below are already assigned.
        getTitleData();
        findViewById(R.id.iv_car_loan_back).setOnClickListener(this);
        car_loan_pager = (ViewPager) findViewById(R.id.car_loan_pager);
        magicIndicator = (MagicIndicator) findViewById(R.id.indicator);
        car_loan_pager.addOnPageChangeListener(this);
        // Keeps one page on each side of the current page alive.
        car_loan_pager.setOffscreenPageLimit(1);
    }

    static class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        private Integer[] ids;

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setParmarsIds(Integer[] ids) {
            this.ids = ids;
        }

        @Override
        public Fragment getItem(int position) {
            ItemCarLoanFragment fragment = new ItemCarLoanFragment();
            // setParmarsIds must be called before the pager asks for items. The ids come from the
            // same list as TITLE, so there is one id for every page.
            Integer integer = ids[position];
            Bundle args = new Bundle();
            args.putString("fragmentId", String.valueOf(integer));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TITLE; for example, with 5 titles, position 7 maps
            // to title 2.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_car_loan_back:
                finish();
                overridePendingTransition(0,0);
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        hideIputKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Wrapping the work in runOnUiThread lets this method be called from any thread. It acts only
     * when some view has focus, hiding the keyboard and also setting the window's soft input state
     * to hidden.
     */
    public void hideIputKeyboard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mInputKeyBoard = (InputMethodManager) MyApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    mInputKeyBoard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        });
    }

    /**
     * Posts typeId "14", pageSize "999" so that up to 999 entries come back in one page, and
     * deviceId "6" to selectDictTypeValueUser. No token is sent.
     */
    public void getTitleData() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                JSONObject json = new JSONObject();
                try {
                    json.accumulate("typeId", "14");
                    json.accumulate("pageSize", "999");
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(
                            MyApplication.FullAppUrl("selectDictTypeValueUser"), new StringCallback() {

                                @Override
                                public void onFailure(Request request, IOException e) {
                                    // A failed request becomes message 2, which shows a "网络异常"
                                    // toast.
                                    mHandler.sendEmptyMessage(2);
                                }

                                @Override
                                public void onResponse(String response) {
                                    if (response.startsWith("{")) {
                                        Gson gson = new Gson();
                                        carTitleData = gson.fromJson(response, CarTitleData.class);
                                        mHandler.sendEmptyMessage(1);
                                    } else {
                                        // A reply that is not JSON shows the toast directly from
                                        // the callback instead of going through the handler, and
                                        // no tabs are built.
                                        ToastUtils.showToast(CarLoanctivity.this, "网络异常");
                                    }
                                }
                            }, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


}
