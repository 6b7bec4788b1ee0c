/*
 * Screen where the user types a bank card number and binds it to their account. While typing, the
 * submit area turns clickable as soon as there is any text. From seven characters on, the first
 * six digits are looked up through BankInfo and the bank's name is shown. Submitting strips
 * spaces, validates the number with IDCard.checkBankCard, and posts the token and card number from
 * a background thread. The callback parses the reply into a field and sends a message number, and
 * the handler reads that field on the main thread. A successful bind closes the screen with result
 * code 0.
 */
package com.example.zotaifinance.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.CardEditText;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.AddBankCardReturnData;
import com.example.zotaifinance.javaBean.BankCardData;
import com.example.zotaifinance.utils.BankInfo;
import com.example.zotaifinance.utils.IDCard;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCardctivity extends BaseActivity implements View.OnClickListener {
    AlertDialog d;
    private CardEditText ed_bank_card_id;
    private RelativeLayout rl_add_bank_card;
    private TextView tv_add_bank_card;
    private TextView tv_bank_name;
    private BankCardData bankCardData;
    private AddBankCardReturnData addBankCardReturnData;
    /**
     * Message numbers: 1 means the bank list was parsed into bankCardData, 3 means the bind reply
     * was parsed into addBankCardReturnData, and 2 and 4 mean a failed request or a non-JSON body.
     * The callback assigns the field before sending the message, so the handler reads the matching
     * reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    //查询银行卡信息
                    case 1:
                        // Code 0 marks success. bankNameList is rebuilt from scratch on every
                        // reply, and String.valueOf turns a null bank name into the text "null".
                        if (bankCardData.getCode() == 0) {
                            try {
                                List<BankCardData.DataBean> bankData = bankCardData.getData();
                                bankNameList = new ArrayList<>();
                                for (int i = 0; i < bankData.size(); i++) {
                                    bankNameList.add(String.valueOf(bankData.get(i).getBankName()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                    case 4:
                        ToastUtils.showToast(AddBankCardctivity.this, "网络异常！");
                        break;
                    //添加银行卡
                    case 3:
                        // A non-zero code leaves the screen open and shows nothing.
                        if (addBankCardReturnData.getCode() == 0) {
                            try {
                                Intent intent = new Intent();
                                // The caller gets result code 0 with an empty intent. The zero
                                // transition arguments that follow remove the exit animation.
                                setResult(0, intent);
                                finish();
                                overridePendingTransition(0, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private List<String> bankNameList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_cardctivity);
        initView();
    }

    /**
     * 初始化控件，输入卡号时显示所属银行
     */

    public void initView() {
        String Name=String.valueOf(SharePrefUtil.get(this,"Name",""));
        TextView tv_name=(TextView)findViewById(R.id.tv_name);
        tv_name.setText(Name);
        findViewById(R.id.iv_add_bank_card_back).setOnClickListener(this);
        ed_bank_card_id = (CardEditText) findViewById(R.id.ed_bank_card_id);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        rl_add_bank_card = (RelativeLayout) findViewById(R.id.rl_add_bank_card);
        tv_add_bank_card = (TextView) findViewById(R.id.tv_add_bank_card);
        rl_add_bank_card.setOnClickListener(this);
        // Stays unclickable until the text watcher sees at least one character.
        rl_add_bank_card.setClickable(false);

        ed_bank_card_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length is taken from the text as displayed, spaces included, while the bank
                // lookup below strips spaces first.
                int huoqu = ed_bank_card_id.getText().toString().length();
                if (huoqu == 0) {
                    rl_add_bank_card.setClickable(false);
                    rl_add_bank_card.setBackgroundResource(R.drawable.shape_reset_2);
                    tv_add_bank_card.setTextColor(getResources().getColor(R.color.light_gray));
                } else {
                    rl_add_bank_card.setClickable(true);
                    rl_add_bank_card.setBackgroundResource(R.drawable.selector_button_bg);
                    tv_add_bank_card.setTextColor(getResources().getColor(R.color.white));
                }
                // For example, "6222 021" has length 8; without spaces it becomes "6222021", and
                // its first six digits "622202" are parsed as a long for the lookup. The result is
                // split on "-" and only the part before the first dash is shown; a name with no
                // dash is shown whole.
                if (huoqu >= 7) {
                    String huoqubankcard = ed_bank_card_id.getText().toString().replace(" ", "").substring(0, 6);
                    String bankname = BankInfo.getNameOfBank(AddBankCardctivity.this, Long.parseLong(huoqubankcard));
                    String[] s1 = bankname.split("-");
                    tv_bank_name.setText(s1[0]);
                } else {
                    tv_bank_name.setText(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds a JSON body from the stored token (empty if none is saved), the card number and the
     * fixed deviceId "6", and posts it to user/bingingBankcardUser. The outcome reaches the
     * handler as message 3 or 4.
     */
    public void getAddBankCardData(String bankCardNo) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String token = String.valueOf(SharePrefUtil.get(AddBankCardctivity.this, "token", ""));
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("token", token);
                    json.accumulate("bankCardNo", bankCardNo);
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(
                            MyApplication.FullAppUrl("user/bingingBankcardUser"), new StringCallback() {

                                @Override
                                public void onFailure(Request request, IOException e) {
                                    handler.sendEmptyMessage(4);
                                }

                                @Override
                                public void onResponse(String response) {
                                    // Only bodies that start with "{" are parsed; anything else is
                                    // reported the same way as a network failure.
                                    if (response.startsWith("{")) {
                                        Gson gson = new Gson();
                                        addBankCardReturnData = gson.fromJson(response, AddBankCardReturnData.class);
                                        handler.sendEmptyMessage(3);
                                    } else {
                                        handler.sendEmptyMessage(4);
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
     * Posts the token with "driverId" set to "6" to user/selectBankAllUser. A parsed reply becomes
     * message 1, which fills bankNameList; otherwise message 2 shows a toast.
     */
    public void getBankCardData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String token = String.valueOf(SharePrefUtil.get(AddBankCardctivity.this, "token", ""));
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("token", token);
                    json.accumulate("driverId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(
                            MyApplication.FullAppUrl("user/selectBankAllUser"), new StringCallback() {

                                @Override
                                public void onFailure(Request request, IOException e) {
                                    handler.sendEmptyMessage(2);
                                }

                                @Override
                                public void onResponse(String response) {
                                    if (response.startsWith("{")) {
                                        Gson gson = new Gson();
                                        bankCardData = gson.fromJson(response, BankCardData.class);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_bank_card:
                // Spaces are removed so the validation and the request see only the digits. The
                // empty check runs first, then the format check, and only a number that passes
                // both is sent.
                String bank_code = ed_bank_card_id.getText().toString().replace(" ", "");
                if (StringUtils.isEmpty(bank_code)) {
                    ToastUtils.showToast(this, "请填写银行卡号");
                } else if (!IDCard.checkBankCard(bank_code)) {
                    ToastUtils.showToast(this, "银行卡号不正确");
                } else {
                    getAddBankCardData(bank_code);
                }
                break;

            case R.id.iv_add_bank_card_back:
                finish();
                overridePendingTransition(0,0);
                break;
        }
    }
}
