/*
 * Shows the user's loan orders in a paged pull-to-refresh list, fetched from the
 * user/selectOrderUser endpoint six records at a time. initView wires up the list, adapter and
 * pull listener, and starts the first load when a token is stored. Each pull opens a loading
 * dialog and calls getMyLoanData, which posts the request from a new thread. The callback stores
 * the parsed reply in myLoanData and messages the handler, which merges the page into myLoanList,
 * updates the footer labels and switches between the list and an empty-state image. PageIndex is
 * shared by the pull listener, the handler and endFailedPull.
 */
package com.example.zotaifinance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.MyLoanAdapter;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.LoadingDialog;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.MyLoanData;
import com.example.zotaifinance.utils.SharePrefUtil;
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

public class MyLoanActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView lv_my_loan;
    private ImageView iv_my_loan;
    /**
     * Backing list shared by reference with MyLoanAdapter, so the handler and pull-down change it
     * in place and then call notifyDataSetChanged instead of passing a new list.
     */
    private List<MyLoanData.DataBean.ListBean> myLoanList;
    /**
     * myLoanData holds the latest parsed reply; the network callback writes it just before sending
     * message 1, and the handler reads it.
     */
    private MyLoanData myLoanData, myLoanDataJSON;
    private MyLoanAdapter myLoanAdapter;
    /**
     * One-based number of the page last requested; page 1 replaces the list, higher pages append
     * to it.
     */
    private int PageIndex = 1;
    private String token;
    /**
     * The dialog most recently opened by showDialog; the network callbacks close whichever dialog
     * this field holds when they run.
     */
    private LoadingDialog dialog;

    /**
     * This Handler has no Looper argument, so it runs on the thread that builds the activity.
     * what == 1 carries a parsed reply, and 2 a failed request or a body that is not JSON.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        if (myLoanData.getCode() == 0) {
                            List<MyLoanData.DataBean.ListBean> listBeen = myLoanData.getData().getList();
                            int lastPage = myLoanData.getData().getLastPage();
                            // A page is merged only while it lies within lastPage. Example: with
                            // lastPage 3, pull-ups ask for pages 2 and 3 and append up to six rows
                            // each; the next pull asks for page 4, and since 3 < 4 the list is
                            // left as it is and the footer says it is the last page.
                            if (lastPage >= PageIndex) {
                                if (PageIndex == 1) {
                                    myLoanList.clear();
                                    myLoanList.addAll(listBeen);
                                } else {
                                    myLoanList.addAll(listBeen);
                                }
                                // The footer labels are reset here because the else branch may
                                // have changed them on an earlier reply.
                                lv_my_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");// 上拉刷新
                                lv_my_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 正在刷新
                                lv_my_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");// 释放刷新
                                myLoanAdapter.notifyDataSetChanged();
                            } else {
                                lv_my_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("");// 正在刷新
                                lv_my_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");// 释放刷新
                            }

                            // Runs after either branch, so an empty first page, or a list cleared
                            // by pull-down with nothing returned, swaps the list for the beijing
                            // drawable.
                            if (myLoanList.size()==0){
                                lv_my_loan.setVisibility(View.GONE);
                                iv_my_loan.setVisibility(View.VISIBLE);
                                iv_my_loan.setImageDrawable(MyApplication.context.getResources().getDrawable(R.drawable.beijing));
                            }else {
                                iv_my_loan.setVisibility(View.GONE);
                                lv_my_loan.setVisibility(View.VISIBLE);
                            }
                            // This ends the pull indicator.
                            lv_my_loan.onRefreshComplete();
                        } else {
                            // A nonzero code means the server refused the request; its message is
                            // toasted and the pull is ended with the page number given back.
                            ToastUtils.showToast(MyLoanActivity.this, String.valueOf(myLoanData.getMessage()));
                            endFailedPull();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    ToastUtils.showToast(MyLoanActivity.this, "网络异常");
                    endFailedPull();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_loan);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        showDialog();
        SharePrefUtil.put(this,"icon","1");
        findViewById(R.id.iv_my_loan_back).setOnClickListener(this);
        iv_my_loan = (ImageView) findViewById(R.id.iv_my_loan);
        lv_my_loan = (PullToRefreshListView) findViewById(R.id.lv_my_loan);
        // Mode.BOTH enables pull-down (reload page 1) and pull-up (next page); the header labels
        // come from proxy (true, false) and the footer labels from (false, true).
        lv_my_loan.setMode(PullToRefreshBase.Mode.BOTH);
        lv_my_loan.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");// 下拉刷新
        lv_my_loan.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");// 正在刷新
        lv_my_loan.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");// 释放刷新
        lv_my_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");// 上拉刷新
        lv_my_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 正在刷新
        lv_my_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");// 释放刷新
        myLoanList = new ArrayList<>();
        myLoanAdapter = new MyLoanAdapter(this, myLoanList);
        lv_my_loan.setAdapter(myLoanAdapter);
        lv_my_loan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Formatted once, when the listener is created
            String label = DateUtils.formatDateTime(getApplicationContext(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                showDialog();
                // The list is cleared and redrawn before the request, so the empty-state check in
                // the handler sees only the new first page.
                myLoanList.clear();
                myLoanAdapter.notifyDataSetChanged();
                PageIndex = 1;
                getMyLoanData(PageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                showDialog();
                // This is incremented before the request, and the handler compares lastPage
                // against the new value. A failed request lowers it again.
                PageIndex += 1;
                getMyLoanData(PageIndex);
            }
        });

        // The first load runs only when a token is stored; without one the dialog is closed.
        token = SharePrefUtil.get(this, "token", "").toString();
        if (!token.equals("")) {
            getMyLoanData(1);
        } else {
            dialog.close();
        }

    }

    /**
     * Each call builds a new dialog and overwrites the field, so a pull started while another
     * request is open replaces the reference that request will close.
     */
    public void showDialog() {
        dialog = new LoadingDialog(this, "正在加载...");
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_my_loan_back:
                // overridePendingTransition(0, 0) after finish() closes the screen without an exit
                // animation.
                finish();
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    public void getMyLoanData(final int pageIndex) {
        // The request body is built on a new thread; the reply comes back through the
        // StringCallback and reaches the handler's thread only as a message.
        new Thread() {
            @Override
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    // pageNum is sent as a string, for example "2" for the second page; pageSize
                    // is fixed at "6" and deviceId at "6".
                    json.accumulate("pageNum", pageIndex + "");
                    json.accumulate("pageSize", "6");
                    json.accumulate("token", token);
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/selectOrderUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // The dialog is closed before the failure is posted, so message 2 only
                            // has to show a toast and end the pull.
                            dialog.close();
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            // Only a body starting with "{" is parsed as JSON. Any other body
                            // closes the dialog and is handled as a failure (message 2).
                            if (response.startsWith("{")) {
                                dialog.close();
                                Gson gson = new Gson();
                                // The parsed reply is stored in the shared field before message 1
                                // is sent, so the handler reads this reply from myLoanData.
                                myLoanData = gson.fromJson(response, MyLoanData.class);
                                handler.sendEmptyMessage(1);
                            }else {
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
     * Ends the pull after a failed or refused request; a failed pull-up gives its page number back,
     * so the next pull asks for that page again.
     */
    private void endFailedPull() {
        // Page 1 is never lowered, so a failed pull-down still asks for page 1 next time. Example:
        // a failed pull-up from 2 to 3 sets PageIndex back to 2.
        if (PageIndex > 1) {
            PageIndex = PageIndex - 1;
        }
        lv_my_loan.onRefreshComplete();
    }
}
