/*
 * Shows a paged list of loan products from the server, filtered by the "trim" and "limit" intent
 * extras. initView asks for page 1 and sets up a list that can be pulled both ways: pulling down
 * clears the list and goes back to page 1, while pulling up asks for the next page.
 * getPayrollLoanData posts a JSON request from a background thread. Its callback stores the parsed
 * reply in hotData and posts message 1 or 2 to the handler. The handler then updates
 * hotLoanDataList, the footer labels and the spinner on the main thread. PageIndex is shared by
 * the pull callbacks, the handler and endFailedPull, which rolls it back after a failure. Tapping
 * a row opens CreditLoanActivity for that product.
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
import com.example.zotaifinance.adapter.LoanAdapter;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.LoadingDialog;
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

/**
 * 热卖贷款页面
 */
public class LoanActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private PullToRefreshListView lv_loan;
    private LoanAdapter adapter;
    private HotData hotData;
    /**
     * Backs the adapter; it is changed only on the main thread, by clear on pull-down and by clear
     * or addAll in the handler, each followed by notifyDataSetChanged.
     */
    private List<HotData.DataBean.ListBean> hotLoanDataList;
    /**
     * One-based number of the page most recently requested; pull-up raises it, pull-down resets it
     * to 1 and endFailedPull lowers it.
     */
    private int PageIndex = 1;
    /**
     * Holds only the latest dialog: each showDialog call replaces it, and the network callbacks
     * close whichever dialog the field holds when the reply arrives.
     */
    private LoadingDialog dialog;
    /**
     * Extras read once in initView and sent unchanged on every request, trim as "limit" and limit
     * as "timeLimit".
     */
    private String trim;
    private String limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);
        initView();
    }

    public void initView() {
        trim = getIntent().getStringExtra("trim");
        limit = getIntent().getStringExtra("limit");
        PageIndex = 1;
        // The request starts before lv_loan and adapter are assigned. Its reply reaches them only
        // through a handler message, which runs after onCreate has returned, so both fields are
        // set by then.
        getPayrollLoanData(PageIndex);
        lv_loan = (PullToRefreshListView) findViewById(R.id.lv_loan);
        findViewById(R.id.iv_loan_back).setOnClickListener(this);
        hotLoanDataList =new ArrayList<HotData.DataBean.ListBean>();
        adapter = new LoanAdapter(this,hotLoanDataList);
        lv_loan.setAdapter(adapter);

        // BOTH turns on pull-down and pull-up; getLoadingLayoutProxy(true, false) addresses the
        // header labels and (false, true) the footer labels.
        lv_loan.setMode(PullToRefreshBase.Mode.BOTH);
        lv_loan.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        lv_loan.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        lv_loan.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
        lv_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
        lv_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        lv_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
        lv_loan.setOnItemClickListener(this);

        // This spinner stops only through onRefreshComplete in the handler.
        lv_loan.setRefreshing(true);
        // OnRefreshListener2 gives a separate callback for each pull direction, so each can treat
        // PageIndex differently.
        lv_loan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(LoanActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                showDialog();
                // The list is emptied before the reply arrives, and the adapter is told at once.
                hotLoanDataList.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                getPayrollLoanData(PageIndex);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(LoanActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                showDialog();
                // The page number goes up before the server confirms the page exists. For example,
                // with lastPage 3 and PageIndex 4, nothing is appended and the footer labels
                // switch to the last-page text. A failed request lowers it again in the handler.
                PageIndex = PageIndex + 1;
                getPayrollLoanData(PageIndex);
            }

        });
        showDialog();

    }
    /**
     * Makes a new dialog on each call rather than reusing the old one.
     */
    public void showDialog(){
        //加载条
        dialog = new LoadingDialog(LoanActivity.this,"正在加载...");
        dialog.show();
    }
    /**
     * 获取热卖贷款的接口
     */
    public void getPayrollLoanData(final int pageIndex) {

        // The body is built off the main thread. The callback does not touch the list view; it
        // only posts a message, so all list and adapter changes happen on the main thread.
        new Thread() {
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    // Sends the pageIndex captured when the call was made, not a later value of
                    // the PageIndex field.
                    json.accumulate("pageNum", pageIndex);
                    json.accumulate("pageSize", "8");
                    json.accumulate("deviceId", "6");
                    json.accumulate("limit", trim);
                    json.accumulate("timeLimit", limit);

                    OkHttpClientManager.getInstance()
                            .postAsynJsonAndHeader(MyApplication.FullAppUrl("selectProductUser")
                                    ,new StringCallback() {
                                        @Override
                                        public void onFailure(Request request, IOException e) {
                                            dialog.close();
                                            handler.sendEmptyMessage(2);
                                        }

                                        @Override
                                        public void onResponse(String response) {

                                            // Only bodies starting with "{" are parsed. Any other
                                            // body shows a toast and is handled as a failed request.
                                            if(response.startsWith("{")) {
                                                dialog.close();
                                                Gson gson = new Gson();
                                                // hotData is a shared field that each reply
                                                // overwrites; the handler reads it when message 1
                                                // arrives.
                                                hotData = gson.fromJson(response, HotData.class);

                                                handler.sendEmptyMessage(1);
                                            }else {
                                                dialog.close();
                                                ToastUtils.showToast(LoanActivity.this,"网络异常");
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

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there.
     * Message 1 means a parsed reply is in hotData; message 2 means the request failed.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    try {
                        // A non-zero code, or any exception such as missing data, leaves the list
                        // unchanged, stops the refresh spinner and lowers a raised page number.
                        if(hotData.getCode()==0){
                            List<HotData.DataBean.ListBean> listBeen = hotData.getData().getList();

                            //拿到最后一页的页码
                            int lastPage = hotData.getData().getLastPage();

                            // A page within range is used and one past the end is ignored. For
                            // example, with lastPage 3, PageIndex 1 replaces the list, PageIndex 2
                            // appends to it, and PageIndex 4 leaves the list alone and only
                            // changes the footer.
                            if(lastPage >= PageIndex) {
                                if(PageIndex==1){
                                    // Clearing here as well means a page-1 reply always replaces
                                    // the rows, whether it came from the first load or from a
                                    // pull-down.
                                    hotLoanDataList.clear();
                                    hotLoanDataList.addAll(listBeen);
                                }else {
                                    hotLoanDataList.addAll(listBeen);
                                }

                                // The normal footer labels are restored because an earlier reply
                                // may have switched them to the last-page text.
                                lv_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
                                lv_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
                                lv_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
                                adapter.notifyDataSetChanged();

                            }else{
                                lv_loan.getLoadingLayoutProxy(false, true).setPullLabel("");
                                lv_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
                                lv_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");

                            }
                            // Stops the spinner on both branches above.
                            lv_loan.onRefreshComplete();

                        }else {
                            endFailedPull();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        endFailedPull();
                    }
                    break;
                case 2:
                    ToastUtils.showToast(LoanActivity.this,"网络不给力");
                    endFailedPull();
                    break;
            }


        }
    };

    //条目的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is one higher than the matching index in hotLoanDataList because the list adds
        // a header row in front of the data rows, so the first item arrives as position 1. The
        // product id is sent on as a string extra.
        String productId = String.valueOf(hotLoanDataList.get(position-1).getProductId());
        Intent intent = new Intent(LoanActivity.this,CreditLoanActivity.class);
        intent.putExtra("productId",productId);
        startActivity(intent);
        // Zero resources turn off the activity transition animation.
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
        // PageIndex never drops below 1. For example, a failed pull-up from page 2 to page 3
        // returns it to 2, and a failed page-1 load leaves it at 1.
        if (PageIndex > 1) {
            PageIndex = PageIndex - 1;
        }
        lv_loan.onRefreshComplete();
    }
}
