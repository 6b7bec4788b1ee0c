/*
 * Shows the user's flow and bill records as a paged list with pull-down refresh and pull-up
 * load-more. initView sets up the list and loads page 1, and each pull sets PageIndex and calls
 * getWatrBillData. getWatrBillData posts a JSON request from a new thread, carrying the stored
 * token, the page number and a page size of 8. The response callback closes the loading dialog,
 * parses the body into waterBillData and sends message 1 to the handler, or sends message 2 on
 * failure. The handler, created with the activity and so running on the main thread, merges the
 * page into waterBillList, the list the adapter draws, and ends the pull.
 */
package com.example.zotaifinance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.WaterBillAdapter;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.LoadingDialog;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.WaterBillData;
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

/**
 * Listens for clicks only to handle the back button; all data loading goes through getWatrBillData
 * and the handler below.
 */
public class WaterBillActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Each showDialog call replaces this dialog, and the response callbacks and onKeyDown close
     * whichever one the field holds at that moment.
     */
    private LoadingDialog dialog;
    private PullToRefreshListView lv_water_bill;
    private WaterBillAdapter waterBillAdapter;
    /**
     * Holds the last parsed response. The network callback writes it before sending message 1, and
     * the handler reads it when that message arrives.
     */
    private WaterBillData waterBillData;
    /**
     * This is the same list given to the adapter, so rows change by mutating it and calling
     * notifyDataSetChanged; assigning a new list here would leave the adapter drawing the old one.
     */
    private List<WaterBillData.DataBean.ListBean> waterBillList;
    /**
     * The page most recently requested, starting at 1; a failed request lowers it again. The
     * handler compares it with the server's lastPage to decide whether to replace, append or stop.
     */
    private int PageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_bill);
        initView();
    }

    public void initView() {
        showDialog();
        // Must exist before the adapter is built below, since the adapter is handed this
        // reference.
        waterBillList = new ArrayList<WaterBillData.DataBean.ListBean>();
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.toptext)).setText("流水/账单");//设置标题

        lv_water_bill = (PullToRefreshListView) findViewById(R.id.lv_water_bill);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page;
        // the two callbacks below handle them.
        lv_water_bill.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置PullToRefresh下拉Label
        lv_water_bill.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        // 设置PullToRefresh刷新时Label
        lv_water_bill.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        // 设置PullToRefresh释放时Label
        lv_water_bill.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");

        // 设置加载更多时Label
        lv_water_bill.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
        // 设置加载更多时Label
        lv_water_bill.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        // 设置加载更多时Label
        lv_water_bill.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");

        waterBillAdapter = new WaterBillAdapter(WaterBillActivity.this, waterBillList);
        lv_water_bill.setAdapter(waterBillAdapter);
        lv_water_bill.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Computed once when the listener is built, so every pull shows the time the screen
            // was set up, not the time of the pull.
            public String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新时执行代码
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);//时间插入
                showDialog();
                // Old rows are cleared at once so they vanish while page 1 loads; the handler
                // clears again before adding page 1.
                waterBillList.clear();
                waterBillAdapter.notifyDataSetChanged();
                // Resetting to 1 makes the handler replace the list instead of appending to it.
                PageIndex = 1;
                getWatrBillData(PageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 加载更多时执行代码
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                showDialog();
                // Raised before the request goes out; if the request fails or is refused,
                // endFailedPull lowers it again so the same page is asked for next time.
                PageIndex++;
                getWatrBillData(PageIndex);
            }
        });
        // First load, with PageIndex still 1.
        getWatrBillData(PageIndex);
    }

    public void showDialog() {
        // A fresh dialog on every call; the field now points at it.
        dialog = new LoadingDialog(this, "正在加载...");
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                // Passing 0 for both animations closes the screen with no transition.
                overridePendingTransition(0,0);
                break;
        }
    }
    /**
     * Builds and sends the request off the main thread; results reach the UI only through handler
     * messages 1 and 2. pageNum is final so the thread and the callback can read it.
     */
    public void getWatrBillData(final int pageNum){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // String.valueOf turns whatever SharePrefUtil returns under "token" into text for
                // the body.
                String token = String.valueOf(SharePrefUtil.get(WaterBillActivity.this, "token", ""));
                JSONObject json = new JSONObject();

                try {
                    json.accumulate("token", token);

                    // All numbers go as strings, e.g. page 3 is sent as "3" and the page size as
                    // "8".
                    json.accumulate("pageNum", "" + pageNum);
                    json.accumulate("pageSize", "8");
                    json.accumulate("deviceId", "6");
                    // Relative path; MyApplication.FullAppUrl turns it into the full address.
                    String url = "user/selectFlowUser";
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl(url), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // A transport failure closes the dialog and reports through message 2,
                            // which shows the toast and gives the page number back.
                            dialog.close();
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            // Only a body starting with "{" is parsed as JSON. Anything else is
                            // handled as a failure (message 2).
                            if (response.startsWith("{")) {
                                dialog.close();
                                Gson gson = new Gson();
                                // Stored in the shared field before the message is sent, so the
                                // handler finds the new data.
                                waterBillData = gson.fromJson(response, WaterBillData.class);
                                handler.sendEmptyMessage(1);
                            } else {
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
     * Message 1 means a JSON body was parsed into waterBillData; message 2 means the request
     * failed or the body was not JSON.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    try {
                        // Only code 0 changes the list.
                        if (waterBillData.getCode() == 0) {
                            List<WaterBillData.DataBean.ListBean> listBeen = waterBillData.getData().getList();
                            int lastPage = waterBillData.getData().getLastPage();
                            // The page exists while PageIndex does not pass lastPage. Example:
                            // lastPage 3 with PageIndex 4 takes the else branch, which leaves the
                            // list as is and shows the last-page release label.
                            if  (lastPage >= PageIndex){
                                // Page 1 replaces every row, which covers both the first load and
                                // a pull-down refresh.
                                if (PageIndex == 1 ){
                                    waterBillList.clear();
                                    waterBillList.addAll(listBeen);
                                }else{
                                    waterBillList.addAll(listBeen);
                                    waterBillAdapter.notifyDataSetChanged();
                                }
                                // Restores the normal release label, which an earlier pull past
                                // the last page may have changed.
                                lv_water_bill.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
                            } else {
                                lv_water_bill.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");
                            }
                            waterBillAdapter.notifyDataSetChanged();
                            // Hides the refresh header; without this call the list stays in its
                            // refreshing state.
                            lv_water_bill.onRefreshComplete();// 刷新完毕
                        } else {
                            // A refused response, with a code other than 0, ends the pull the same
                            // way as a network failure.
                            endFailedPull();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    ToastUtils.showToast(WaterBillActivity.this, "网络异常");
                    endFailedPull();
                    break;
            }

        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The dialog is closed, and the key goes on to the default handling, which closes the
            // screen.
            dialog.close();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends the pull after a failed or refused request; a failed pull-up gives its page number back,
     * so the next pull asks for that page again.
     */
    private void endFailedPull() {
        // Page 1 is never lowered. Example: a pull-up to page 3 that fails sets PageIndex back to
        // 2, so the next pull-up asks for page 3 again.
        if (PageIndex > 1) {
            PageIndex = PageIndex - 1;
        }
        lv_water_bill.onRefreshComplete();
    }
}
