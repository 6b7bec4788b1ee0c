/*
 * Collects a loan pre-application. On start, getInformation posts a request on a background
 * thread. handler, running on the main thread, sorts the reply into four option lists and shows
 * the first value of each as the default. The four selection fields then pick from those lists
 * through one shared drop-down popup. Submitting validates the inputs and checkboxes, stores name,
 * phone and code in fields, and submitInformation posts them with the chosen texts and the
 * productId, limit and term from the launching Intent; mhandler shows a confirmation dialog when
 * the reply code is 0.
 */
package com.example.zotaifinance.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.AbstractSpinerAdapter;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.costomView.SpinerPopWindow;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.ApplyReturnData;
import com.example.zotaifinance.javaBean.PropNameData;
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

public class PreCreditLoanActivity extends BaseActivity implements View.OnClickListener {
    private EditText ed_name;
    private EditText ed_phone;
    private EditText ed_identifying_code;
    private CheckBox checkbox_promise;
    private CheckBox checkbox_agree;
    private TextView tv_work_status;
    private TextView tv_housing_conditions;
    private TextView tv_marital_status;
    private TextView tv_Monthly_income;

    /**
     * Option texts for the four selection fields, empty until handler appends the value names
     * returned by getInformation, grouped by their propId.
     */
    private List<String> workList = new ArrayList<>();
    private List<String> houseList = new ArrayList<>();
    private List<String> maritalList = new ArrayList<>();
    private List<String> mouthlyList = new ArrayList<>();

    /**
     * Read from the launching Intent in initView and sent unchanged as productId, amount and
     * timeLimit; an extra the Intent lacks stays null.
     */
    private String productId;

    private String limit, term;
    /**
     * Copied from the input fields on each submit tap and read later by the background thread in
     * submitInformation, so they must be set before that method runs.
     */
    private String name;
    private String phone;
    private String code;
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * Sent as the propId of the options request; nothing in this class changes it.
     */
    private String propId = "";
    /**
     * Each reply is parsed on a network callback thread and read by its handler after the message
     * arrives; a new reply replaces the previous object.
     */
    private PropNameData propNameData;
    private ApplyReturnData applyReturnData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_credit_loan);
        initView();
    }

    /**
     * Reads the Intent extras, binds views and click targets, and creates the shared popup before
     * starting the options request, so the text views exist when handler fills them.
     */
    public void initView() {

        productId = getIntent().getStringExtra("productId");
        limit = getIntent().getStringExtra("limit");
        term = getIntent().getStringExtra("term");

        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_identifying_code = (EditText) findViewById(R.id.ed_identifying_code);
        checkbox_promise = (CheckBox) findViewById(R.id.checkbox_promise);
        checkbox_agree = (CheckBox) findViewById(R.id.checkbox_agree);

        findViewById(R.id.iv_inquiry_service).setOnClickListener(this);
        findViewById(R.id.rl_preliminary_submit).setOnClickListener(this);
        findViewById(R.id.credit_loan_back).setOnClickListener(this);

        tv_work_status = (TextView) findViewById(R.id.tv_work_status);
        tv_work_status.setOnClickListener(this);
        tv_housing_conditions = (TextView) findViewById(R.id.tv_housing_conditions);
        tv_housing_conditions.setOnClickListener(this);
        tv_marital_status = (TextView) findViewById(R.id.tv_marital_status);
        tv_marital_status.setOnClickListener(this);
        tv_Monthly_income = (TextView) findViewById(R.id.tv_Monthly_income);
        tv_Monthly_income.setOnClickListener(this);

        // One popup serves all four selection fields; each tap in onClick reloads its data and its
        // item listener.
        mSpinerPopWindow=new SpinerPopWindow(PreCreditLoanActivity.this);

        getInformation();


    }

    /**
     * Holds whichever dialog dialogWarn or dialogSubmit showed last; the button listeners read
     * this field when clicked, so they dismiss the dialog most recently shown.
     */
    AlertDialog dialog;

    /**
     * Builds the service-call dialog: cancel only dismisses it, and confirm dials the stored
     * number and then dismisses it.
     */
    public void dialogWarn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = LayoutInflater.from(this).inflate(R.layout.dialog_warm_reminder, null);
        builder.setView(customLayout);

        customLayout.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        customLayout.findViewById(R.id.rl_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from preferences under servicePhone with an empty default and
                // is turned into a tel: URI; ACTION_CALL places the call directly, which Android
                // permits only with the CALL_PHONE permission.
                String phone = SharePrefUtil.get(PreCreditLoanActivity.this, "servicePhone", "").toString();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // show() creates, displays and returns the dialog, so the field is set before any of its
        // buttons can be tapped.
        dialog = builder.show();
    }

    /**
     * Confirmation shown by mhandler after a successful submit; both of its buttons only dismiss
     * it.
     */
    public void dialogSubmit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = LayoutInflater.from(this).inflate(R.layout.dialog_preliminary_confirmation, null);
        builder.setView(customLayout);

        customLayout.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        customLayout.findViewById(R.id.rl_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = builder.show();
    }

    /**
     * Builds the request body on a new thread and hands it to an asynchronous post; the four
     * arguments are the texts shown in the selection fields. Replies reach mhandler as message 1
     * (parsed) or 2 (network failure).
     */
    public void submitInformation(String man_job, String man_house_type, String man_marriage, String man_month_income){
        new Thread() {
            @Override
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {

                    // accumulate on a key not yet present acts like put, so a null value, such as
                    // a missing Intent extra, leaves that key out of the body.
                    json.accumulate("phone", phone);
                    json.accumulate("smsCode", code);
                    json.accumulate("nickName", name);
                    json.accumulate("productId", productId);
                    json.accumulate("amount", limit);
                    json.accumulate("timeLimit", term);
                    json.accumulate("manJob",man_job);
                    json.accumulate("manHouseType",man_house_type);
                    json.accumulate("manMarriage",man_marriage);
                    json.accumulate("manMonthIncome",man_month_income);
                    // deviceId is sent as the constant "6", as in getInformation.
                    json.accumulate("deviceId", "6");

                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("applyProductUser"), new StringCallback() {


                        @Override
                        public void onFailure(Request request, IOException e) {
                            mhandler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            // Only a body starting with "{" is parsed and reported; any other body
                            // shows a toast and sends no message, so mhandler never runs for it.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                applyReturnData = gson.fromJson(response, ApplyReturnData.class);
                                mhandler.sendEmptyMessage(1);
                            } else {
                                ToastUtils.showToast(PreCreditLoanActivity.this, "网络异常");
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

    /**
     * Created on the main thread at construction, so handleMessage runs there and can show
     * dialogs.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try{
                        // Only code 0 shows the confirmation and any other code shows nothing; a
                        // null reply object throws and lands in the catch.
                        if (applyReturnData.getCode() == 0) {
                            dialogSubmit();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    ToastUtils.showToast(PreCreditLoanActivity.this, "提交失败，请检查网络状态");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Each selection case reloads the shared popup with its own list and installs a listener
        // that writes the picked text back to the same field, so a pick always goes to the field
        // that opened the popup.
        switch (v.getId()) {
            case R.id.tv_work_status:
                mSpinerPopWindow.refreshData(workList, 0);
                mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
                    public void onItemClick(int pos) {
                        if (pos >= 0 && pos <= workList.size()) {
                            String value = workList.get(pos);
                            tv_work_status.setText(value);
                        }

                }
                });
                showSpinWindow(tv_work_status);

                break;
            case R.id.tv_housing_conditions:
                mSpinerPopWindow.refreshData(houseList, 0);
                mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
                    public void onItemClick(int pos) {
                        if (pos >= 0 && pos <= houseList.size()) {
                            String value = houseList.get(pos);
                            tv_housing_conditions.setText(value);
                        }

                    }
                });
                showSpinWindow(tv_housing_conditions);

                break;
            case R.id.tv_marital_status:
                mSpinerPopWindow.refreshData(maritalList, 0);
                mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
                    public void onItemClick(int pos) {
                        if (pos >= 0 && pos <= maritalList.size()) {
                            String value = maritalList.get(pos);
                            tv_marital_status.setText(value);
                        }

                    }
                });
                showSpinWindow(tv_marital_status);

                break;
            case R.id.tv_Monthly_income:
                mSpinerPopWindow.refreshData(mouthlyList, 0);
                mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
                    public void onItemClick(int pos) {
                        if (pos >= 0 && pos <= mouthlyList.size()) {
                            String value = mouthlyList.get(pos);
                            tv_Monthly_income.setText(value);
                        }

                    }
                });
                showSpinWindow(tv_Monthly_income);

                break;
            case R.id.rl_preliminary_submit:

                // name, phone and code go to fields for the submit thread, while the four choice
                // texts are passed as arguments.
                name = ed_name.getText().toString();
                phone = ed_phone.getText().toString();
                code = ed_identifying_code.getText().toString();
                String work_status = tv_work_status.getText().toString();
                String housing_conditions = tv_housing_conditions.getText().toString();
                String marital_status = tv_marital_status.getText().toString();
                String Monthly_income = tv_Monthly_income.getText().toString();


                // Checks run in the order name, phone, code, promise box, agree box. The first
                // failure shows its toast and breaks, so at most one message appears and nothing
                // is sent.
                if (StringUtils.isEmpty(name)) {
                    ToastUtils.showToast(PreCreditLoanActivity.this, "请填写姓名");
                    break;
                }

                // The phone must be non-empty and pass StringUtils.isMobileNum; the code is only
                // checked for being non-empty.
                if (StringUtils.isEmpty(phone) || !StringUtils.isMobileNum(phone)) {
                    ToastUtils.showToast(PreCreditLoanActivity.this, "请填写有效手机号");
                    break;
                }

                if (StringUtils.isEmpty(code)) {
                    ToastUtils.showToast(PreCreditLoanActivity.this, "验证码填写不正确，请重新填写");
                    break;
                }
                if (!checkbox_promise.isChecked()) {
                    ToastUtils.showToast(PreCreditLoanActivity.this, "请确认信息并勾选");
                    break;
                }

                if (!checkbox_agree.isChecked()) {
                    ToastUtils.showToast(PreCreditLoanActivity.this, "请阅读服务条款并勾选");
                    break;
                }

                submitInformation(work_status,housing_conditions,marital_status,Monthly_income);


                break;
            case R.id.iv_inquiry_service:
                dialogWarn();
                break;
            case R.id.credit_loan_back:
                finish();
                // Called right after finish so the screen closes with no exit animation.
                this.overridePendingTransition(0, 0);
                break;
        }
    }
    /**
     * Sizes the popup to the tapped field's width and drops it down just below that field.
     */
    private void showSpinWindow(TextView Tview){
        mSpinerPopWindow.setWidth(Tview.getWidth());
        mSpinerPopWindow.showAsDropDown(Tview);
    }
    /**
     * Requests the option values on a new thread. Replies go to handler as message 1 (parsed) or 2
     * (network failure), and a body not starting with "{" only shows a toast.
     */
    public void getInformation() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("propId", propId);
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(
                            MyApplication.FullAppUrl("selectPropValueUser"), new StringCallback() {

                                @Override
                                public void onFailure(Request request, IOException e) {
                                    handler.sendEmptyMessage(2);
                                }

                                @Override
                                public void onResponse(String response) {
                                    if (response.startsWith("{")) {
                                        Gson gson = new Gson();
                                        propNameData = gson.fromJson(response, PropNameData.class);
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        ToastUtils.showToast(PreCreditLoanActivity.this, "网络异常");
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

    /**
     * On message 1 with code 0, walks every returned item and appends its value name to the list
     * matching its propId; items with any other id are skipped.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                switch (msg.what) {
                    case 1:
                        if (propNameData.getCode() == 0) {
                            List<PropNameData.DataBean> propList = propNameData.getData();
                            for (int i = 0; i < propList.size(); i++) {
                                String id = String.valueOf(propList.get(i).getPropId());
                                String name = propList.get(i).getPropValueName().toString();
                                // property ids: 17 work, 5 housing, 11 marital status, 15 monthly income
                                switch (id) {
                                    case "17":
                                        workList.add(name);
                                        // The text is reset on every append but always to the
                                        // group's first element, so the first value from the
                                        // server becomes the default; for example, work values A,
                                        // B, C leave A shown.
                                        tv_work_status.setText(workList.get(0));
                                        break;
                                    case "5":
                                        houseList.add(name);
                                        tv_housing_conditions.setText(houseList.get(0));
                                        break;
                                    case "11":
                                        maritalList.add(name);
                                        tv_marital_status.setText(maritalList.get(0));
                                        break;
                                    case "15":
                                        mouthlyList.add(name);
                                        tv_Monthly_income.setText(mouthlyList.get(0));
                                        break;
                                }
                            }
                        }

                        break;
                    case 2:
                        ToastUtils.showToast(PreCreditLoanActivity.this, "提交失败，请检查网络状态");
                        break;
                }
            }catch (Exception e){
                // A null reply or null value name is only logged, and any lists filled before it
                // are kept.
                e.printStackTrace();
            }

        }
    };
}
