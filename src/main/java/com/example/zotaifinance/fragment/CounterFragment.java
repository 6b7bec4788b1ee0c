/*
 * Loan calculator screen: the user enters a loan limit, a term in monthly periods and an annual
 * rate in percent, and can pick the first two from drop-down lists; the screen then shows total
 * interest and total repayment from the equal-monthly-payment formula. Edits to any of the three
 * fields are debounced through one Handler and one shared Runnable, so the result is recomputed
 * 500 ms after typing stops. The count and reset buttons compute at once. The inflated view is
 * kept in a field and reused when the view is recreated, so initView and its listeners run once
 * per fragment instance.
 */
package com.example.zotaifinance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class CounterFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view, inflated once; onCreateView hands the same instance back on later calls, and
     * onDestroyView detaches it from its old parent so it can be added again.
     */
    private View mView;
    private EditText ed_limit, ed_term, ed_work_status;
    private CheckBox checkbox_limit, checkbox_scale;
    private boolean ischeck_limit, ischeck_scale;
    private TextView tv_total, tv_interest_rate, tv_repayment_amount, tv_interest_payment, tv_payment_term;
    /**
     * Drop-down choices, copied from string-array resources in initView. A chosen entry is written
     * into its field as is, so each entry must parse as a number for the calculation to succeed.
     */
    private List<String> creditLoanTermList = new ArrayList<String>();
    private List<String> creditLoanLimitList = new ArrayList<String>();
    /**
     * One pop-up serves both drop-downs; onClick reloads its data and replaces its item listener
     * before each show.
     */
    private SpinerPopWindowCount mSpinerPopWindow;
    /**
     * Bound to the thread that constructs the fragment, so delayRun runs on that thread and can
     * update views.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null check keeps the same view, field contents and listeners when the fragment's
        // view is created again, instead of inflating and wiring a second copy.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_counter, container, false);
            initView();
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        // This removal is required because onCreateView returns the same view instance; adding a
        // view that still has a parent throws IllegalStateException.
        super.onDestroyView();
        ((ViewGroup) mView.getParent()).removeView(mView);
    }

    /*
       * 初始化控件
       */
    public void initView() {
        mSpinerPopWindow = new SpinerPopWindowCount(getActivity());
        mView.findViewById(R.id.iv_limit).setOnClickListener(this);
        mView.findViewById(R.id.iv_term).setOnClickListener(this);
        mView.findViewById(R.id.btn_count).setOnClickListener(this);
        mView.findViewById(R.id.btn_reseting).setOnClickListener(this);
        checkbox_limit = (CheckBox) mView.findViewById(R.id.checkbox_limit);
        checkbox_scale = (CheckBox) mView.findViewById(R.id.checkbox_scale);
        ed_limit = (EditText) mView.findViewById(R.id.ed_limit);
        ed_term = (EditText) mView.findViewById(R.id.ed_term);
        ed_work_status = (EditText) mView.findViewById(R.id.ed_work_status);
        tv_total = (TextView) mView.findViewById(R.id.tv_total);
        tv_interest_rate = (TextView) mView.findViewById(R.id.tv_interest_rate);
        tv_repayment_amount = (TextView) mView.findViewById(R.id.tv_repayment_amount);
        tv_interest_payment = (TextView) mView.findViewById(R.id.tv_interest_payment);
        tv_payment_term = (TextView) mView.findViewById(R.id.tv_payment_term);
        // Puts the cursor after any text the layout presets in the two fields.
        ed_limit.setSelection(ed_limit.length());
        ed_term.setSelection(ed_term.length());
        // All three watchers share delayRun. Each change cancels the pending run and schedules a
        // new one, so typing 1, 2, 0 within 500 ms, even across different fields, produces one
        // recalculation 500 ms after the last key.
        ed_limit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    handler.removeCallbacks(delayRun);
                }

                //延迟500ms，如果不再输入字符，则执行该线程的run方法
                handler.postDelayed(delayRun, 500);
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
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    handler.removeCallbacks(delayRun);
                }

                //延迟500ms，如果不再输入字符，则执行该线程的run方法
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
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    handler.removeCallbacks(delayRun);
                }

                //延迟500ms，如果不再输入字符，则执行该线程的run方法
                handler.postDelayed(delayRun, 500);
            }
        });
        // The resource arrays are copied into the lists once, since initView runs only when the
        // view is first inflated.
        String[] credit_limit = getResources().getStringArray(R.array.counter_limit);
        for (int i = 0; i < credit_limit.length; i++) {
            creditLoanLimitList.add(credit_limit[i]);
        }
        String[] credit_term = getResources().getStringArray(R.array.counter_term);
        for (int i = 0; i < credit_term.length; i++) {
            creditLoanTermList.add(credit_term[i]);
        }
        // Limit mode is the default; it is set before the listeners are attached, so no callback
        // runs for it.
        checkbox_limit.setChecked(true);
        // The two boxes act like radio buttons: checking one unchecks the other, and unchecking
        // one checks the other. The calls end because setChecked with the current state fires no
        // change event. For example, checking limit clears scale, whose listener sets limit to
        // true, which it already is.
        checkbox_limit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkbox_scale.setChecked(false);
                } else {
                    checkbox_scale.setChecked(true);
                }
            }
        });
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
        // Initial calculation from whatever text the layout presets. An empty or non-numeric field
        // makes parseDouble throw NumberFormatException, which is caught and leaves the results
        // unset.
        try {
            String limit = ed_limit.getText().toString();
            String term = ed_term.getText().toString();
            String work_status = ed_work_status.getText().toString();


            // Setting the rate text fires its watcher, so delayRun also runs 500 ms later and
            // fills the total, rate and term labels.
            ed_work_status.setText(work_status);
            double a = Double.parseDouble(limit);
            // The annual percent rate becomes a monthly fraction: 4.9 gives 4.9 / 100 / 12 ≈
            // 0.0040833.
            double i = Double.parseDouble(work_status) / 100 / 12;
            double n = Double.parseDouble(term);
            // Interest = n × payment − a, where payment = a·i·(1+i)^n / ((1+i)^n − 1); the result
            // is scaled by 10000 and truncated to int. With a = 100, i ≈ 0.0040833 and n = 240:
            // (1+i)^n ≈ 2.659, payment ≈ 0.6544, n × payment ≈ 157.07, so interest is about
            // 570665. A zero rate or zero term gives 0/0 = NaN, and the int cast turns NaN into 0.
            int interest = (int) ((n * a * i * Math.pow(1 + i, n) / (Math.pow(1 + i, n) - 1) - a) * 10000);
            tv_interest_payment.setText(String.valueOf(interest));
            tv_repayment_amount.setText(String.valueOf((int) a * 10000 + interest));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Debounced recalculation. It copies the three inputs into the total, rate and term labels,
     * writing "0" for an empty field, then parses the labels rather than the fields. An empty
     * field therefore yields 0 interest instead of a parse failure, while non-numeric text still
     * throws and is caught.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            try {
                // Moves the cursor to the end of both fields, including text that was set in code,
                // such as a drop-down choice.
                ed_limit.setSelection(ed_limit.length());
                ed_term.setSelection(ed_term.length());
                String limit = ed_limit.getText().toString();
                String term = ed_term.getText().toString();
                String work_status = ed_work_status.getText().toString();
                if (StringUtils.isEmpty(limit)) {
                    tv_total.setText("0");
                } else {
                    tv_total.setText(limit);
                }
                if (StringUtils.isEmpty(term)) {
                    tv_payment_term.setText("0");
                } else {
                    tv_payment_term.setText(term);
                }
                if (StringUtils.isEmpty(work_status)) {
                    tv_interest_rate.setText("0");
                } else {
                    tv_interest_rate.setText(work_status);
                }
                double a = Double.parseDouble(String.valueOf(tv_total.getText()));
                double i = Double.parseDouble(String.valueOf(tv_interest_rate.getText())) / 100 / 12;
                double n = Double.parseDouble(String.valueOf(tv_payment_term.getText()));
                int interest = (int) ((n * a * i * Math.pow(1 + i, n) / (Math.pow(1 + i, n) - 1) - a) * 10000);
                tv_interest_payment.setText(String.valueOf(interest));
                tv_repayment_amount.setText(String.valueOf((int) (a * 10000) + interest));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_limit:
                // Hides the keyboard before the pop-up opens below the field.
                hideIputKeyboard();
                mSpinerPopWindow.refreshData(creditLoanLimitList, 0);
                // The listener is replaced on every open because the same pop-up also serves the
                // term list. Picking an item writes its text into ed_limit, which fires the
                // watcher and the debounced recalculation.
                mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
                    @Override
                    public void onItemClick(int pos) {
                        if (pos >= 0 && pos <= creditLoanLimitList.size()) {
                            String value = creditLoanLimitList.get(pos);
                            ed_limit.setText(value);
                        }
                    }
                });
                // After the pop-up opens, focus moves to the field with the cursor at the end, so
                // the chosen value can also be edited by hand.
                showSpinWindow(ed_limit);
                ed_limit.setSelection(ed_limit.length());
                ed_limit.setFocusable(true);
                ed_limit.setFocusableInTouchMode(true);
                ed_limit.requestFocus();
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
                ed_term.setFocusable(true);
                ed_term.setFocusableInTouchMode(true);
                ed_term.requestFocus();
                break;
            // Count requires a rate; without one, a toast asks for it. A missing or non-numeric
            // limit or term throws inside the try, and the previous results stay shown.
            case R.id.btn_count:
                String limit = ed_limit.getText().toString();
                String term = ed_term.getText().toString();
                String work_status = ed_work_status.getText().toString();
                if (StringUtils.isEmpty(work_status)) {
                    ToastUtils.show(getActivity(), "请填写贷款利率");
                } else if (!ischeck_limit) {
                    try {
                        double a = Double.parseDouble(limit);
                        double i = Double.parseDouble(work_status) / 100 / 12;
                        double n = Double.parseDouble(term);
                        int interest = (int) ((n * a * i * Math.pow(1 + i, n) / (Math.pow(1 + i, n) - 1) - a) * 10000);
                        tv_interest_payment.setText(String.valueOf(interest));
                        tv_repayment_amount.setText(String.valueOf((int) (a * 10000) + interest));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Reset writes the defaults into the fields and labels and computes at once. 100, 240
            // and 4.9 give interest of about 570665 and repayment of 1000000 plus that. The three
            // setText calls also fire the watchers, so delayRun repeats the same calculation 500
            // ms later.
            case R.id.btn_reseting:
                ed_limit.setText("100");
                ed_term.setText("240");
                ed_work_status.setText("4.9");
                tv_total.setText("100");
                tv_interest_rate.setText("4.9");
                tv_payment_term.setText("240");
                double a = Double.parseDouble(ed_limit.getText().toString());
                double i = Double.parseDouble(ed_work_status.getText().toString()) / 100 / 12;
                double n = Double.parseDouble(ed_term.getText().toString());
                int interest = (int) ((n * a * i * Math.pow(1 + i, n) / (Math.pow(1 + i, n) - 1) - a) * 10000);
                tv_interest_payment.setText(String.valueOf(interest));
                tv_repayment_amount.setText(String.valueOf((int) a * 10000 + interest));

                break;
            default:
                break;
        }
    }

    /**
     * Makes the pop-up as wide as the anchor field and opens it directly below the field.
     */
    private void showSpinWindow(TextView Tview) {
        mSpinerPopWindow.setWidth(Tview.getWidth());
        mSpinerPopWindow.showAsDropDown(Tview);
    }


    /**
     * Posts the work through runOnUiThread, so it may be called from any thread; the fragment must
     * be attached, because getActivity() is dereferenced at once.
     */
    public void hideIputKeyboard() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                InputMethodManager mInputKeyBoard = (InputMethodManager) MyApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding the keyboard needs a window token, so nothing happens when no view in the
                // activity has focus. The soft-input mode change keeps the keyboard hidden when
                // the window next gains focus.
                if (getActivity().getCurrentFocus() != null) {
                    mInputKeyBoard.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        });
    }
}
