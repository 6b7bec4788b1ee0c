/*
 * Builds a tabbed pager of loan categories whose tabs come from one network request. getTitleData
 * posts a JSON body; its callback parses the reply into houseTitleData and signals the Handler. On
 * message 1 the Handler fills the static TITLE array and a parallel id array. It then creates the
 * pager adapter, which makes one ItemHouseLoanFragment per id, and a MagicIndicator title bar
 * bound to the pager. Until that reply arrives, TITLE is empty and the pager has no pages.
 * Switching pages hides the soft keyboard.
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
import com.example.zotaifinance.fragment.ItemHouseLoanFragment;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.indicator.ScaleTransitionPagerTitleView;
import com.example.zotaifinance.javaBean.HouseTitleData;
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

public class HouseLoanActivity extends BaseActivity implements View.OnClickListener ,ViewPager.OnPageChangeListener{

    private ViewPager car_loan_pager;
    private List<String> mDataList;
    private MagicIndicator magicIndicator;
    /**
     * Static, so every instance of this activity shares it. The handler writes it; getCount and
     * getPageTitle read it.
     */
    private static String[] TITLE = new String[]{};
    /**
     * Parsed reply, written by the network callback and read by the handler on message 1.
     */
    private HouseTitleData houseTitleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_loan_activity);
        // The request starts before the views are looked up. Its reply is handled on the main
        // thread after onCreate returns, so car_loan_pager and magicIndicator are set by then.
        getTitleData();//获取标题数据
        findViewById(R.id.iv_house_loan_back).setOnClickListener(this);//返回
        car_loan_pager = (ViewPager) findViewById(R.id.car_loan_pager);
        magicIndicator = (MagicIndicator) findViewById(R.id.indicator);
        car_loan_pager.addOnPageChangeListener(this);
        // Keeps one page on each side of the visible page alive.
        car_loan_pager.setOffscreenPageLimit(1);//设置预加载的页数
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_house_loan_back:
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Message 1 means houseTitleData holds a parsed reply, and message 2 means the request failed.
     * A reply with a non-zero code is ignored and the pager stays empty.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    try {
                        if (houseTitleData.getCode()==0){
                            List<Integer>  list_ids = new ArrayList<>();
                            List<String> list_title =new ArrayList<>();
                            List<HouseTitleData.DataBean.ListBean>  houseTitleList = houseTitleData.getData().getList();
                            // Fills two parallel lists: index i of ids and of TITLE describe the
                            // same entry, which getItem and getPageTitle rely on.
                            for (int i=0;i<houseTitleList.size();i++){
                                list_ids.add(Integer.valueOf(houseTitleList.get(i).getTypeValueId()));
                                list_title.add(houseTitleList.get(i).getTypeValueName());
                            }
                            // TITLE is replaced before the adapter is created, because getCount
                            // reads its length.
                            TITLE=list_title.toArray(new String[list_title.size()]);
                            final Integer[] ids = list_ids.toArray(new Integer[list_ids.size()]);


                            // Arrays.asList wraps TITLE, so the navigator titles and the pager
                            // pages come from the same array.
                            mDataList = Arrays.asList(TITLE);
                            TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
                            // Ids are set before setAdapter because the pager may call getItem as
                            // soon as it has an adapter.
                            adapter.setParmarsIds(ids);
                            car_loan_pager.setAdapter(adapter);
                            magicIndicator.setBackgroundColor(Color.WHITE);
                            CommonNavigator commonNavigator =new CommonNavigator(HouseLoanActivity.this);
                            // Adjust mode spreads fewer than four titles over the full width; with
                            // four or more, each title keeps its own width and the bar scrolls.
                            if (list_title.size()<4){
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
                                            // Clicking a title moves the pager;
                                            // ViewPagerHelper.bind below keeps the titles in step
                                            // with swipes.
                                            car_loan_pager.setCurrentItem(index);
                                        }
                                    });
                                    return simplePagerTitleView;
                                }

                                @Override
                                public IPagerIndicator getIndicator(Context context) {
                                    // No indicator is drawn under the titles; the selected tab is
                                    // marked by its title view's selected color.
                                    return null;
                                }
                            });
                            magicIndicator.setNavigator(commonNavigator);
                            // Forwards the pager's scroll and selection events to the indicator.
                            ViewPagerHelper.bind(magicIndicator, car_loan_pager);
                        }
                    } catch (Exception e) {
                        // Also reached for a reply without data or list; the error is only logged
                        // and no tabs are built.
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    ToastUtils.showToast(HouseLoanActivity.this,"网络异常！");
                    break;
            }
        }
    };


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Closes a keyboard left open by a field on the page that was showing.
        hideIputKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void hideIputKeyboard(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mInputKeyBoard = (InputMethodManager)MyApplication.context.getSystemService(INPUT_METHOD_SERVICE);
                // Without a focused view there is no window token to pass, so nothing is hidden.
                if(HouseLoanActivity.this.getCurrentFocus()!=null) {
                    mInputKeyBoard.hideSoftInputFromWindow(HouseLoanActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        });
    }

    /**
     * Makes one fragment per title. setParmarsIds must be called before the pager asks for items,
     * because getItem indexes ids.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        private Integer[] ids;

        public void setParmarsIds(Integer[] ids){
            this.ids=ids;
        }
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for pages it has not created yet; each new
            // fragment receives its id as a string under "fragmentId".
            ItemHouseLoanFragment fragment = new ItemHouseLoanFragment();
            Integer integer = ids[position];
            Bundle bundle =new Bundle();
            bundle.putString("fragmentId",String.valueOf(integer));
            fragment.setArguments(bundle);
            return fragment;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Positions stay below TITLE.length, so the modulo leaves them unchanged.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            // Reads the static array, so the count is 0 until the handler replaces TITLE.
            return TITLE.length;
        }
    }

    //获取房贷标题
    public void getTitleData(){
        new Thread() {
            @Override
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    // All body values are sent as strings.
                    json.accumulate("typeId","15");
                    json.accumulate("pageSize", "999");
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectDictTypeValueUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(2);
                        }
                        @Override
                        public void onResponse(String response) {
                            // A reply that does not start with "{" only shows a toast and sends no
                            // message, so no tabs are built.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                houseTitleData = gson.fromJson(response, HouseTitleData.class);
                                handler.sendEmptyMessage(1);
                            }else {
                                ToastUtils.showToast(HouseLoanActivity.this,"网络异常");
                            }
                        }
                    },json);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
