/*
 * Loan calculator screen with three input fields: amount, term and rate. Every edit cancels and
 * reposts one shared Runnable on a Handler. After a pause of 800 ms (amount) or 500 ms (term,
 * rate), the raw field text is copied into the summary views. The count button checks the fields
 * and, while ischeck_limit is false, computes interest and total repayment from an annuity-style
 * formula. Two icon buttons open one shared drop-down popup filled from string-array resources,
 * and two checkboxes are kept mutually exclusive.
 */
package com.example.zotaifinance.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.AbstractSpinerAdapter;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.costomView.SpinerPopWindowCount;
import com.example.zotaifinance.utils.StringUtils;
import com.example.zotaifinance.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HouseLoanCounterActivity extends BaseActivity implements View.OnClickListener {
    private EditText ed_limit, ed_term, ed_work_status;
    private TextView tv_total, tv_interest_rate, tv_repayment_amount, tv_interest_payment, tv_payment_term;
    private SpinerPopWindowCount mSpinerPopWindow;
    /**
     * Both option lists are filled once in initView from resources and reused each time a popup
     * opens.
     */
    private List<String> creditLoanTermList = new ArrayList<>();
    private List<String> creditLoanLimitList = new ArrayList<>();
    private boolean ischeck_limit, ischeck_scale;
    /**
     * Created with the activity on the main thread, so delayRun runs on the UI thread and may
     * touch views.
     */
    private Handler handler = new Handler();
    private CheckBox checkbox_limit, checkbox_scale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_loan_counter);
        initView();

    }

    public void initView() {
        // One popup serves both icon buttons; each opening replaces its data and its item
        // listener.
        mSpinerPopWindow = new SpinerPopWindowCount(this);
        findViewById(R.id.iv_loan_back).setOnClickListener(this);
        findViewById(R.id.iv_limit).setOnClickListener(this);
        findViewById(R.id.iv_term).setOnClickListener(this);
        findViewById(R.id.btn_count).setOnClickListener(this);
        findViewById(R.id.btn_reseting).setOnClickListener(this);
        checkbox_limit = (CheckBox) findViewById(R.id.checkbox_limit);
        checkbox_scale = (CheckBox) findViewById(R.id.checkbox_scale);
        ed_limit = (EditText) findViewById(R.id.ed_limit);
        ed_term = (EditText) findViewById(R.id.ed_term);
        ed_work_status = (EditText) findViewById(R.id.ed_work_status);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_interest_rate = (TextView) findViewById(R.id.tv_interest_rate);
        tv_repayment_amount = (TextView) findViewById(R.id.tv_repayment_amount);
        tv_interest_payment = (TextView) findViewById(R.id.tv_interest_payment);
        tv_payment_term = (TextView) findViewById(R.id.tv_payment_term);
        // Moving the cursor to the text's length places it after any preset text in the layout.
        ed_limit.setSelection(ed_limit.length());
        ed_term.setSelection(ed_term.length());

        ed_limit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Dropping the pending run means only the last edit within the window triggers an
                // update. delayRun is a field set at construction, so it is already non-null here.
                if (delayRun != null) {
                    handler.removeCallbacks(delayRun);
                }
                handler.postDelayed(delayRun, 800);
            }
        });
        ed_term.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (delayRun != null) {
                    handler.removeCallbacks(delayRun);
                }
                // Term and rate share a shorter 500 ms wait, but all three watchers cancel the
                // same Runnable, so whichever field was edited last sets the delay.
                handler.postDelayed(delayRun, 500);
            }
        });
        ed_work_status.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (delayRun != null) {
                    handler.removeCallbacks(delayRun);
                }
                handler.postDelayed(delayRun, 500);
            }
        });

        // Both resource arrays are copied into the lists in their resource order, which is the
        // order shown in the popup.
        String[] credit_limit = getResources().getStringArray(R.array.credit_limit);
        for (int i = 0; i < credit_limit.length; i++) {
            creditLoanLimitList.add(credit_limit[i]);
        }
        String[] credit_term = getResources().getStringArray(R.array.credit_term);
        for (int i = 0; i < credit_term.length; i++) {
            creditLoanTermList.add(credit_term[i]);
        }

        // This is set before any listener is attached, so it does not uncheck checkbox_scale; that
        // box starts in whatever state the layout gives it.
        checkbox_limit.setChecked(true);
        checkbox_limit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking this box unchecks checkbox_scale, and unchecking it checks
                // checkbox_scale. The other listener then calls setChecked(true) on this box,
                // which is already checked, so no further callback fires and the chain ends.
                if (isChecked) {
                    checkbox_scale.setChecked(false);
                } else {
                    checkbox_scale.setChecked(true);
                }
            }
        });
        // Mirror of the checkbox_limit listener, so exactly one of the two stays checked after any
        // user toggle.
        checkbox_scale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkbox_limit.setChecked(false);
                } else {
                    checkbox_limit.setChecked(true);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_count:
                String limit = ed_limit.getText().toString();
                String term = ed_term.getText().toString();
                String work_status = ed_work_status.getText().toString();
                // An empty field, or a lone decimal point, is refused before Double.parseDouble
                // reads it.
                if (StringUtils.isEmpty(limit) || ".".equals(limit)) {
                    ToastUtils.showToast(this, "请填写贷款金额");
                } else if (StringUtils.isEmpty(term)) {
                    ToastUtils.showToast(this, "请填写贷款期限");
                } else if (StringUtils.isEmpty(work_status) || ".".equals(work_status)) {
                    ToastUtils.showToast(this, "请填写贷款利率");
                } else {
                    // ischeck_limit is not assigned in this class, so it keeps its default false
                    // and the calculation runs whenever the checks pass.
                    if (!ischeck_limit) {
                        double dk_limit = Double.parseDouble(limit);
                        double dk_lilv = Double.parseDouble(work_status);
                        double dk_term = Double.parseDouble(term);
                        // The rate is typed as a percent and used as the per-period rate: 10
                        // becomes 0.1. The term is used directly as the number of periods.
                        double dk_lilv_x = dk_lilv / 100;
                        //利息－》万
                        int interest = (int) ((dk_limit * dk_term * dk_lilv_x * Math.pow(1 + dk_lilv_x, dk_term) / (Math.pow(1 + dk_lilv_x, dk_term) - 1) - dk_limit) * 10000);
                        // Example with amount 10, term 2 and rate 10: r = 0.1 and 1.1^2 = 1.21.
                        // 10*2*0.1*1.21/0.21 ≈ 11.5238, minus 10 gives 1.5238, and times 10000
                        // truncated gives 15238. A term or rate of 0 makes the denominator 0, the
                        // result NaN, and the int cast turns it into 0.
                        tv_interest_payment.setText(String.valueOf(interest));
                        // With the example above this shows 100000 + 15238 as a double,
                        // "115238.0".
                        tv_repayment_amount.setText(String.valueOf(dk_limit * 10000 + interest));
                    }
                }
                break;
            case R.id.iv_limit:
                hideIputKeyboard();
                // The listener is set again on every opening so that a pick writes into the field
                // whose icon was tapped.
                mSpinerPopWindow.refreshData(creditLoanLimitList, 0);
                mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos >= 0 && pos <= creditLoanLimitList.size()) {
                            String value = creditLoanLimitList.get(pos);
                            // Writing into ed_limit fires its text watcher, so the summary views
                            // update after the usual delay.
                            ed_limit.setText(value);
                        }
                    }
                });
                showSpinWindow(ed_limit);
                // Runs as soon as the popup is shown, before any item is picked.
                ed_limit.setSelection(ed_limit.length());
                break;
            case R.id.iv_term:
                hideIputKeyboard();
                mSpinerPopWindow.refreshData(creditLoanTermList, 0);
                mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos >= 0 && pos <= creditLoanTermList.size()) {
                            String value = creditLoanTermList.get(pos);
                            ed_term.setText(value);
                        }
                    }
                });
                showSpinWindow(ed_term);
                ed_term.setSelection(ed_term.length());
                break;
            case R.id.btn_reseting:
                // These setText calls fire the watchers. About 500 ms later delayRun writes "0"
                // back into tv_total and tv_payment_term, overriding the clears below.
                ed_limit.setText("0");
                ed_term.setText("0");
                ed_work_status.setText("");
                tv_total.setText("");
                tv_interest_rate.setText("");
                tv_repayment_amount.setText("");
                tv_interest_payment.setText("");
                tv_payment_term.setText("");
                break;
            case R.id.iv_loan_back:
                finish();
                // Passing 0 for both animations closes the screen with no transition.
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * The popup takes the anchor's measured width, which is known by click time because the view
     * has been laid out.
     */
    private void showSpinWindow(TextView Tview) {
        mSpinerPopWindow.setWidth(Tview.getWidth());
        mSpinerPopWindow.showAsDropDown(Tview);
    }

    /**
     * Copies the raw field text into the summary views without parsing it, so partial input such
     * as "." shows as typed.
     */
    private Runnable delayRun = new Runnable() {

        @Override
        public void run() {
            ed_limit.setSelection(ed_limit.length());
            ed_term.setSelection(ed_term.length());
            String limit = ed_limit.getText().toString();
            String term = ed_term.getText().toString();
            String work_status = ed_work_status.getText().toString();
            tv_total.setText(limit);
            tv_payment_term.setText(term);
            tv_interest_rate.setText(work_status);

        }
    };
    /*隐藏软键盘*/

    public void hideIputKeyboard() {
        // onClick already runs on the UI thread, where runOnUiThread runs the block at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                InputMethodManager mInputKeyBoard = (InputMethodManager) MyApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);

                // The keyboard is hidden only when some view has focus, because its window token
                // is needed. The window is also set to keep the keyboard hidden.
                if (getCurrentFocus() != null) {
                    mInputKeyBoard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }

            }
        });

    }
}
