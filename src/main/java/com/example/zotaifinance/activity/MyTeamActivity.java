/*
 * Fetches sub-users for the stored token from the user/selectMySubUser endpoint and shows them in
 * a pull-to-refresh list, with a text view in place of the list when it is empty. initView wires
 * up the list and starts the first load, and both pull directions call getUserSubordinateData(1)
 * again. That method posts the token and device id from a new thread. The callback stores the
 * parsed reply in userSubordinateData and sends message 1 or 2, and the handler copies the rows
 * into listData and ends the pull.
 */
package com.example.zotaifinance.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.UserSubordinateAdapter;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.UserSubordinateData;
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

public class MyTeamActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Latest parsed reply, written by the network callback just before message 1 is sent and read
     * by the handler.
     */
    private UserSubordinateData userSubordinateData;
    private PullToRefreshListView lv_user_subordinate;
    private UserSubordinateAdapter userSubordinateAdapter;
    /**
     * Backing list shared by reference with UserSubordinateAdapter, so changes here show once
     * notifyDataSetChanged is called.
     */
    private List<UserSubordinateData.DataBean.ListBean> listData;
    private TextView tv_no_data;
    /**
     * Nothing here changes it from 1, so the handler always treats a reply as a first page.
     */
    private int PageIndex = 1;
    /**
     * This Handler is bound to the looper of the thread that creates the activity. what == 1
     * carries a parsed reply, and 2 a failed request or a body that is not JSON.
     */
    Handler handler = new Handler() {
        @SuppressLint("WrongConstant")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        if (userSubordinateData.getCode() == 0) {
                            List<UserSubordinateData.DataBean.ListBean> listBeen = userSubordinateData.getData().getList();
                            int lastPage = userSubordinateData.getData().getLastPage();
                            // With PageIndex fixed at 1, any reply with lastPage 1 or more
                            // replaces the list. A reply with lastPage 0 leaves the previous rows
                            // in place and sets the footer to say it is the last page.
                            if (lastPage >= PageIndex) {
                                if (PageIndex == 1) {
                                    listData.clear();
                                    listData.addAll(listBeen);
                                } else {
                                    listData.addAll(listBeen);
                                }
                                lv_user_subordinate.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");// 释放刷新
                            } else {
                                lv_user_subordinate.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");// 释放刷新
                            }
                            // An empty listData hides the list and shows tv_no_data; the adapter
                            // is notified in both cases.
                            if (listData.size()==0){
                                lv_user_subordinate.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }else {
                                lv_user_subordinate.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            }
                            userSubordinateAdapter.notifyDataSetChanged();
                            lv_user_subordinate.onRefreshComplete();
                        } else {
                            // A nonzero code ends the pull without a toast, and the previous rows
                            // stay.
                            lv_user_subordinate.onRefreshComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    ToastUtils.showToast(MyTeamActivity.this, "网络异常");
                    lv_user_subordinate.onRefreshComplete();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);
        initView();
    }

    public void initView() {
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.toptext)).setText("我的团队");
        lv_user_subordinate = (PullToRefreshListView) findViewById(R.id.lv_user_subordinate);
        listData = new ArrayList<>();
        userSubordinateAdapter = new UserSubordinateAdapter(this, listData);
        lv_user_subordinate.setAdapter(userSubordinateAdapter);
        // All sub-users come on one page, so a pull loads it again.
        lv_user_subordinate.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getUserSubordinateData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getUserSubordinateData(1);
            }
        });
        // The first load runs without checking the token; an empty stored token is sent as the
        // empty string.
        getUserSubordinateData(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon finishes the activity without an exit animation.
            case R.id.iv_back:
                finish();
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    public void getUserSubordinateData(final int pageIndex) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The token is read from preferences on the worker thread at each call, so a token
                // saved after the screen opened is used by the next pull.
                String token = String.valueOf(SharePrefUtil.get(MyTeamActivity.this, "token", ""));
                JSONObject json = new JSONObject();
                try {
                    // The body carries only the token and the fixed deviceId "6".
                    json.accumulate("token", token);
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/selectMySubUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // No dialog is open on this screen, so a failure only posts message 2,
                            // which shows the toast and ends the pull.
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            // 在这里对返回的数据进行处理
                            if (response.startsWith("{")) {
                                // Only a body starting with "{" is parsed as JSON, and anything
                                // else is handled as a failure (message 2).
                                Gson gson = new Gson();
                                // Stored in the shared field before message 1 is sent, so the
                                // handler reads this reply.
                                userSubordinateData = gson.fromJson(response, UserSubordinateData.class);
                                handler.sendEmptyMessage(1);
                            }else {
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
}
