/*
 * initView reads the extras and binds the views, then getProduct sends productId to
 * selectProductFromIdUser. The callback stores the parsed reply in loanIntroductionData and
 * signals handler, which runs on the main thread and hands the product to showProduct. showProduct
 * is the only place product and the wheels are set up, and it gives limit and term their first
 * values, so apply does nothing until it has run. The pickers are built just after showProduct
 * writes the prefs they read, which ties their ranges to this product.
 */
package com.example.zotaifinance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.LoanIntroductionData;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.ToastUtils;
import com.example.zotaifinance.wheel_widget.HeightPicker;
import com.example.zotaifinance.wheel_widget.HeightPickerTerm;
import com.example.zotaifinance.wheel_widget.WheelView;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Request;

/**
 * A loan product's details, opened from the product lists with String extra productId (most lists
 * also send int pLevel, the product's level). The product is loaded from the server; its amount
 * and term ranges are stored as the prefs HeightPicker and HeightPickerTerm read, and the two
 * wheels pick the amount and term of the application.
 * Apply: a product with a third-party apply URL opens that page in ThirdPartyActivity; otherwise a
 * logged-in user completes the data in PerfectDataActivity and a user who is not logged in
 * pre-applies in PreCreditLoanActivity, both with productId, limit (amount) and term (months).
 */
public class CreditLoanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent to the server and passed on to the apply screens unchanged.
     */
    private String productId;
    private int pLevel;
    /**
     * Written by the request callback before it sends message 1; handler reads it only for that
     * message.
     */
    private LoanIntroductionData loanIntroductionData;
    /**
     * Null until showProduct runs; the apply button checks it.
     */
    private LoanIntroductionData.DataBean.ProductBean product;
    private TextView toptext, tv_company_name, tv_title, tv_vip, tv_interest_rate, tv_limit, tv_term,
            tv_applied_count, tv_product_features, tv_materials_required, tv_product_info, tv_amount, tv_time_limit;
    private LinearLayout ll_limit_picker, ll_term_picker;
    /** The picked amount and term, sent on as extras limit and term. */
    private String limit = "", term = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_loan);
        initView();
    }

    private void initView() {
        productId = getIntent().getStringExtra("productId");
        // Lists that send no pLevel leave the product's own level in charge.
        pLevel = getIntent().getIntExtra("pLevel", -1);

        findViewById(R.id.credit_loan_back).setOnClickListener(this);
        findViewById(R.id.rl_apply).setOnClickListener(this);
        toptext = (TextView) findViewById(R.id.toptext);
        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_vip = (TextView) findViewById(R.id.tv_vip);
        tv_interest_rate = (TextView) findViewById(R.id.tv_interest_rate);
        tv_limit = (TextView) findViewById(R.id.tv_limit);
        tv_term = (TextView) findViewById(R.id.tv_term);
        tv_applied_count = (TextView) findViewById(R.id.tv_applied_count);
        tv_product_features = (TextView) findViewById(R.id.tv_product_features);
        tv_materials_required = (TextView) findViewById(R.id.tv_materials_required);
        tv_product_info = (TextView) findViewById(R.id.tv_product_info);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_time_limit = (TextView) findViewById(R.id.tv_time_limit);
        ll_limit_picker = (LinearLayout) findViewById(R.id.ll_limit_picker);
        ll_term_picker = (LinearLayout) findViewById(R.id.ll_term_picker);

        getProduct();
    }

    /**
     * Loads the product. The reply reaches handler as message 1 (parsed) or 2 (failed).
     */
    public void getProduct() {
        // The thread only builds the JSON body and passes it, with the callback, to
        // postAsynJsonAndHeader.
        new Thread() {
            @Override
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("productId", productId);
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectProductFromIdUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // A network failure goes through message 2 so the toast is shown by
                            // handler.
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            // A reply that isn't JSON gets a toast and sends no message, so the
                            // screen stays unfilled.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                loanIntroductionData = gson.fromJson(response, LoanIntroductionData.class);
                                handler.sendEmptyMessage(1);
                            } else {
                                ToastUtils.showToast(CreditLoanActivity.this, "网络异常");
                            }
                        }
                    }, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Created without a Looper while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Code 0 shows the product; any other code shows the server's message in a
                    // toast.
                    if (loanIntroductionData.getCode() == 0) {
                        showProduct(loanIntroductionData.getData().getProduct());
                    } else {
                        ToastUtils.showToast(CreditLoanActivity.this, String.valueOf(loanIntroductionData.getMessage()));
                    }
                    break;
                case 2:
                    ToastUtils.showToast(CreditLoanActivity.this, "网络异常");
                    break;
            }
        }
    };

    private void showProduct(LoanIntroductionData.DataBean.ProductBean p) {
        product = p;
        // The title bar uses the root company name and falls back to the company name when that is
        // empty.
        String company = StringUtils.isEmpty(p.getCompanyRootName()) ? p.getCompanyName() : p.getCompanyRootName();
        toptext.setText(company);
        tv_company_name.setText(p.getCompanyName());
        tv_title.setText(p.getTitle());
        // An explicit pLevel wins over the product's level: pLevel 0 hides the VIP tag even for a
        // level-1 product, while -1 shows it for a level-1 product.
        int level = pLevel == -1 ? p.getLevel() : pLevel;
        tv_vip.setVisibility(level == 1 ? View.VISIBLE : View.GONE);
        tv_interest_rate.setText(StringUtils.subZeroAndDot(String.valueOf(p.getInterestRateMinShow())) + "%-"
                + StringUtils.subZeroAndDot(String.valueOf(p.getInterestRateMaxShow())) + "%");
        tv_limit.setText(p.getLimitMin() + "-" + p.getLimitMax() + "元");
        tv_term.setText(p.getTimeLimitMin() + "-" + p.getTimeLimitMax() + "个月");
        tv_applied_count.setText(p.getAppliedCount() + "人申请");
        tv_product_features.setText(p.getProductFeatures());
        tv_materials_required.setText(p.getMaterialsRequired());
        tv_product_info.setText(p.getProductInfo());

        // The wheels read their ranges from these prefs, as text, when they are built.
        SharePrefUtil.put(this, "intlimitMin", String.valueOf(p.getLimitMin()));
        SharePrefUtil.put(this, "intlimitMax", String.valueOf(p.getLimitMax()));
        SharePrefUtil.put(this, "timeMin", String.valueOf(p.getTimeLimitMin()));
        SharePrefUtil.put(this, "timeMax", String.valueOf(p.getTimeLimitMax()));

        // removeAllViews keeps a single picker in the container if showProduct runs again.
        HeightPicker limitPicker = new HeightPicker(this);
        ll_limit_picker.removeAllViews();
        ll_limit_picker.addView(limitPicker);
        // A range that gives the wheel no amounts leaves the product's lowest amount.
        limit = firstItem(limitPicker, String.valueOf(p.getLimitMin()));
        // The label starts on the wheel's opening item, so it matches the wheel before any scroll.
        tv_amount.setText(limit);
        limitPicker.setOnChangeListener(new HeightPicker.OnChangeListener() {
            @Override
            public void onChange(String value) {
                // Each wheel change updates both the value sent on apply and its label.
                limit = value;
                tv_amount.setText(value);
            }
        });

        HeightPickerTerm termPicker = new HeightPickerTerm(this);
        ll_term_picker.removeAllViews();
        ll_term_picker.addView(termPicker);
        // With no term items the lowest term is used instead.
        term = firstItem(termPicker, String.valueOf(p.getTimeLimitMin()));
        tv_time_limit.setText(term);
        termPicker.setOnChangeListener(new HeightPickerTerm.OnChangeListener() {
            @Override
            public void onChange(String value) {
                term = value;
                tv_time_limit.setText(value);
            }
        });
    }

    /** The item a picker's wheel starts on (the wheel is its only child), or def when it has none. */
    private static String firstItem(LinearLayout picker, String def) {
        // The cast relies on the picker holding a WheelView as child 0; getCurrentItem is the
        // index the wheel opens on.
        WheelView wheel = (WheelView) picker.getChildAt(0);
        if (wheel.getAdapter().getItemsCount() == 0) {
            return def;
        }
        return wheel.getAdapter().getItem(wheel.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_apply:
                // Nothing to apply for until the product has loaded.
                if (product == null) {
                    break;
                }
                Intent intent;
                // A third-party URL wins whatever the login state, and that page gets the company
                // names but not the amount or term.
                if (!StringUtils.isEmpty(product.getThirdPartyPlatformApplyUrl())) {
                    intent = new Intent(this, ThirdPartyActivity.class);
                    intent.putExtra("thirdPartyPlatFormApplyUrl", product.getThirdPartyPlatformApplyUrl());
                    intent.putExtra("CompanyRootName", product.getCompanyRootName());
                    intent.putExtra("CompanyName", product.getCompanyName());
                } else {
                    // An empty token means the user is not logged in.
                    String token = SharePrefUtil.get(this, "token", "").toString();
                    intent = new Intent(this, StringUtils.isEmpty(token) ? PreCreditLoanActivity.class : PerfectDataActivity.class);
                    intent.putExtra("productId", productId);
                    intent.putExtra("limit", limit);
                    intent.putExtra("term", term);
                }
                startActivity(intent);
                break;
            case R.id.credit_loan_back:
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }
}
