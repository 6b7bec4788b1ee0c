/*
 * Shows a paged list of loan products with pull-down reload and pull-up load-more, and opens a
 * product's detail screen on tap. getPayrollLoanData posts a JSON request; its callback parses the
 * reply into hotData and signals the Handler with message 1 or 2. The Handler merges the rows into
 * hotLoanDataList, which is the same list the adapter shows, and ends the pull. PageIndex is the
 * page being asked for. The pull listeners raise or reset it before each request, and
 * endFailedPull lowers it after a failed pull-up.
 */
package com.example.zotaifinance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.HotLoanAdapter;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.HotData;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class HotLoanActivity extends  BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

    private PullToRefreshListView lv_hot_loan;
    private HotLoanAdapter adapter;
    /**
     * Page number of the latest request: 1 for a fresh load, raised by pull-up and lowered again
     * by endFailedPull when that page fails.
     */
    private int PageIndex=1;
    /**
     * The same list object is handed to HotLoanAdapter, so it is changed in place and never
     * replaced.
     */
    private List<HotData.DataBean.ListBean> hotLoanDataList;
    /**
     * The last parsed reply, written by the network callback and read by the handler on message 1.
     */
    private HotData hotData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_loan);
        initView();
    }

    public void initView(){
        PageIndex=1;
        // The request starts before the views and the list are assigned. Its reply reaches
        // handleMessage through the main-thread Handler, which cannot run until onCreate returns,
        // so lv_hot_loan and hotLoanDataList exist by then.
        getPayrollLoanData(PageIndex);//获取最新贷款数据
        lv_hot_loan = (PullToRefreshListView) findViewById(R.id.lv_hot_loan);
        findViewById(R.id.iv_loan_back).setOnClickListener(this);//返回
        hotLoanDataList = new ArrayList<>();
        adapter = new HotLoanAdapter(HotLoanActivity.this,hotLoanDataList);
        lv_hot_loan.setAdapter(adapter);
        //设置上拉刷新
        lv_hot_loan.setMode(PullToRefreshBase.Mode.BOTH);
        //定义刷新的标签
        lv_hot_loan.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        lv_hot_loan.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        lv_hot_loan.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
        // getLoadingLayoutProxy(false, true) addresses only the pull-up footer. The handler swaps
        // these same three labels when the requested page is past the last one.
        lv_hot_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
        lv_hot_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        lv_hot_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
        lv_hot_loan.setOnItemClickListener(this);
        // Shows the refreshing state for the load already started above; onRefreshComplete in the
        // handler ends it.
        lv_hot_loan.setRefreshing(true);
        //默认刷新一次 进入的时候

        lv_hot_loan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(HotLoanActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最近更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Empties the list as soon as the pull starts and tells the adapter. The handler
                // clears it again for page 1 before adding the new rows.
                hotLoanDataList.clear();
                adapter.notifyDataSetChanged();
                // Reset so that the handler replaces the list from page 1 instead of appending.
                PageIndex = 1;
                getPayrollLoanData(PageIndex);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(HotLoanActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最近更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Advanced before the response arrives. If the server's lastPage is lower, nothing
                // is appended; if the request fails, the handler lowers it again.
                PageIndex = PageIndex+1;
                getPayrollLoanData(PageIndex);
            }
        });
    }
    /**
     * Message 1 means hotData holds a parsed response. Message 2 means the request failed or the
     * reply was not JSON. A failed pull-up lowers the page number again.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    try {
                        if (hotData.getCode()==0){
                            List<HotData.DataBean.ListBean> listBeen = hotData.getData().getList();
                            int lastPage = hotData.getData().getLastPage();
                            // Example: a pull-up from page 2 makes PageIndex 3. If lastPage is 3,
                            // the rows are appended. If lastPage is 2, nothing is added and the
                            // footer labels switch to the last-page text.
                            if (lastPage>=PageIndex){
                                // Page 1 replaces the list, so a pull-down shows only the fresh
                                // rows.
                                if (PageIndex==1){
                                    hotLoanDataList.clear();
                                    hotLoanDataList.addAll(listBeen);
                                }else {
                                    hotLoanDataList.addAll(listBeen);
                                }
                                // Restores the normal footer labels in case an earlier reply
                                // switched them to the last-page text.
                                lv_hot_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
                                lv_hot_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
                                lv_hot_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
                                adapter.notifyDataSetChanged();
                            }else {
                                lv_hot_loan.getLoadingLayoutProxy(false, true).setPullLabel("");
                                lv_hot_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
                                lv_hot_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");
                            }
                            // Runs on both branches; without it the header or footer would stay in
                            // its refreshing state.
                            lv_hot_loan.onRefreshComplete();
                        }else {
                            endFailedPull();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        endFailedPull();
                    }
                    break;
                case 2:
                    ToastUtils.showToast(HotLoanActivity.this,"网络不给力");
                    endFailedPull();
                    break;
            }
        }
    };

    //获取最新贷款
    public void getPayrollLoanData(final int pageIndex){
        // The thread only builds the JSON body and hands it to the asynchronous post; the reply
        // comes back through the callback below.
        new Thread(){
            @Override
            public void run() {
                super.run();
                JSONObject json =new JSONObject();
                try {
                    json.accumulate("isTop","1");
                    // The page comes from the argument, not the field, so a later change to
                    // PageIndex does not alter a request already being built.
                    json.accumulate("pageNum",pageIndex);
                    json.accumulate("pageSize","8");
                    json.accumulate("deviceId","6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectProductUser"), new StringCallback(){
                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(2);
                        }
                        @Override
                        public void onResponse(String response) {
                            // Only a body starting with "{" is parsed as JSON. Anything else is
                            // handled as a failed request.
                            if (response.startsWith("{")){
                                Gson gson =new Gson();
                                // Assigned before the message is sent, so the handler reads this
                                // reply unless a later one has replaced it by then.
                                hotData = gson.fromJson(response, HotData.class);
                                handler.sendEmptyMessage(1);
                            }else {
                                ToastUtils.showToast(HotLoanActivity.this,"网络异常");
                                handler.sendEmptyMessage(2);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one because list positions count the pull-to-refresh header row, so the first
        // data row arrives as position 1.
        String productId = String.valueOf(hotLoanDataList.get(position - 1).getProductId());
        Intent intent =new Intent(HotLoanActivity.this, CreditLoanActivity.class);
        intent.putExtra("productId",productId);
        startActivity(intent);
        // Zero animation ids turn off the transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_loan_back:
                finish();
                overridePendingTransition(0, 0);
                break;
        }

    }

    /**
     * Ends the pull after a failed or refused request; a failed pull-up gives its page number back,
     * so the next pull asks for that page again.
     */
    private void endFailedPull() {
        // Example: a failed pull-up for page 3 sets PageIndex back to 2. Page 1 is never lowered,
        // so a failed first load or pull-down stays on 1.
        if (PageIndex > 1) {
            PageIndex = PageIndex - 1;
        }
        lv_hot_loan.onRefreshComplete();
    }
}
