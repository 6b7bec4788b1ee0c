/*
 * Shows a pull-to-refresh list of records loaded six per page for the token kept in preferences.
 * Pull-down clears the rows and reloads page 1, and pull-up advances PageIndex to ask for the next
 * page. getPresentListData posts each request on a background thread. handler, on the main thread,
 * replaces or appends rows while the page is within lastPage; when a request fails or is refused,
 * endFailedPull lowers PageIndex again so that the same page is retried.
 */
package com.example.zotaifinance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.PresentListAdapter;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.PresentListData;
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

public class PresentListActivity extends BaseActivity implements View.OnClickListener {
    private PresentListData presentListData;
    /**
     * Owned by this activity and handed to the adapter, so rows change by editing this list and
     * then calling notifyDataSetChanged.
     */
    private List<PresentListData.DataBean.ListBean> presentList;
    private PresentListAdapter presentListAdapter;

    private PullToRefreshListView lv_present_List;
    /**
     * 1-based page number. It is reset to 1 on pull-down and advanced on pull-up before the
     * request is sent, and lowered again when that request fails.
     */
    private int PageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_list);
        initView();

    }

    public void initView() {
        presentList = new ArrayList<>();
        findViewById(R.id.iv_back).setOnClickListener(this);


        ((TextView) findViewById(R.id.toptext)).setText("提现记录");

        lv_present_List = (PullToRefreshListView) findViewById(R.id.lv_present_list);

        // BOTH enables pull-down and pull-up; the (true, false) proxy labels the header and
        // (false, true) labels the footer.
        lv_present_List.setMode(PullToRefreshBase.Mode.BOTH);

        lv_present_List.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        lv_present_List.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        lv_present_List.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
        lv_present_List.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
        lv_present_List.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        lv_present_List.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");

        presentListAdapter = new PresentListAdapter(this, presentList);
        lv_present_List.setAdapter(presentListAdapter);
        lv_present_List.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Computed once when the listener is built, so every pull shows the time the screen
            // was set up as its last-updated label.
            String label = DateUtils.formatDateTime(PresentListActivity.this.getApplicationContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The old rows are cleared and the adapter is notified before the request, so the
                // list empties at once even if the request later fails.
                presentList.clear();
                presentListAdapter.notifyDataSetChanged();
                PageIndex = 1;
                getPresentListData(PageIndex);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Advanced before sending. For example, on page 2 a pull-up asks for page 3, and
                // endFailedPull lowers it back to 2 if that request fails.
                PageIndex++;
                getPresentListData(PageIndex);

            }
        });
        getPresentListData(PageIndex);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                this.overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * pageindex is captured by the thread and sent as a string, and pageSize and deviceId are
     * fixed. Every reply, parsed or not, ends in a message to handler.
     */
    public void getPresentListData(int pageindex) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String token = String.valueOf(SharePrefUtil.get(PresentListActivity.this, "token", ""));
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("pageNum", pageindex + "");
                    json.accumulate("pageSize", "6");
                    json.accumulate("token", token);
                    json.accumulate("deviceId", "6");

                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/selectTakeCashUser"), new StringCallback() {


                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                presentListData = gson.fromJson(response, PresentListData.class);
                                handler.sendEmptyMessage(1);
                            } else {
                                // A body that does not start with "{" is handled like a network
                                // failure, so the pull is still ended.
                                handler.sendEmptyMessage(2);
                            }

                        }
                    }, json);

                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }.start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    try{
                        if (presentListData.getCode() == 0) {
                            List<PresentListData.DataBean.ListBean> list = presentListData.getData().getList();
                            int lastpage = presentListData.getData().getLastPage();
                            // Rows are used only while the requested page is within lastPage. With
                            // lastPage 3, PageIndex 2 appends its rows, while PageIndex 4 keeps
                            // the rows as they are and changes the footer release label.
                            if (lastpage >= PageIndex) {
                                // Page 1 replaces the rows so a reload never duplicates them;
                                // later pages append.
                                if (PageIndex == 1) {
                                    presentList.clear();
                                    presentList.addAll(list);
                                } else {
                                    presentList.addAll(list);
                                    presentListAdapter.notifyDataSetChanged();
                                }
                                lv_present_List.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
                            } else {
                                lv_present_List.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");
                            }
                            // Runs in both branches; for page 1 it is the only adapter refresh.
                            presentListAdapter.notifyDataSetChanged();
                            // Stops the refresh indicator.
                            lv_present_List.onRefreshComplete();

                        } else {
                            // A non-zero code ends the pull without a toast.
                            endFailedPull();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    break;
                case 2:
                    ToastUtils.showToast(PresentListActivity.this, "网络异常");
                    endFailedPull();
                    break;
            }
        }
    };

    /**
     * Ends the pull after a failed or refused request; a failed pull-up gives its page number back,
     * so the next pull asks for that page again.
     */
    private void endFailedPull() {
        // Page 1 is never lowered, so a failed reload retries page 1.
        if (PageIndex > 1) {
            PageIndex = PageIndex - 1;
        }
        lv_present_List.onRefreshComplete();
    }
}
