/*
 * Lets the user withdraw their usable balance to a bank card. initView wires the views and starts
 * two background requests, one for the bound cards and one for account data. Their callbacks store
 * the parsed replies in fields and post codes 1–4 to handler, which fills the card label and the
 * amount hint on the UI thread. Typing an amount arms the submit area through NoClick, and a click
 * sends the amount and bankcardId through getTakeCashData, whose reply returns as code 5 or 6. A
 * card picked in MyBankCardActivity comes back through onActivityResult and replaces bankcardId.
 */
package com.example.zotaifinance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.AccountInfoData;
import com.example.zotaifinance.javaBean.BindBankCardInfo;
import com.example.zotaifinance.javaBean.DrawMoneyReturn;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withdrawal screen. On start it loads the first bound bank card and the usable balance, then
 * posts the entered amount with the id of the card shown (that first card, or the one picked).
 * Each network callback stores its parsed result in a field and posts a message code, and handler
 * then updates the views.
 */
public class TakeCashActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_bank_card;
    private TextView tv_cash;
    private TextView tv_bank_name;
    private TextView tv_bank_id;
    private ImageView iv_bank;
    /**
     * Usable balance as text, set by handler case 3; it is null until that reply arrives, and the
     * roll-out-all button copies it into the amount field.
     */
    private String usableAmount;
    private EditText ed_draw_money;
    private RelativeLayout rl_cash;
    /**
     * Length of the amount text, updated on every change; zero means the field is empty and the
     * submit area is shown greyed.
     */
    private int huoqu = 0;

    /**
     * Filled by handler case 1.
     */
    private List<BindBankCardInfo.DataBean.BankcardListBean> bankcardList;
    /**
     * The id of the card the label shows: the first card once loaded, then the one picked.
     */
    private String bankcardId;

    /**
     * Latest parsed replies; each is written on the callback thread just before its message is
     * posted, and is read only by the matching handler case.
     */
    private BindBankCardInfo bindBankCardInfo;
    private AccountInfoData accountInfoData;

    /**
     * Reply to the withdrawal request, read by handler case 5.
     */
    private DrawMoneyReturn drawMoneyData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_cash_activity);
        initView();
    }

    public void initView() {

        findViewById(R.id.iv_back).setOnClickListener(this);

        TextView toptext = (TextView) findViewById(R.id.toptext);
        toptext.setText("申请提现");

        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        iv_bank = (ImageView) findViewById(R.id.iv_bank);
        ed_draw_money = (EditText) findViewById(R.id.ed_draw_money);
        // Number keyboard that also accepts a decimal point, so amounts like 12.5 can be typed.
        ed_draw_money.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        findViewById(R.id.rl_bank_card).setOnClickListener(this);
        rl_cash = (RelativeLayout) findViewById(R.id.rl_cash);
        findViewById(R.id.tv_roll_out_all).setOnClickListener(this);

        tv_cash = (TextView) findViewById(R.id.tv_cash);
        // On first creation huoqu is still 0 here, so the submit listener is only set once text
        // has been typed.
        if (huoqu != 0) {
            NoClick();
        }

        ed_draw_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the length of the whole field after the change, not the count argument, so
                // deleting back to nothing gives 0.
                huoqu = ed_draw_money.getText().toString().length();

                // An empty field makes the submit area unclickable and grey. Otherwise NoClick
                // installs a fresh listener, which also makes the view clickable again, and the
                // button gets its active style.
                if (huoqu == 0) {
                    rl_cash.setClickable(false);
                    rl_cash.setBackgroundResource(R.drawable.shape_reset_2);
                    tv_cash.setTextColor(getResources().getColor(R.color.light_gray));
                } else {
                    NoClick();
                    rl_cash.setBackgroundResource(R.drawable.selector_button_bg);
                    tv_cash.setTextColor(getResources().getColor(R.color.white));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The two requests run in parallel, so their replies may reach handler in either order.
        getBankCardData();
        getAccountInfoData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                overridePendingTransition(0, 0);
                break;

            // Opens the card list with request code 0; a picked card comes back with result code 5
            // in onActivityResult.
            case R.id.rl_bank_card:
                Intent intent = new Intent();
                intent.setClass(this, MyBankCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("takeCash", "0");
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_roll_out_all:

                // Puts the full usable balance in the field, and the text watcher then arms submit
                // just as it does for typed input.
                ed_draw_money.setText(usableAmount);

                break;

            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code, and only 5 carries a picked card. Its
        // bankId must have at least four characters because the last four are cut out: "12345678"
        // gives "5678".
        switch (resultCode) {
            case 5:
                String bankId = data.getStringExtra("bankId");
                bankcardId = data.getStringExtra("bankcardId");
                String substring1 = bankId.substring(bankId.length() - 4, bankId.length());
                tv_bank_name.setText(data.getStringExtra("bankName") + "(" + substring1 + ")");

                break;
            default:
                break;
        }
    }


    /**
     * Created while the activity is built on the main thread, so every case runs on the UI thread
     * and may touch views. Codes 1 and 2 are for the card list, 3 and 4 for the account, and 5 and
     * 6 for the withdrawal.
     */
    Handler handler = new Handler() {

        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                switch (msg.what) {


                    case 1:
                        // A nonzero code leaves the label as it was and shows nothing to the user.
                        if (bindBankCardInfo.getCode() == 0) {
                            try {
                                bankcardList = bindBankCardInfo.getData().getBankcardList();

                                // Only the first card is shown, and its id is the one used on
                                // submit until another is picked. The label format is
                                // "name(last four)".
                                if (bankcardList.size() != 0) {
                                    iv_bank.setVisibility(View.VISIBLE);

                                    String bankName = String.valueOf(bankcardList.get(0).getBankName());
                                    String bankCardNo = String.valueOf(bankcardList.get(0).getBankCardNo());
                                    // The same four-character rule as in onActivityResult applies
                                    // to the card number.
                                    String substring = bankCardNo.substring(bankCardNo.length() - 4, bankCardNo.length());

                                    tv_bank_name.setText(bankName + "(" + substring + ")");
                                    bankcardId = String.valueOf(bankcardList.get(0).getId());

                                }else {
                                    iv_bank.setVisibility(View.GONE);
                                    // The text stays empty, so a submit click will show the "not
                                    // bound" toast.
                                    tv_bank_name.setHint("请绑定银行卡");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        break;

                    case 2:
                        ToastUtils.showToast(TakeCashActivity.this, "网络异常！");
                        break;

                    case 3:
                        if (accountInfoData.getCode() == 0) {
                            try {

                                // Shown in the hint and kept for the roll-out-all button.
                                usableAmount = String.valueOf(accountInfoData.getData().getAccount().getUsableAmount());
                                ed_draw_money.setHint("可转出到卡" + usableAmount +"元");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        break;

                    case 4:
                        ToastUtils.showToast(TakeCashActivity.this, "网络异常！");
                        break;

                    case 5:
                        // On success the caller gets result code 1 and the screen closes; any
                        // other code shows the server message and the screen stays open.
                        if (drawMoneyData.getCode() == 0) {
                            try {
                                ToastUtils.showToast(TakeCashActivity.this, String.valueOf(drawMoneyData.getMessage()));
                                Intent intent = new Intent();
                                setResult(1, intent);
                                finish();
                                overridePendingTransition(0, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            ToastUtils.showToast(TakeCashActivity.this, String.valueOf(drawMoneyData.getMessage()));
                        }

                        break;

                    case 6:
                        ToastUtils.showToast(TakeCashActivity.this, "网络异常！");
                        break;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Starts a thread that reads the saved token and posts it with deviceId; the reply arrives on
     * the StringCallback, which posts 1 or 2.
     */
    public void getBankCardData() {
        new Thread() {
            public void run() {
                super.run();

                String token = String.valueOf(SharePrefUtil.get(TakeCashActivity.this, "token", ""));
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
                            // Only bodies that start with "{" are parsed. Anything else shows a
                            // toast here and posts no message, so the card label stays unchanged.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                bindBankCardInfo = gson.fromJson(response, BindBankCardInfo.class);
                                handler.sendEmptyMessage(1);

                            } else {
                                ToastUtils.showToast(TakeCashActivity.this, "网络异常");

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

    public void getAccountInfoData() {
        new Thread() {
            public void run() {
                super.run();

                String token = String.valueOf(SharePrefUtil.get(TakeCashActivity.this, "token", ""));
                JSONObject json = new JSONObject();

                try {
                    json.accumulate("token", token);
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/selectMyAccountUser"), new StringCallback() {

                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(4);

                        }

                        @Override
                        public void onResponse(String response) {
                            // As with the card request, a body that is not JSON only shows a
                            // toast, and the hint never gets the balance.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                accountInfoData = gson.fromJson(response, AccountInfoData.class);
                                handler.sendEmptyMessage(3);

                            } else {
                                ToastUtils.showToast(TakeCashActivity.this, "网络异常");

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
     * Follows the same pattern as the loaders, adding the amount, a constant smsCode and the
     * chosen card id; replies map to handler codes 5 and 6.
     */
    public void getTakeCashData(final String drawMoney, final String bankcardId) {
        new Thread() {
            public void run() {
                super.run();

                String token = String.valueOf(SharePrefUtil.get(TakeCashActivity.this, "token", ""));
                JSONObject json = new JSONObject();

                try {
                    json.accumulate("token", token);
                    json.accumulate("amount", drawMoney);
                    json.accumulate("smsCode", "123456");
                    json.accumulate("bankcardId", bankcardId);
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/takeCashUser"), new StringCallback() {

                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(6);

                        }

                        @Override
                        public void onResponse(String response) {
                            // A body that is not JSON only shows a toast; the screen stays open
                            // and the user can submit again.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                drawMoneyData = gson.fromJson(response, DrawMoneyReturn.class);
                                handler.sendEmptyMessage(5);

                            } else {
                                ToastUtils.showToast(TakeCashActivity.this, "网络异常");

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
     * Replaces rl_cash's click listener each time it runs, and every new listener starts with
     * lastClickTime 0, so its first click passes the delay check.
     */
    public void NoClick() {
        rl_cash.setOnClickListener(new NoDoubleClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onNoDoubleClick(View v) {
                String bankName = tv_bank_name.getText().toString();

                // tv_bank_name holds text only once a card has been loaded or picked; the hint
                // shown when there is no card does not count as text.
                if (StringUtils.isEmpty(bankName)) {
                    ToastUtils.showToast(TakeCashActivity.this, "未绑定银行卡");
                } else {
                    String money = ed_draw_money.getText().toString().trim();
                    // A lone "." would make parseDouble throw, so it is mapped to 0. For example,
                    // "0.50" gives 0.5 and is sent as "0.5", while "." gives 0.
                    double drawMoney = ".".equals(money) ? 0 : Double.parseDouble(money);

                    // Zero amounts such as "0" or "0.00", and a lone ".", are rejected locally. The
                    // amount is sent as String.valueOf(double), so "12" goes out as "12.0".
                    if (drawMoney == 0) {
                        Toast.makeText(TakeCashActivity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
                    } else {
                        getTakeCashData(String.valueOf(drawMoney), bankcardId);
                    }
                }

            }
        });
    }

    //防止连续快速点击
    public abstract class NoDoubleClickListener implements View.OnClickListener {

        /**
         * A click is passed on only if more than 1000 ms have gone by since the last click that
         * passed. With a pass at 5000, a click at 5800 is dropped and one at 6001 passes; a gap of
         * exactly 1000 is also dropped.
         */
        public static final int MIN_CLICK_DELAY_TIME = 1000;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        public abstract void onNoDoubleClick(View v);
    }


}
