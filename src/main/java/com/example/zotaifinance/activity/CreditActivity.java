/*
 * Builds a tabbed loan screen whose tabs come from the server. onCreate starts getTitleData, which
 * posts a JSON request on a background thread. Its callback stores the parsed CreditTitleData in a
 * field and signals the handler with message 1, or with message 2 when the request fails. The
 * handler runs on the main thread. It turns the returned list into the static TITLE array, an id
 * array and mDataList, then creates the pager adapter and the MagicIndicator navigator and binds
 * both to credit_pager. Until message 1 is handled, the pager has no adapter and TITLE is empty.
 * Selecting a page hides the soft keyboard.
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
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.fragment.ItemCreditLoanFragment;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.indicator.ScaleTransitionPagerTitleView;
import com.example.zotaifinance.javaBean.CreditTitleData;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;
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

//信用贷款主界面
public class CreditActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager credit_pager;
    /**
     * Static, so it is shared by every instance and keeps the last server titles after the
     * activity finishes. It starts empty and is replaced by the handler. The pager adapter reads
     * it for both its page count and its page titles.
     */
    private static String[] TITLE = new String[]{
    };

    /**
     * Written on the network callback thread before message 1 is sent, and read by the handler
     * when that message arrives.
     */
    private CreditTitleData creditTitleData;
    private MagicIndicator magicIndicator;
    /**
     * A list view over TITLE that backs the navigator. It stays null until the handler builds it,
     * and until then the navigator's getCount returns 0.
     */
    private List<String> mDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);

        // The request can start before the views below are looked up. Its reply reaches the
        // handler through the main thread's queue, so it is handled only after onCreate has
        // returned and credit_pager and magicIndicator are set.
        getTitleData();
        findViewById(R.id.iv_loan_back).setOnClickListener(this);
        credit_pager = (ViewPager) findViewById(R.id.credit_pager);
        magicIndicator = (MagicIndicator) findViewById(R.id.indicator);
        credit_pager.addOnPageChangeListener(this);
        // Keeps one fragment on each side of the current tab alive.
        credit_pager.setOffscreenPageLimit(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_loan_back:
                finish();
                // Passing 0 and 0 closes the screen without an exit animation.
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Closes any keyboard opened on the previous tab's page.
        hideIputKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void hideIputKeyboard() {
        // When called from onPageSelected this is already on the UI thread, so the runnable runs
        // at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mInputKeyBoard = (InputMethodManager) MyApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // With no focused view there is no window token to hide the keyboard from.
                if (getCurrentFocus() != null) {
                    mInputKeyBoard.hideSoftInputFromWindow(CreditActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Also sets the window's soft input state to hidden.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        });
    }

    /*------------------------------根据后台分类信息设置TITLE题目及界面--------------------------------------*/
    //获取贷款标题数据
    public void getTitleData() {
        // The post is issued from a new thread. Its reply is handled through the callback below,
        // not in this thread.
        new Thread() {
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("typeId", "16");
                    json.accumulate("pageSize", "999");
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectDictTypeValueUser"), new StringCallback() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    // Network failure: message 2 only shows a toast, and the pager
                                    // stays empty.
                                    handler.sendEmptyMessage(2);
                                }

                                @Override
                                public void onResponse(String response) {
                                    // Only a reply that begins with "{" is parsed. Any other reply
                                    // shows a toast here and never reaches the handler.
                                    if (response.startsWith("{")) {
                                        Gson gson = new Gson();
                                        // Parsed before the message is sent, so the handler reads
                                        // the finished object.
                                        creditTitleData = gson.fromJson(response, CreditTitleData.class);
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        ToastUtils.showToast(CreditActivity.this, "网络异常");
                                    }
                                }
                            }
                            , json);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 根据标题构建Fragment
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        /**
         * Parallel to TITLE: the same index gives a tab's title and the id passed to its fragment.
         */
        private Integer[] ids;

        public void setParmarsIds(Integer[] ids) {
            this.ids = ids;
        }

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ItemCreditLoanFragment();
            // Each new fragment gets its tab's id as the string argument "fragmentId".
            // FragmentPagerAdapter calls getItem only for positions whose fragment is not already
            // in the fragment manager.
            Integer integer = ids[position];
            Bundle args = new Bundle();
            args.putString("fragmentId", String.valueOf(integer));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Once the handler has set both arrays, TITLE's length equals getCount, so the modulo
            // returns the position unchanged (with 3 titles, position 2 gives TITLE[2]). While
            // TITLE is empty, getCount is 0 and this is not reached.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            // Both ids and TITLE are filled from the same loop in the handler, so ids has an entry
            // for every position counted here.
            return TITLE.length;
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // Only code 0 builds the tabs. Any other code does nothing, and the screen
                        // stays without tabs.
                        if (creditTitleData.getCode() == 0) {
                            List<String> titleList = new ArrayList<String>();
                            List<Integer> idList = new ArrayList<Integer>();
                            List<CreditTitleData.DataBean.ListBean> cardTitleList = creditTitleData.getData().getList();
                            for (int i = 0; i < cardTitleList.size(); i++) {
                                // Ids and names are added in one loop so that index i of each
                                // array refers to the same server entry.
                                idList.add(Integer.valueOf(cardTitleList.get(i).getTypeValueId()));
                                titleList.add(cardTitleList.get(i).getTypeValueName());
                            }
                            // Replacing the static array changes what both the pager adapter and
                            // the navigator show.
                            TITLE = titleList.toArray(new String[titleList.size()]);
                            Integer[] fragmentId = idList.toArray(new Integer[idList.size()]);
                            // Arrays.asList returns a fixed-size list backed by the TITLE array.
                            mDataList = Arrays.asList(TITLE);
                            //创建Fragment适配器
                            TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
                            adapter.setParmarsIds(fragmentId);
                            //绑定适配器
                            credit_pager.setAdapter(adapter);

                            magicIndicator.setBackgroundColor(Color.WHITE);
                            CommonNavigator commonNavigator = new CommonNavigator(CreditActivity.this);
                            //等宽标签
                            if (titleList.size() < 4) {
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
                                            // The final index captured here ties each title to its
                                            // page, so tapping title 2 moves the pager to page 2.
                                            credit_pager.setCurrentItem(index);
                                        }
                                    });
                                    return simplePagerTitleView;
                                }

                                @Override
                                public IPagerIndicator getIndicator(Context context) {
                                    // No indicator is drawn under the titles. The selected tab is
                                    // marked only by its title view's selected colour and scaling.
                                    return null;
                                }
                            });
                            magicIndicator.setNavigator(commonNavigator);
                            // Forwards the pager's scroll and selection events to the indicator so
                            // the highlighted title follows swipes.
                            ViewPagerHelper.bind(magicIndicator, credit_pager);
                        }
                    } catch (Exception e) {
                        // Any exception while building the tabs is only printed, and the pager
                        // then stays without an adapter.
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    // Reached only from onFailure; a non-JSON reply shows its toast from the
                    // callback instead.
                    ToastUtils.showToast(CreditActivity.this, "网络异常！");
                    break;
            }
        }
    };
}
