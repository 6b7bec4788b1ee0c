/*
 * Lists products page by page in a pull-to-refresh list, requesting eight rows at a time from
 * selectProductUser with productTypeId 16 and the fragmentId argument as productSubTypeId. The
 * view starts in the refreshing state while page 1 loads; after that, pull-down reloads from page
 * 1 and pull-up asks for the next page. Each request's callbacks only post messages, and
 * handleMessage on the main thread replaces or extends creditLoanList, adjusts the footer labels
 * and completes the pull. PageIndex is shared by the pull listeners and endFailedPull, which
 * undoes the increase made by a failed pull-up. A row tap opens CreditLoanActivity with that row's
 * product id and level.
 */
package com.example.zotaifinance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.chanven.lib.cptr.loadmore.OnScrollBottomListener;
import com.example.zotaifinance.R;
import com.example.zotaifinance.activity.CreditLoanActivity;
import com.example.zotaifinance.adapter.CreditCardAdapter;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.CreditLoanData;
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

/**
 * 贷款超市首页界面Item
 */
public class ItemCreditLoanFragment extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * Log tag; the logged page numbers carry a "1" prefix when a request is sent and a "2" prefix
     * when its reply is handled.
     */
    private static final String TAG = "ItemFragment";

    /**
     * Page number of the latest request: reset to 1 on creation and on pull-down, raised by one on
     * each pull-up and lowered again when a pull-up fails. The handler compares the server's last
     * page with the page each response was for.
     */
    private int PageIndex = 1;      //信用贷款首页网络请求数据页码

    private LinearLayout ll_serach;
    private EditText ed_serach;
    private LinearLayout ll_novice;
    private PullToRefreshListView lv_credit_loan;
    /**
     * Holds the most recent parsed response; each message 1 replaces it.
     */
    private CreditLoanData creditLoanData;
    /**
     * Rows shown by creditLoanAdapter; the pull-down listener and the handler change it on the
     * main thread, then notify the adapter, and onItemClick looks rows up in it by position.
     */
    private List<CreditLoanData.DataBean.ListBean> creditLoanList;
    private CreditCardAdapter creditLoanAdapter;
    public OnScrollBottomListener onScrollBottomListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An arguments Bundle must be set before the view is created; its fragmentId value becomes
        // productSubTypeId in every request.
        String fragmentId = getArguments().getString("fragmentId");
        View contextView = inflater.inflate(R.layout.fragment_credit_loan_class, container, false);
        lv_credit_loan = (PullToRefreshListView) contextView.findViewById(R.id.lv_credit_loan);

        // Reset so that each newly created view loads from page 1 again.
        PageIndex = 1;
        //请求网络数据
        getNoviceLoanData(PageIndex, fragmentId);
        // Built after the first request goes out; its reply is handled on this same main thread
        // through the handler, so it is processed only after onCreateView returns and the list and
        // adapter exist.
        creditLoanList = new ArrayList<>();
        //实现小刷新
        lv_credit_loan.setMode(PullToRefreshBase.Mode.BOTH);

        // The (true, false) proxy covers only the pull-down header, so these texts are shown at
        // the top of the list.
        lv_credit_loan.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        lv_credit_loan.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        lv_credit_loan.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");

        // The (false, true) proxy covers only the pull-up footer; the handler blanks these labels
        // when a page beyond the last is requested and sets them back after a normal page.
        lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
        lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
        // The adapter shares this list instance, so row changes show once notifyDataSetChanged is
        // called.
        creditLoanAdapter = new CreditCardAdapter(getActivity(), creditLoanList);
        lv_credit_loan.setAdapter(creditLoanAdapter);

        lv_credit_loan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Puts the current date and time, abbreviated, into the header as its last-updated
                // text.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The rows disappear straight away, before any reply; the page 1 reply then clears
                // the list again and fills it.
                creditLoanList.clear();
                creditLoanAdapter.notifyDataSetChanged();
                PageIndex = 1;
                getNoviceLoanData(PageIndex, fragmentId); // 重新加载数据
            }

            // 上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after pages 1 and 2, PageIndex becomes 3 and page 3 is requested; a
                // failed reply lowers it back to 2 through endFailedPull.
                PageIndex = PageIndex + 1;
                getNoviceLoanData(PageIndex, fragmentId);
            }
        });
        lv_credit_loan.setOnItemClickListener(this);
        // Starts in the refreshing state; it lasts until the handler calls onRefreshComplete for the
        // first reply or failure.
        lv_credit_loan.setRefreshing(true);

        return contextView;
    }

    /**
     * 信用贷款首页网络请求数据
     */
    public void getNoviceLoanData(final int pageIndex, final String fragmentId) {

        Log.e(TAG, "1" + PageIndex);
        JSONObject json = new JSONObject();
        try {
            // The page number is sent as a string such as "2", like every other value in this
            // body.
            json.accumulate("pageNum", pageIndex + "");
            json.accumulate("pageSize", "8");
            json.accumulate("productTypeId", "16");
            json.accumulate("productSubTypeId", fragmentId);
            json.accumulate("deviceId", "6");
            // Neither callback touches views; each only sends a message, so every row and label
            // change happens in handleMessage.
            OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectProductUser"), new StringCallback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e("", "response1:" + "网络异常！");
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onResponse(String response) {
                    Log.e("", "response1:" + response);
                    // Only a body starting with '{' is parsed; message 1 carries the result and its
                    // page to the handler.
                    if (response.startsWith("{")) {
                        Gson gson = new Gson();
                        // arg1 carries the final pageIndex parameter rather than the field, so
                        // each reply is checked against the page it asked for even if PageIndex
                        // has changed since.
                        handler.obtainMessage(1, pageIndex, 0, gson.fromJson(response, CreditLoanData.class)).sendToTarget();
                    } else {
                        // Any other body is a failed request.
                        handler.sendEmptyMessage(2);
                    }
                }
            }, json);
        } catch (JSONException e) {
            // A JSONException can only come from building the body, before the post, so it is
            // printed and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Built on the main thread, so handleMessage can update the list views. Message 1 brings a
     * parsed response (obj) for page arg1; message 2 reports a failed request.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // Only code 0 changes the rows; any other code ends the pull like a failure.
                        creditLoanData = (CreditLoanData) msg.obj;
                        if (creditLoanData.getCode() == 0) {
                            List<CreditLoanData.DataBean.ListBean> listBeen = creditLoanData.getData().getList();

                            int lastPage = creditLoanData.getData().getLastPage();
                            Log.e(TAG, "2" + PageIndex);
                            // Asking beyond the server's last page adds no rows; for example,
                            // lastPage 2 and arg1 3 keep the list unchanged and set the footer
                            // text to the last-page message.
                            if (lastPage < msg.arg1) {
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("");
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");
                            } else {
                                // A page 1 reply, from the first load or a pull-down, replaces
                                // every row; replies for later pages are appended.
                                if (msg.arg1 == 1) {
                                    creditLoanList.clear();
                                    creditLoanList.addAll(listBeen);
                                } else {
                                    creditLoanList.addAll(listBeen);
                                    creditLoanAdapter.notifyDataSetChanged();
                                }
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
                                creditLoanAdapter.notifyDataSetChanged();
                            }
                            // Stops the refresh indicator after every code 0 reply, whether rows
                            // were added or not; this also ends the refreshing state set in
                            // onCreateView.
                            lv_credit_loan.onRefreshComplete();
                        } else {
                            endFailedPull();
                        }
                    } catch (Exception e) {
                        // An exception while applying the reply, for instance from an absent data
                        // object, is only printed.
                        e.printStackTrace();
                    }
                    break;
                case 2:

                    // getActivity returns null after the fragment is detached, so the toast is
                    // shown only while the fragment is added; the pull is ended either way.
                    if (ItemCreditLoanFragment.this != null && ItemCreditLoanFragment.this.isAdded()) {
                        ToastUtils.showToast(getActivity(), "网络异常！");
                    }
                    endFailedPull();

                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position includes the list's header row, so position 1 is the first entry of
        // creditLoanList.
        String productId = String.valueOf(creditLoanList.get(position - 1).getProductId());
        int hotLevel = creditLoanList.get(position - 1).getLevel();

        //跳转到对应的贷款超市详情页
        Intent intent = new Intent(getActivity(), CreditLoanActivity.class);
        // The product id is sent as a string, and the level as an int under the pLevel key.
        intent.putExtra("productId", productId);

        intent.putExtra("pLevel", hotLevel);

        startActivity(intent);
        // Passing zero for both resources disables the transition animation between the two
        // activities.
        getActivity().overridePendingTransition(0, 0);
    }

    public void setOnScrollToBottomListener(OnScrollBottomListener onScrollBottomListener) {
        this.onScrollBottomListener = onScrollBottomListener;
    }

    public interface OnScrollToBottomListener {

        void tabClick(boolean closed);
    }

    /**
     * Ends the pull after a failed or refused request; a failed pull-up gives its page number back,
     * so the next pull asks for that page again.
     */
    private void endFailedPull() {
        // For example, PageIndex 4 drops to 3; page 1 is not lowered, so a failed first load or
        // pull-down is retried as page 1.
        if (PageIndex > 1) {
            PageIndex = PageIndex - 1;
        }
        lv_credit_loan.onRefreshComplete();
    }
}
