/*
 * Collects four loan-application answers (work, housing, marital status, monthly income) from
 * dropdowns and submits them with the product, amount and term passed in by the caller. initView
 * binds the views and calls getInformation, which posts a request on a worker thread. Its callback
 * stores the parsed option list and sends message 1 to the handler, which sorts the options by
 * prop id into four name lists and prefills the text views. On submit, the shown names are mapped
 * back to value numbers through propList and sent by submitInformation, whose callback sends
 * message 3 or 4. The handler's message codes are the only route from network callbacks back to
 * the views.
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
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.AbstractSpinerAdapter;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.costomView.SpinerPopWindow;
import com.example.zotaifinance.costomView.SuccessDialog;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.ApplyReturnData;
import com.example.zotaifinance.javaBean.PropNameData;
import com.example.zotaifinance.utils.ActivityManagerUtils;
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

public class PerfectDataActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_work_status, tv_housing_conditions, tv_marital_status, tv_Monthly_income;
    private String productId, limit, term;
    private CheckBox checkbox_promise, checkbox_agree;
    /**
     * Option names per category, appended by handler case 1 in server order; they start empty, so
     * a dropdown opened before the options load shows nothing.
     */
    private List<String> workList = new ArrayList<>();
    private List<String> houseList = new ArrayList<>();
    private List<String> maritalList = new ArrayList<>();
    private List<String> mouthlyList = new ArrayList<>();
    /**
     * Full option list from the last successful load; it stays null until handler case 1 sees code
     * 0, and the submit loop scans it.
     */
    private List<PropNameData.DataBean> propList;
    private SuccessDialog successDialog;
    private SpinerPopWindow mSpinerPopWindow;
    private String propId = "";
    private PropNameData propNameData;
    /**
     * Value numbers resolved on submit; a field keeps its previous value (or null) when no item in
     * propList has a matching name.
     */
    private String workStatus, housingCond, maritalStatus, monthlyIncome;
    private ApplyReturnData applyReturnData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_data);
        initView();
    }

    public void initView() {
        // Extras are null when absent and are forwarded unchanged as productId, amount and
        // timeLimit in submitInformation.
        productId = getIntent().getStringExtra("productId");
        limit = getIntent().getStringExtra("limit");
        term = getIntent().getStringExtra("term");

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

        checkbox_promise = (CheckBox) findViewById(R.id.checkbox_promise);
        checkbox_agree = (CheckBox) findViewById(R.id.checkbox_agree);

        // One popup serves all four fields; each click replaces its data and listener, so a
        // selection always goes to the field that opened it last.
        mSpinerPopWindow = new SpinerPopWindow(this);
        // Runs after the views are bound because the handler writes the loaded options into these
        // text views.
        getInformation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_work_status:
                // Loads this category's names into the shared popup before attaching a listener
                // that writes the chosen name back into the field.
                mSpinerPopWindow.refreshData(workList, 0);
                mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
                    public void onItemClick(int pos) {
                        if (pos >= 0 && pos <= workList.size()) {
                            String value = workList.get(pos);
                            tv_work_status.setText(value);
                        }
                    }
                });
                // The popup is shown under the tapped field and sized to its width.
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
                String work_status = tv_work_status.getText().toString();
                String housing_conditions = tv_housing_conditions.getText().toString();
                String marital_status = tv_marital_status.getText().toString();
                String Monthly_income = tv_Monthly_income.getText().toString();
                // Each failed check shows a toast and breaks out, so nothing is sent until all
                // four fields are filled and both boxes are ticked.
                if (StringUtils.isEmpty(work_status) || StringUtils.isEmpty(housing_conditions) ||
                        StringUtils.isEmpty(marital_status) || StringUtils.isEmpty(Monthly_income)) {
                    ToastUtils.show(this, "请填写完整资料");
                    break;
                }
                if (!checkbox_promise.isChecked()) {
                    ToastUtils.show(this, "请确认信息并勾选");
                    break;
                }
                if (!checkbox_agree.isChecked()) {
                    ToastUtils.show(this, "请阅读服务条款并勾选");
                    break;
                }
                // Matches by display name across the whole list, not per category; if two
                // categories share a name, the last matching item sets every field showing that
                // name.
                for (int i = 0; i < propList.size(); i++) {
                    if (work_status.equals(propList.get(i).getPropValueName())) {
                        workStatus = String.valueOf(propList.get(i).getPropValueNo());
                    }

                    if (housing_conditions.equals(propList.get(i).getPropValueName())) {
                        housingCond = String.valueOf(propList.get(i).getPropValueNo());
                    }

                    if (marital_status.equals(propList.get(i).getPropValueName())) {
                        maritalStatus = String.valueOf(propList.get(i).getPropValueNo());
                    }

                    if (Monthly_income.equals(propList.get(i).getPropValueName())) {
                        monthlyIncome = String.valueOf(propList.get(i).getPropValueNo());
                    }
                }

                // The request runs on a worker thread; its outcome reaches the UI as handler
                // message 3 or 4.
                submitInformation(workStatus, housingCond, maritalStatus, monthlyIncome);
                break;
            case R.id.credit_loan_back:
                finish();
                // Passing 0 for both animations closes the screen without a transition.
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by both dialogs and holds whichever was shown last, so their buttons dismiss the
     * current one.
     */
    AlertDialog d;

    /**
     * Warning dialog whose confirm button dials the service number saved in preferences;
     * ACTION_CALL places the call directly and needs the CALL_PHONE permission.
     */
    public void dialogWarn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = LayoutInflater.from(this)
                .inflate(R.layout.dialog_warm_reminder, null);
        builder.setView(customLayout);
        customLayout.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        customLayout.findViewById(R.id.rl_ensure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String servicePhone = SharePrefUtil.get(PerfectDataActivity.this, "servicePhone", "").toString();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + servicePhone));
                startActivity(intent);
                d.dismiss();
            }
        });
        // show() both builds and displays the dialog, and storing it in d lets the button handlers
        // dismiss it later.
        d = builder.show();
    }

    /**
     * Confirmation dialog whose confirm button closes this screen and also passes LoginActivity to
     * ActivityManagerUtils, matching the success path in the handler.
     */
    public void dialogSubmit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = LayoutInflater.from(this)
                .inflate(R.layout.dialog_preliminary_confirmation, null);
        builder.setView(customLayout);
        customLayout.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        customLayout.findViewById(R.id.rl_ensure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
                finish();
                ActivityManagerUtils.getInstance().finishActivityclass(LoginActivity.class);
                overridePendingTransition(0, 0);
            }
        });
        d = builder.show();
    }

    private void showSpinWindow(TextView tview) {
        // The width is read at click time, after layout, so the popup lines up with the field.
        mSpinerPopWindow.setWidth(tview.getWidth());
        mSpinerPopWindow.showAsDropDown(tview);
    }

    /**
     * Requests the option list for the dropdowns; the result reaches the UI only through handler
     * messages 1 and 2.
     */
    public void getInformation() {
        new Thread() {
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("propId", "");
                    json.accumulate("deviceId", "6");
                    // The callback stores results in fields and sends a message rather than
                    // touching views, leaving the view work to the handler.
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectPropValueUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            // A body that does not start with "{" is not parsed and no message is
                            // sent, so the dropdown lists stay empty.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                // The field is assigned before the message is sent, because
                                // handler case 1 reads it.
                                propNameData = gson.fromJson(response, PropNameData.class);
                                handler.sendEmptyMessage(1);
                            } else {
                                ToastUtils.showToast(PerfectDataActivity.this, "网络异常");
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
     * Sends the resolved value numbers with the stored token and order id, which default to ""
     * when missing from preferences.
     */
    public void submitInformation(final String manJob, final String manHouseType, final String manMarriage, final String manMonthIncome) {
        new Thread() {
            public void run() {
                super.run();
                String token = SharePrefUtil.get(PerfectDataActivity.this, "token", "").toString();
                String orderId = SharePrefUtil.get(PerfectDataActivity.this, "orderId", "").toString();
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("token", token);
                    json.accumulate("orderId", orderId);
                    json.accumulate("productId", productId);
                    json.accumulate("amount", limit);
                    json.accumulate("timeLimit", term);
                    json.accumulate("manJob", manJob);
                    json.accumulate("manHouseType", manHouseType);
                    json.accumulate("manMarriage", manMarriage);
                    json.accumulate("manMonthIncome", manMonthIncome);
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("user/upLoanDataUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onResponse(String response) {
                            Gson gson = new Gson();
                            // The response is stored before message 3 is sent so the handler can
                            // read its code.
                            applyReturnData = gson.fromJson(response, ApplyReturnData.class);
                            handler.sendEmptyMessage(3);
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
     * Created without a Looper, so it binds to the thread that builds the activity (the main
     * thread) and handleMessage may update views. Codes: 1 options loaded, 2 load failed, 3 submit
     * answered, 4 submit failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Any exception while handling a message is printed and swallowed, leaving the screen
            // as it was.
            try {
                switch (msg.what) {
                    case 1:
                        // Only code 0 fills the lists; any other code is ignored without a
                        // message.
                        if (propNameData.getCode() == 0) {
                            propList = propNameData.getData();
                            // Items with ids other than the four below are skipped. Each match
                            // appends to its list and resets the field to that list's first entry,
                            // so after the loop each field shows the first option received for its
                            // category.
                            for (int i = 0; i < propList.size(); i++) {
                                String propId = String.valueOf(propList.get(i).getPropId());
                                String propValueName = propList.get(i).getPropValueName().toString();
                                switch (propId) {
                                    case "17": //职业信息
                                        workList.add(propValueName);
                                        tv_work_status.setText(workList.get(0));
                                        break;
                                    case "5": //房屋信息
                                        houseList.add(propValueName);
                                        tv_housing_conditions.setText(houseList.get(0));
                                        break;
                                    case "11": //婚姻状况
                                        maritalList.add(propValueName);
                                        tv_marital_status.setText(maritalList.get(0));
                                        break;
                                    case "15": //月收入
                                        mouthlyList.add(propValueName);
                                        tv_Monthly_income.setText(mouthlyList.get(0));
                                        break;
                                }
                            }

                        }

                        break;
                    case 2:
                        ToastUtils.showToast(PerfectDataActivity.this, "网络异常");
                        break;
                    case 3:
                        // A non-zero code shows nothing to the user.
                        if (applyReturnData.getCode() == 0) {
                            successDialog = new SuccessDialog(PerfectDataActivity.this);
                            // The confirm button closes this screen and LoginActivity; the cancel
                            // button only dismisses the dialog.
                            successDialog.setYesOnclickListener("确定", new SuccessDialog.onYesOnclickListener() {
                                @Override
                                public void onYesClick() {
                                    successDialog.dismiss();
                                    finish();
                                    ActivityManagerUtils.getInstance().finishActivityclass(LoginActivity.class);
                                    overridePendingTransition(0, 0);
                                }
                            });
                            successDialog.setNoOnclickListener("取消", new SuccessDialog.onNoOnclickListener() {
                                @Override
                                public void onNoClick() {
                                    successDialog.dismiss();
                                }
                            });
                            successDialog.show();
                        }
                        break;
                    case 4:
                        ToastUtils.showToast(PerfectDataActivity.this, "提交失败，请检查网络状态");
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
