/*
 * Lists stored push notifications in the reverse of the order NotificationService.queryAll returns
 * them, loaded once when the screen is created. initView reads every row and shows a toast when
 * there are none. Otherwise it copies the rows backwards into list and passes that list to the
 * adapter through loadData.
 */
package com.example.zotaifinance.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.ListAdapter;
import com.example.zotaifinance.common.DBOpenHelper;
import com.example.zotaifinance.common.NotificationService;
import com.example.zotaifinance.db.XGNotification;
import com.example.zotaifinance.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public  class MyNewsActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView listView;
    private List<XGNotification> list;
    ListAdapter listAdapter;
    private DBOpenHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_news);
        db = new DBOpenHelper(this);
        initView();

    }

    public void initView() {
        this.list = new ArrayList<>();
        ImageView back = (ImageView) findViewById(R.id.iv_my_loan_back);
        back.setOnClickListener(this);
        TextView toptext = (TextView) findViewById(R.id.toptext);
        toptext.setText("我的消息");
        listView = (ListView) findViewById(R.id.lv_myNews);
        // The adapter starts with an empty list, so the screen shows no rows until loadData
        // supplies one.
        listAdapter = new ListAdapter(new ArrayList<>(), this);
        listView.setAdapter(listAdapter);
        List<XGNotification> xgNotifications = NotificationService.getInstance(this).queryAll();
        if (xgNotifications.size() == 0) {
            ToastUtils.showToast(this,"暂无消息通知");
        } else {
            // Newest notifications first
            for (int i = xgNotifications.size() - 1; i >= 0; i--) {
                list.add(xgNotifications.get(i));
            }
            loadData(list);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_my_loan_back:
                finish();
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    private void loadData(List<XGNotification> list) {
        // Hands the reversed list to the adapter, then redraws it.
        listAdapter.setList(list);
        listAdapter.notifyDataSetChanged();
    }

}
