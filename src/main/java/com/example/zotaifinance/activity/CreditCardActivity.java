/*
 * Shows a paged, pull-to-refresh list of credit card offers. getPayrollLoanData requests one page
 * on a background thread. The callback parses the reply into creditCardData and posts message 1,
 * or posts message 2 when the reply is not JSON or the request fails. The handler then appends or
 * replaces rows in creditLoanDataList and ends the refresh. PageIndex is shared between the pull
 * listeners and the handler: pull-down resets it to 1, pull-up raises it before the request, and
 * endFailedPull lowers it after a failure. Tapping a row opens CreditCardLoanDetailActivity with
 * that card's link and bank name.
 */
package com.example.zotaifinance.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.CreditCardLoanAdapter;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.CreditCardData;
import com.example.zotaifinance.utils.StatusBarUtil;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private PullToRefreshListView lv_credit_loan;
    /**
     * The adapter's backing list. It is cleared by the pull-down listener and filled by the
     * handler, so every change must be followed by notifyDataSetChanged.
     */
    private List<CreditCardData.DataBean.ListBean> creditLoanDataList;
    private CreditCardLoanAdapter adapter;
    private CreditCardData creditCardData;
    /**
     * One-based number of the page most recently requested. The handler compares it with the
     * server's last page.
     */
    private int PageIndex = 1;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);

        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        // Lets the layout extend under the status and navigation bars. LAYOUT_STABLE keeps the
        // insets constant while those bars are shown or hidden.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        initView();
    }

    public void initView() {
        PageIndex = 1;
        // Starting the request before the list is set up works because its reply is handled
        // through the main thread's queue, after onCreate has returned.
        getPayrollLoanData(PageIndex);

        lv_credit_loan = (PullToRefreshListView) findViewById(R.id.lv_credit_loan);
        findViewById(R.id.iv_credit_card_back).setOnClickListener(this);

        creditLoanDataList = new ArrayList<>();
        adapter = new CreditCardLoanAdapter(this, creditLoanDataList);
        lv_credit_loan.setAdapter(adapter);
        // BOTH enables pull-down (reload page 1) and pull-up (next page).
        lv_credit_loan.setMode(PullToRefreshBase.Mode.BOTH);
        // The arguments (true, false) select the header labels; (false, true) below select the
        // footer labels that the handler later changes.
        lv_credit_loan.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        lv_credit_loan.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        lv_credit_loan.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
        lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
        lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");

        lv_credit_loan.setOnItemClickListener(this);
        lv_credit_loan.onRefreshComplete();

        lv_credit_loan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Rows are cleared at once and the adapter is told. The handler also clears the
                // list again for page 1 before adding the new rows.
                creditLoanDataList.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                getPayrollLoanData(PageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The number is raised before the response arrives. It is not lowered when the
                // page turns out to be past the last one; the handler lowers it when the request
                // fails.
                PageIndex = PageIndex + 1;
                getPayrollLoanData(PageIndex);
            }
        });
    }

    // 获取信用数据
    public void getPayrollLoanData(final int pageIndex) {
        new Thread() {
            public void run() {
                super.run();
                JSONObject json = new JSONObject();
                try {
                    // The page number is sent as an integer, the other fields as strings.
                    json.accumulate("pageNum", pageIndex);
                    json.accumulate("pageSize", "8");
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectCreditCard"),
                            new StringCallback() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    handler.sendEmptyMessage(2);
                                }

                                @Override
                                public void onResponse(String response) {
                                    if (response.startsWith("{")) {
                                        Gson gson = new Gson();
                                        creditCardData = gson.fromJson(response, CreditCardData.class);
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        // A reply that is not JSON is treated like a network
                                        // failure, so the page number is also given back.
                                        handler.sendEmptyMessage(2);
                                    }
                                }
                            }
                            , json);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view's positions count one header row before the data, so position 1 is the
        // first row of creditLoanDataList.
        String linkUrlPc = creditLoanDataList.get(position - 1).getLinkUrlPc();
        String bankName = creditLoanDataList.get(position - 1).getBankName();
        Intent intent = new Intent(MyApplication.context, CreditCardLoanDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("linkUrlPc", linkUrlPc);
        bundle.putString("bankName", bankName);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_credit_card_back:
                finish();
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Message 1 means creditCardData holds the page just requested; message 2 means the request
     * failed or the reply was not JSON. A failed pull-up lowers the page number again.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        if (creditCardData.getCode() == 0) {
                            List<CreditCardData.DataBean.ListBean> listBeen = creditCardData.getData().getList();
                            int lastPage = creditCardData.getData().getLastPage();
                            // Past the last page nothing is added and only the footer labels
                            // change. For example, with lastPage 3, a pull-up asking for page 4
                            // leaves the rows unchanged and the footer reads as the last page.
                            if (lastPage >= PageIndex) {
                                // Page 1 replaces every row, so a reload never keeps rows from
                                // before.
                                if (PageIndex == 1) {
                                    creditLoanDataList.clear();
                                    creditLoanDataList.addAll(listBeen);
                                } else {
                                    creditLoanDataList.addAll(listBeen);
                                }
                                // Restores the footer labels in case an earlier past-the-end reply
                                // blanked them.
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
                                adapter.notifyDataSetChanged();
                            } else {
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("");
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");
                            }
                            // Ends the pull animation in both branches, including the past-the-end
                            // one.
                            lv_credit_loan.onRefreshComplete();
                        } else {
                            endFailedPull();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception while reading the reply, such as missing data, is handled
                        // like a refused request.
                        endFailedPull();
                    }
                    break;
                case 2:
                    ToastUtils.showToast(CreditCardActivity.this, "网络异常");
                    endFailedPull();
                    break;
            }
        }
    };

    /**
     * Ends the pull after a failed or refused request; a failed pull-up gives its page number back,
     * so the next pull asks for that page again.
     */
    private void endFailedPull() {
        // Page 1 is never lowered. For example, a pull-up that moved the page from 2 to 3 and then
        // failed sets it back to 2.
        if (PageIndex > 1) {
            PageIndex = PageIndex - 1;
        }
        lv_credit_loan.onRefreshComplete();
    }
}
