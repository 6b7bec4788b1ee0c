/*
 * Builds a tabbed page screen whose tabs come from the server. One request fetches the title list,
 * then a ViewPager of ItemFragments and a MagicIndicator tab strip are built from it. initView
 * starts getTitleData and finds the views. The background request stores the parsed
 * FinancialInformationTitleData and posts to mHandler, which turns it into matching title and id
 * arrays. The static TITLE array is shared with the static TabPageIndicatorAdapter, which reads it
 * for the page count and titles, while the ids array gives each page its fragmentId argument.
 */
package com.example.zotaifinance.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.LoadingDialog;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.indicator.ScaleTransitionPagerTitleView;
import com.example.zotaifinance.javaBean.FinancialInformationTitleData;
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

public class StrategyFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private View mView;
    private LoadingDialog dialog;
    /**
     * These views and data are static, so every instance of this fragment shares them. The latest
     * instance to run initView or the handler sets them.
     */
    private static MagicIndicator magicIndicator;
    private static ViewPager pager;
    private static List<String> mDataList;
    private static FinancialInformationTitleData informationTitleData;
    /**
     * Starts empty, so the adapter reports zero pages until the handler fills it.
     */
    private static String[] TITLE = new String[]{};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating and initView happen once per fragment instance, so the titles are requested
        // only once.
        if(mView == null){
            mView = inflater.inflate(R.layout.fragment_strategy,container,false);
            initView();

        }
        return mView;
    }



    public void initView() {

        showDialog();
        getTitleData();

        // The views are found after the request starts. The result reaches them only through
        // mHandler, after initView has returned.
        pager = (ViewPager) mView.findViewById(R.id.pager);
        magicIndicator = (MagicIndicator) mView.findViewById(R.id.indicator);
        pager.addOnPageChangeListener(this);
        // Keeps one page on each side of the current page alive.
        pager.setOffscreenPageLimit(1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Asks for the tab entries with a fixed typeId and a pageSize of "999". No further pages are
     * requested, so only what this one reply holds becomes tabs.
     */
    public void getTitleData() {

        new Thread(){
            @Override
            public void run() {
                super.run();

                JSONObject json = new JSONObject();
                try {
                    json.accumulate("typeId", "11");
                    json.accumulate("pageSize", "999");
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectDictTypeValueUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // Failure closes the dialog and posts message 2, whose toast runs in
                            // the handler.
                            dialog.close();
                            mHandler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            if (response.startsWith("{")) {

                                dialog.close();
                                Gson gson = new Gson();
                                informationTitleData = gson.fromJson(response, FinancialInformationTitleData.class);
                                mHandler.sendEmptyMessage(1);
                            }else{

                                // A body that doesn't start with "{" closes the dialog and shows
                                // the toast straight from the callback, with no handler message,
                                // so no tabs are built.
                                dialog.close();
                                ToastUtils.showToast(getActivity(),"网络异常");
                            }
                        }
                    }, json);
                } catch (JSONException e) {
                    // Only JSONException is caught here. In that case no message is posted and the
                    // dialog stays open.
                    e.printStackTrace();
                }
            }
        }.start();
    }
    Handler  mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // A reply that arrives after the user has left the screen finds no activity and
                    // is dropped.
                    if(informationTitleData.getCode()==0 && isAdded()){

                        List<String> titleList = new ArrayList<String>() ;
                        List<Integer> idList = new ArrayList<Integer>() ;
                        List<FinancialInformationTitleData.DataBean.ListBean> inforTitleList = informationTitleData.getData().getList();
                        // ids and titles are filled in the same loop, so page i shows TITLE[i] and
                        // gets ids[i] as its fragmentId.
                        for(int i=0; i<inforTitleList.size();i++){
                            idList.add(Integer.valueOf(inforTitleList.get(i).getTypeValueNo()));
                            titleList.add(inforTitleList.get(i).getTypeValueName());
                        }

                        // TITLE must be set before pager.setAdapter, because the adapter's
                        // getCount reads it.
                        TITLE = titleList.toArray(new String[titleList.size()]);
                        Integer[] ids = idList.toArray(new Integer[idList.size()]);

                        mDataList = Arrays.asList(TITLE);
                        // The pages are added through the activity's fragment manager, not this
                        // fragment's child manager.
                        TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter( getActivity().getSupportFragmentManager());
                        adapter.setParmarsIds(ids);
                        pager.setAdapter(adapter);
                        magicIndicator.setBackgroundColor(Color.WHITE);
                        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
                        // With fewer than 4 titles, adjust mode makes the tabs share the strip's
                        // width. With 4 or more, the strip scrolls.
                        if(titleList.size()<4){
                            commonNavigator.setAdjustMode(true);
                        }

                        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                            @Override
                            public IPagerTitleView getTitleView(Context context, final int index) {
                                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                                // index runs from 0 to getCount()-1, and mDataList is a fixed-size
                                // list view over TITLE.
                                simplePagerTitleView.setText(mDataList.get(index));
                                simplePagerTitleView.setTextSize(18);
                                simplePagerTitleView.setNormalColor(Color.GRAY);
                                simplePagerTitleView.setSelectedColor(Color.parseColor("#eb9e05"));
                                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A tab click moves the pager to the matching page.
                                        // ViewPagerHelper.bind below carries page scrolls back to
                                        // the strip.
                                        pager.setCurrentItem(index);
                                    }
                                });
                                return simplePagerTitleView;
                            }

                            @Override
                            public int getCount() {
                                return mDataList == null ? 0 : mDataList.size();
                            }

                            @Override
                            public IPagerIndicator getIndicator(Context context) {
                                // Returning null draws no indicator under the tabs. The selected
                                // tab shows only through the title view's selected colour.
                                return null;
                            }
                        });
                        magicIndicator.setNavigator(commonNavigator);
                        ViewPagerHelper.bind(magicIndicator, pager);

                    }
                    break;
                case 2:
                    ToastUtils.showToast(MyApplication.context,"网络异常！");
                    break;
            }
        }
    };



    /**
     * Static, so it holds no reference to the fragment. It reads the static TITLE for its count
     * and titles. setParmarsIds must be given an array at least TITLE.length long before any page
     * is created.
     */
    static class TabPageIndicatorAdapter extends FragmentPagerAdapter { // 继承FragmentPagerAdapter

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        private Integer[] ids;
        public void setParmarsIds(Integer[] ids) {
            this.ids = ids;

        }


        @Override
        public Fragment getItem(int position) {
            ItemFragment fragment = new ItemFragment();
            // position indexes ids directly. For example, position 2 gets ids[2] as its fragmentId
            // string.
            Integer integer = ids[position];
            // 创建一个Bundle对象，并将要传递的数据传入
            Bundle bundle = new Bundle();
            bundle.putString("fragmentId",String.valueOf(integer));
            // 将Bundle对象设置给Fragment对象
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TITLE. With 3 titles, position 4 reads TITLE[1].
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;  // 设置有多少个展示页卡
        }
    }

    /**
     * Each call puts a new dialog in the field. The request callback closes the one the field
     * holds when it runs.
     */
    public void showDialog() {
        dialog = new LoadingDialog(getActivity(),"正在加载...");
        dialog.show();
    }


}
