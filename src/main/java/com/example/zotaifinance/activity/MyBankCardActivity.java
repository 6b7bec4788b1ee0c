/*
 * Lists the user's bank cards. When opened with the extra "takeCash" set to "0", it also lets the
 * user pick one card and return it to the caller. initView starts getBankCardData, which posts the
 * token from a new thread, stores the parsed reply in bindBankCardInfo and signals handler.
 * handler builds the list adapter and labels the add button according to whether the list is
 * empty. Returning from AddBankCardctivity, launched with request code 0, reloads the list.
 */
package com.example.zotaifinance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.BindBankCardAdapter;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.BindBankCardInfo;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡列表
 */
public class MyBankCardActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private TextView tv_add_card;
    private ListView lv_bank_card;
    private BindBankCardInfo bindBankCardInfo;
    /**
     * Set by handler from the latest reply. Read by onItemClick, which can only fire once an
     * adapter built from this list is showing.
     */
    List<BindBankCardInfo.DataBean.BankcardListBean> bankcardList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank_card);
        initView();
    }

    public void initView() {
        // String.valueOf turns a missing extra into the text "null", so only an explicit "0"
        // enables picking a card.
        String takeCash=String.valueOf(getIntent().getStringExtra("takeCash"));
        // The request starts before the views are looked up. handler runs on the main thread only
        // after initView has returned, so lv_bank_card and tv_add_card are assigned by the time it
        // uses them.
        getBankCardData();
        findViewById(R.id.iv_bank_card_back).setOnClickListener(this);
        tv_add_card=(TextView)findViewById(R.id.tv_add_card);
        tv_add_card.setOnClickListener(this);
        lv_bank_card=(ListView)findViewById(R.id.lv_bank_card);
        if ("0".equals(takeCash)){
            lv_bank_card.setOnItemClickListener(this);
        }

    }
    public void getBankCardData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String token = String.valueOf(SharePrefUtil.get(MyBankCardActivity.this, "token", ""));
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("token", token);
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/selectMyBankcardUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(2);
                        }
                        @Override
                        public void onResponse(String response) {
                            // A body that is not JSON shows a toast and skips handler, leaving the
                            // current list unchanged.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                // Assigned before message 1 is sent, so handler reads this reply.
                                bindBankCardInfo = gson.fromJson(response, BindBankCardInfo.class);
                                handler.sendEmptyMessage(1);
                            } else {
                                ToastUtils.showToast(MyBankCardActivity.this, "网络异常！");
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
     * Message 1 means bindBankCardInfo holds a parsed reply, and message 2 means the request
     * failed. The outer try stops any unexpected exception from escaping handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 1:
                        // A non-zero code keeps the adapter and button text that were showing
                        // before.
                        if (0==bindBankCardInfo.getCode()) {
                            try {
                                bankcardList = bindBankCardInfo.getData().getBankcardList();
                                BindBankCardAdapter adapter=new BindBankCardAdapter(MyBankCardActivity.this,bankcardList);
                                lv_bank_card.setAdapter(adapter);
                                // An empty list labels the button "添加", and one or more cards
                                // label it "修改". Both labels open the same AddBankCardctivity
                                // screen.
                                if (bankcardList.size()==0){
                                    tv_add_card.setText("添加");
                                }else {
                                    tv_add_card.setText("修改");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                        ToastUtils.showToast(MyBankCardActivity.this, "网络异常！");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the request-code-0 launch reloads the list, whatever the result code.
        if (requestCode==0){
            getBankCardData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.iv_bank_card_back:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.tv_add_card:
                startActivityForResult(new Intent(MyBankCardActivity.this, AddBankCardctivity.class), 0);
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String bankName=String.valueOf(bankcardList.get(position).getBankName());
            String bankId=String.valueOf(bankcardList.get(position).getBankCardNo());
            Intent intent=new Intent();
            intent.putExtra("bankName",bankName);
            intent.putExtra("bankId",bankId);
            intent.putExtra("bankcardId",String.valueOf(bankcardList.get(position).getId()));
            // Result code 5 returns the picked card's bank name, its card number as "bankId" and
            // its record id as "bankcardId", all as strings.
            setResult(5,intent);
            finish();
            overridePendingTransition(0, 0);
    }
}
