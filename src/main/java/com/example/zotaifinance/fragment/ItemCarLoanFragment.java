/*
 * Shows one product subtype, chosen by the "fragmentId" argument, as a paged pull-to-refresh list:
 * pulling down reloads page 1, and pulling up requests the next page of six items.
 * getNoviceLoanData posts each page request as JSON, parses the reply with Gson in its callback
 * and passes it to the handler tagged with its page number; the handler merges it into
 * creditLoanList and ends the pull. PageIndex is the shared page counter: the refresh listener
 * sets or advances it before each request, and endFailedPull steps it back. Tapping a row opens
 * CreditLoanActivity for that product.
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
import android.widget.Toast;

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

public class ItemCarLoanFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "ItemFragment";
    private PullToRefreshListView lv_credit_loan;
    /**
     * Backing list of the adapter. It is created after the first request is sent, which works
     * because replies reach it only through the handler, and handler messages run after
     * onCreateView has returned on the same thread.
     */
    private List<CreditLoanData.DataBean.ListBean> creditLoanList;
    private CreditCardAdapter creditLoanAdapter;
    private CreditLoanData creditLoanData;
    private LinearLayout ll_novice, ll_serach;
    private EditText ed_serach;
    /**
     * Page most recently requested; it starts at 1.
     */
    private int PageIndex = 1;
    private Toast toast;
    public OnScrollBottomListener onScrollBottomListener;
    /**
     * Network results reach the list only through this handler: what 1 is a parsed response (obj)
     * for page arg1, what 2 is a failure. List and adapter changes therefore happen on the thread
     * that created the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // Each message brings its own response and the page it was asked for, so
                        // replies that overlap are each applied to their own page.
                        creditLoanData = (CreditLoanData) msg.obj;
                        if (creditLoanData.getCode() == 0) {
                            List<CreditLoanData.DataBean.ListBean> listBeen = creditLoanData.getData().getList();
                            int lastPage = creditLoanData.getData().getLastPage();
                            Log.e(TAG, "2" + PageIndex);
                            // A page within lastPage is applied: page 1 replaces the whole list,
                            // and any later page is appended. A page past lastPage adds nothing
                            // and blanks the pull-up prompts, leaving only the end-of-list release
                            // text.
                            if (lastPage >= msg.arg1) {
                                if (msg.arg1 == 1) {
                                    creditLoanList.clear();
                                    creditLoanList.addAll(listBeen);
                                } else {
                                    creditLoanList.addAll(listBeen);
                                    creditLoanAdapter.notifyDataSetChanged();
                                }
                                // Restores the normal pull-up prompts in case an earlier reply
                                // blanked them.
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
                                creditLoanAdapter.notifyDataSetChanged();
                            } else {
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("");
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");
                            }
                            // Ends the pull in both branches, whether or not the page was applied.
                            lv_credit_loan.onRefreshComplete();
                        } else {
                            // A refused page ends the pull like a failed one.
                            endFailedPull();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // The toast needs an attached activity, so it is skipped once the fragment is
                    // no longer added; the pull is still ended below.
                    if (ItemCarLoanFragment.this != null && ItemCarLoanFragment.this.isAdded()) {
                        ToastUtils.showToast(ItemCarLoanFragment.this.getActivity(), "网络异常！");
                    }
                    endFailedPull();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments holding a "fragmentId" string. getArguments() returns null when none
        // were set, and the next line would then throw.
        Bundle bundle = getArguments();
        String fragmentId = bundle.getString("fragmentId");
        View contextView = inflater.inflate(R.layout.fragment_credit_loan_class, container, false);
        lv_credit_loan = (PullToRefreshListView) contextView.findViewById(R.id.lv_credit_loan);
        PageIndex = 1;
        getNoviceLoanData(PageIndex, fragmentId);
        creditLoanList = new ArrayList<>();
        // BOTH enables pull-down at the top and pull-up at the bottom. getLoadingLayoutProxy(true,
        // false) addresses the header labels, and (false, true) addresses the footer labels.
        lv_credit_loan.setMode(PullToRefreshBase.Mode.BOTH);
        lv_credit_loan.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        lv_credit_loan.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        lv_credit_loan.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
        lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
        lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
        creditLoanAdapter = new CreditCardAdapter(getActivity(), creditLoanList);
        lv_credit_loan.setAdapter(creditLoanAdapter);
        lv_credit_loan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // Pull-down empties the list at once and restarts from page 1; the page-1 reply
                // fills it again.
                creditLoanList.clear();
                creditLoanAdapter.notifyDataSetChanged();
                PageIndex = 1;
                getNoviceLoanData(PageIndex, fragmentId);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                PageIndex = PageIndex + 1;
                // The counter advances before the request is sent; a failed request for page 3
                // returns it to 2.
                getNoviceLoanData(PageIndex, fragmentId);
            }

        });
        lv_credit_loan.setOnItemClickListener(this);
        lv_credit_loan.setRefreshing(true);

        return contextView;
    }

    /**
     * pageIndex is captured by the callback and sent as arg1, so the handler applies each reply to
     * the page it requested even if PageIndex has moved on. Every value in the request body,
     * including the page size of 6, is sent as a string.
     */
    public void getNoviceLoanData(final int pageIndex, final String fragmentId) {
        Log.e(TAG, "1" + PageIndex);
        JSONObject json = new JSONObject();
        try {
            json.accumulate("pageNum", pageIndex + "");
            json.accumulate("pageSize", "6");
            json.accumulate("productTypeId", "14");
            json.accumulate("productSubTypeId", fragmentId);
            json.accumulate("deviceId", "6");
            OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectProductUser"),
                    new StringCallback() {

                        @Override
                        public void onFailure(Request request, IOException e) {
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            // Only bodies starting with "{" are parsed as JSON. Anything else is
                            // handled as a failed request without touching the list.
                            if (response.startsWith("{")) {
                                Gson gson = new Gson();
                                handler.obtainMessage(1, pageIndex, 0, gson.fromJson(response, CreditLoanData.class)).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    },
                    json);
        } catch (JSONException e) {
            // When building or posting the request throws, no message reaches the handler, so
            // nothing calls onRefreshComplete for this request.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public interface OnScrollToBottomListener {
        void tabClick(boolean type);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are one higher than list indices because the pull-to-refresh list counts its
        // header as row 0; position 1 is creditLoanList index 0.
        String producetId = String.valueOf(creditLoanList.get(position - 1).getProductId());
        int hotLevel = creditLoanList.get(position - 1).getLevel();
        Intent intent = new Intent(getActivity(), CreditLoanActivity.class);
        intent.putExtra("productId", producetId);
        intent.putExtra("pLevel", hotLevel);
        startActivity(intent);
        // Passing 0, 0 turns off the activity transition animation.
        getActivity().overridePendingTransition(0, 0);
    }

    public void setOnScrollToBottomListener(OnScrollBottomListener mOnScrollBottomListener) {
        this.onScrollBottomListener = mOnScrollBottomListener;
    }

    /**
     * Ends the pull after a failed or refused request; a failed pull-up gives its page number back,
     * so the next pull asks for that page again.
     */
    private void endFailedPull() {
        // The counter never drops below 1, so a failed reload still asks for page 1 next time.
        if (PageIndex > 1) {
            PageIndex = PageIndex - 1;
        }
        lv_credit_loan.onRefreshComplete();
    }
}
