/*
 * Shows the user's usable balance and links to the transaction, withdrawal, withdrawal-list and
 * bank-card screens. initView wires the buttons and starts getAccountInfoData. That method posts
 * the token from a new thread, stores the parsed reply in accountInfoData and signals handler,
 * which writes the balance into tv_money on the main thread. Access to withdrawal and to bank
 * cards depends on that displayed balance and on the saved "isCertRealName" flag. A result code of
 * 1 from a launched screen reloads the balance.
 */
package com.example.zotaifinance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.AccountInfoData;
import com.example.zotaifinance.utils.JumpUtil;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户界面
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_money;
    /**
     * Filled by the response callback right before message 1, and read by handler.
     */
    private AccountInfoData accountInfoData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        initView();
    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.toptext)).setText("我的账户");
        tv_money=(TextView)findViewById(R.id.tv_money);
        findViewById(R.id.tv_water_bill).setOnClickListener(this);
        findViewById(R.id.tv_take_Cash).setOnClickListener(this);
        findViewById(R.id.tv_present_list).setOnClickListener(this);
        findViewById(R.id.tv_bank_card).setOnClickListener(this);
        getAccountInfoData();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // Read on every click, so a change to the stored flag takes effect without reopening the
        // screen. An absent value becomes "".
        String isCertRealName = String.valueOf(SharePrefUtil.get(this, "isCertRealName", ""));
        switch (v.getId()){
            case R.id.tv_water_bill: // 交易流水
                JumpUtil.jumpTo(MyAccountActivity.this, WaterBillActivity.class);
                overridePendingTransition(0, 0);
                break;
            case R.id.tv_take_Cash: //申请提现
                // The check uses the text shown in tv_money, so it reflects the last successful
                // load. "0.00" parses to 0.0 and blocks withdrawal, while "12.5" opens
                // TakeCashActivity.
                if(Double.parseDouble(tv_money.getText().toString().trim())==0){
                    Toast.makeText(this, "余额为0，暂时无法提现", Toast.LENGTH_SHORT).show();
                }else {
                    // Launched with request code 0; the returned result is handled in
                    // onActivityResult.
                    startActivityForResult(new Intent(MyAccountActivity.this, TakeCashActivity.class), 0);
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.tv_present_list: //提现列表
                JumpUtil.jumpTo(MyAccountActivity.this, PresentListActivity.class);
                overridePendingTransition(0, 0);
                break;
            case R.id.tv_bank_card:
                // Only the exact string "1" counts as verified. Any other value, including an
                // empty one, shows a toast and opens CertificationActivity instead.
                if (isCertRealName.equals("1")) {
                    JumpUtil.jumpTo(MyAccountActivity.this, MyBankCardActivity.class);
                    overridePendingTransition(0, 0);
                }else {
                    ToastUtils.show(MyApplication.context,"请先实名认证");
                    JumpUtil.jumpTo(MyAccountActivity.this, CertificationActivity.class);
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.iv_back:
                finish();
                overridePendingTransition(0, 0);
                break;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch tests resultCode, not requestCode, so any screen started for a result that
        // returns code 1 reloads the balance.
        switch (resultCode){
            case 1:
                getAccountInfoData();
                break;
        }
    }
    /**
     * Runs on the main thread it was created on. Message 1 means accountInfoData holds a parsed
     * reply, and message 2 means the request failed.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    try {
                        // A non-zero code leaves the previous balance text unchanged.
                        if (accountInfoData.getCode() == 0) {
                            // Converted with String.valueOf, so the amount appears in its default
                            // text form with no rounding or currency format.
                            String money=String.valueOf(accountInfoData.getData().getAccount().getUsableAmount());
                            tv_money.setText(money);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 2:
                    ToastUtils.showToast(MyAccountActivity.this, "网络异常！");
                    break;
            }
        }
    };
    public void getAccountInfoData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String token = String.valueOf(SharePrefUtil.get(MyAccountActivity.this, "token", ""));
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("token", token);
                    json.accumulate("deviceId", "6");
                    // The body holds only the token and deviceId. The reply is parsed only when it
                    // starts with "{"; otherwise a toast is shown and handler is not told.
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/selectMyAccountUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                accountInfoData = gson.fromJson(response, AccountInfoData.class);
                                handler.sendEmptyMessage(1);
                            } else {
                                ToastUtils.showToast(MyAccountActivity.this, "网络异常！");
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
