/*
 * Lists the current user's sub-users in a pull-to-refresh list. initView binds an adapter to
 * listData and requests the data on a background thread. The callback stores the parsed reply in
 * userSubordinateData and posts message 1, or posts 2 on failure. handler then refills listData,
 * refreshes the adapter and ends the refresh animation. Pulling in either direction repeats the
 * same request.
 */
package com.example.zotaifinance.activity;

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

public class UserSubordinateActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView lv_user_subordinate;
    private UserSubordinateAdapter userSubordinateAdapter;

    private UserSubordinateData userSubordinateData;
    private List<UserSubordinateData.DataBean.ListBean> listData;

    /**
     * The page number handler compares with lastPage; this class keeps it at 1, so every accepted
     * reply replaces the list.
     */
    private int PageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_subordinate);
        initView();
    }

    public void initView() {

        findViewById(R.id.iv_my_loan_back).setOnClickListener(this);

        TextView toptext = (TextView) findViewById(R.id.toptext);
        toptext.setText("用户下级");

        lv_user_subordinate = (PullToRefreshListView) findViewById(R.id.lv_user_subordinate);
        lv_user_subordinate.setMode(PullToRefreshBase.Mode.BOTH);//二者都可以刷新

        // Created once and given to the adapter; handler only clears and refills this list and
        // never assigns a new one.
        listData = new ArrayList<>();

        userSubordinateAdapter = new UserSubordinateAdapter(UserSubordinateActivity.this, listData);
        lv_user_subordinate.setAdapter(userSubordinateAdapter);
        // All sub-users come on one page, so a pull either way loads it again.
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
        getUserSubordinateData(1);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_my_loan_back:
                finish();
                overridePendingTransition(0, 0);
                break;

            default:
                break;
        }
    }

    /**
     * Reads the saved token on a new thread and posts it with deviceId. The reply is stored in
     * userSubordinateData before message 1 is posted, so handler reads the new reply.
     */
    public void getUserSubordinateData(final int pageIndex) {
        new Thread() {
            public void run() {
                super.run();

                String token = String.valueOf(SharePrefUtil.get(UserSubordinateActivity.this, "token", ""));
                JSONObject json = new JSONObject();

                try {
                    json.accumulate("token", token);
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/selectMySubUser"), new StringCallback() {

                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(2);

                        }

                        @Override
                        public void onResponse(String response) {
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                userSubordinateData = gson.fromJson(response, UserSubordinateData.class);
                                handler.sendEmptyMessage(1);

                            } else {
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
     * Message 1 carries a parsed reply, and 2 a failed request or a body that is not JSON.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 1:
                    try {
                        // A nonzero code only stops the refresh indicator and leaves the rows as
                        // they were.
                        if (userSubordinateData.getCode() == 0) {
                            List<UserSubordinateData.DataBean.ListBean> listBeen = userSubordinateData.getData().getList();
                            int lastPage = userSubordinateData.getData().getLastPage();
                            // With PageIndex at 1, a reply whose lastPage is 1 or more clears
                            // listData and fills it with this reply's list. A lastPage of 0 keeps
                            // the old rows and sets the pull label to the last-page text instead.
                            if (lastPage >= PageIndex) {
                                if (PageIndex == 1) {
                                    listData.clear();
                                    listData.addAll(listBeen);
                                } else {
                                    listData.addAll(listBeen);
                                }
                            } else {
                                lv_user_subordinate.getLoadingLayoutProxy().setReleaseLabel("已经是最后一页了");
                            }
                            userSubordinateAdapter.notifyDataSetChanged();
                            // Runs for every code-0 response, including past the last page, so the
                            // refresh indicator stops.
                            lv_user_subordinate.onRefreshComplete();
                        } else {
                            lv_user_subordinate.onRefreshComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    ToastUtils.showToast(UserSubordinateActivity.this, "网络异常");
                    // Ends the refresh here too, so a failed pull does not leave the indicator
                    // spinning.
                    lv_user_subordinate.onRefreshComplete();
                    break;


            }

        }
    };

}
