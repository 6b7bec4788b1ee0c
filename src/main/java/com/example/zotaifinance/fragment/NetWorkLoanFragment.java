/*
 * Shows a grid of four loan categories above a paged list of hot loan products, both inside a
 * pull-to-refresh scroll view. initView builds the grid and list adapters and requests page 1.
 * Pulling down clears the list and asks for page 1 again, and pulling up asks for the next page.
 * getPayrollLoanData posts the request from a background thread and sends the handler message 1 or
 * 2. The handler then fills hotLoanDataList, which the adapter reads, or on failure moves
 * PageIndex back.
 */
package com.example.zotaifinance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.activity.CarLoanctivity;
import com.example.zotaifinance.activity.CreditActivity;
import com.example.zotaifinance.activity.CreditLoanActivity;
import com.example.zotaifinance.activity.HouseLoanActivity;
import com.example.zotaifinance.adapter.CommonAdapter;
import com.example.zotaifinance.adapter.HotLoanAdapter;
import com.example.zotaifinance.adapter.ViewHolder;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.LoadingDialog;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.costomView.MyGridView;
import com.example.zotaifinance.costomView.MyListView;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.GridViewData;
import com.example.zotaifinance.javaBean.HotData;
import com.example.zotaifinance.utils.JumpUtil;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络贷款
 */

public class NetWorkLoanFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View mView;
    List<GridViewData> loanList;
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Latest parsed response, written by the network callback just before it sends message 1 and
     * read by the handler's case 1; each response overwrites the previous one.
     */
    private HotData hotData;
    List<HotData.DataBean.ListBean> hotList;
    /**
     * Backing list shared with HotLoanAdapter (set in setHot) and with the row click listener,
     * which indexes it by position; page 1 replaces its contents, later pages append to it.
     */
    private List<HotData.DataBean.ListBean> hotLoanDataList;
    private HotLoanAdapter adapter;
    private MyListView lv_network_loan;
    /**
     * 1-based page number of the most recent request; incremented on pull-up before the request
     * and decremented again in case 2, so a failed load does not skip a page.
     */
    private int PageIndex = 1;
    private LoadingDialog dialog;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread constructing the
     * fragment; network callbacks post here so list and refresh-view changes run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 1 means hotData holds a parsed response; what 2 means a network failure or a
            // body that did not start with "{".
            switch (msg.what){
                case 1:
                    try {
                        if (hotData.getCode() == 0) {
                            List<HotData.DataBean.ListBean> listBeen = hotData.getData().getList();
                            //获取总页数
                            int lastPage = hotData.getData().getLastPage();
                            // A page is used only while PageIndex has not passed the server's last
                            // page; e.g. lastPage 3 and a fourth pull-up (PageIndex 4) leaves the
                            // list unchanged and shows the last-page labels instead.
                            if (lastPage >= PageIndex) {
                                // Page 1 clears first, so a refresh replaces the rows instead of
                                // appending duplicates.
                                if (PageIndex == 1){
                                    hotLoanDataList.clear();
                                    //获取下拉加载更多的数据
                                    hotLoanDataList.addAll(listBeen);
                                }else {
                                    //获取下拉加载更多的数据
                                    hotLoanDataList.addAll(listBeen);
                                }
                                //刷新显示页面
                                pullToRefreshScrollView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
                                pullToRefreshScrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
                                pullToRefreshScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
                                adapter.notifyDataSetChanged();

                            } else {
                                // Past the last page the footer's pull and refreshing labels are
                                // blanked; the branch above restores all three labels once a page
                                // loads.
                                pullToRefreshScrollView.getLoadingLayoutProxy(false, true).setPullLabel("");
                                pullToRefreshScrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
                                pullToRefreshScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");
                            }
                            //刷新完成
                            pullToRefreshScrollView.onRefreshComplete();
                        } else {
                            // A non-zero code keeps the current rows but still ends the refresh,
                            // so the control does not stay in its refreshing state.
                            pullToRefreshScrollView.onRefreshComplete();
                        }
                    } catch (Exception e) {
                        // Any exception while reading the response, such as missing data, also
                        // ends the refresh.
                        e.printStackTrace();
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                    break;
                case 2:
                    ToastUtils.showToast(getActivity(), "网络不给力");
                    //上拉加载失败时退回页码
                    if (PageIndex > 1) {
                        // E.g. a pull-up from page 2 to 3 fails, PageIndex returns to 2, and the
                        // next pull-up requests 3 again; page 1 is never lowered.
                        PageIndex = PageIndex - 1;
                    }
                    pullToRefreshScrollView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated view returns the same tree and initView,
        // with its page-1 request, runs once per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_network, container, false);
            initView();
        }
        return mView;
    }

    public void initView() {
        hotList = new ArrayList<>();
        hotLoanDataList = new ArrayList<>();
        PageIndex = 1;
        // Starts the first page load before the views below are looked up; the response arrives
        // later through the handler.
        getPayrollLoanData(PageIndex);

        MyGridView myGridView = (MyGridView) mView.findViewById(R.id.mGridView);
        lv_network_loan = (MyListView) mView.findViewById(R.id.lv_network_loan);
        loanList = new ArrayList<>();
        loanList.add(new GridViewData("信用贷款", R.mipmap.newhome_10));
        loanList.add(new GridViewData("房产贷款", R.mipmap.newhome_12));
        loanList.add(new GridViewData("汽车贷款", R.mipmap.newhome_14));
        loanList.add(new GridViewData("其他", R.mipmap.newhome_16));
        // The four fixed entries are in the order that onItemClick's switch positions expect.
        myGridView.setAdapter(new CommonAdapter<GridViewData>(MyApplication.context, loanList, R.layout.item_first_gv) {
            @Override
            public void convert(ViewHolder holder, GridViewData gridViewData) {
                holder.setText(R.id.tv_hot_name, gridViewData.getText());
                holder.setImageResource(R.id.iv_loan, gridViewData.getImageId());
            }
        });
        //gridview点击事件
        myGridView.setOnItemClickListener(this);
        setHot();
        //下拉刷新控件
        pullToRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.pullToRefreshScrollView);
        // BOTH enables pull-down to refresh and pull-up to load more, which map to the two
        // callbacks below.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                showDialog();
                // Rows are cleared and the adapter notified before the request, so stale rows
                // disappear at once.
                hotLoanDataList.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                getPayrollLoanData(PageIndex);
            }
            //上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                showDialog();
                PageIndex = PageIndex + 1;
                getPayrollLoanData(PageIndex);
            }
        });
        showDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Positions follow loanList order: 0 credit, 1 house, 2 car, 3 shows a toast only.
        switch (position) {
            case 0:
                JumpUtil.jumpTo(MyApplication.context, CreditActivity.class);
                //去掉界面跳转动画
                getActivity().overridePendingTransition(0,0);
                break;
            case 1:
                //房产贷款
                JumpUtil.jumpTo(MyApplication.context, HouseLoanActivity.class);
                //去掉界面跳转动画
                getActivity().overridePendingTransition(0,0);
                break;
            case 2:
                //汽车贷款
                JumpUtil.jumpTo(MyApplication.context, CarLoanctivity.class);
                //去掉界面跳转动画
                getActivity().overridePendingTransition(0,0);
                break;
            case 3:
                ToastUtils.showToast(getActivity(),"正在开发");
                break;
        }
    }

    public void setHot() {
        // The adapter holds the same list the handler mutates, so new pages appear after
        // notifyDataSetChanged.
        adapter = new HotLoanAdapter(getActivity(), hotLoanDataList);
        lv_network_loan.setAdapter(adapter);
        //listview点击事件
        lv_network_loan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The product id is passed as a string extra and the level as an int extra under
                // "pLevel".
                String productId = String.valueOf(hotLoanDataList.get(position).getProductId());
                int level = hotLoanDataList.get(position).getLevel();
                Intent intent = new Intent(getActivity(), CreditLoanActivity.class);
                intent.putExtra("productId",productId);
                intent.putExtra("pLevel",level);
                startActivity(intent);
                //屏蔽跳转动画
                getActivity().overridePendingTransition(0,0);
            }
        });
    }
    /**
     * Builds the request body on a new thread with a fixed page size of 8. The callbacks close the
     * dialog and hand results to the handler instead of touching views. A JSONException can only
     * come from accumulate, so it is printed and nothing is sent.
     */
    public void getPayrollLoanData(final int pageIndex){
        new Thread(){
            @Override
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("pageNum", pageIndex);
                    json.accumulate("pageSize", "8");
                    json.accumulate("deviceId", "6");
                    json.accumulate("isLargeAmount", "1");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectProductUser"), new StringCallback() {

                        @Override
                        public void onFailure(Request request, IOException e) {
                      dialog.close();
                            handler.sendEmptyMessage(2);

                        }

                        @Override
                        public void onResponse(String response) {
                            // A body not starting with "{" counts as a failure, like a network
                            // error, so the page number is rolled back.
                            if (response.startsWith("{")) {
                                dialog.close();
                                Gson gson = new Gson();
                                // Assigned before the message is sent, so the handler reads this
                                // response.
                                hotData = gson.fromJson(response, HotData.class);
                                handler.sendEmptyMessage(1);
                            }
                            else{
                                dialog.close();
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }.start();

    }
    /**
     * A new dialog replaces the field each time; the network callbacks close whichever dialog is
     * current.
     */
    public void showDialog(){
        dialog = new LoadingDialog(getActivity(),"正在加载...");
        dialog.show();
    }
}
