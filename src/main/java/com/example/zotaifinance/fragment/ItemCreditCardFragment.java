/*
 * Shows a paged list of products in a pull-to-refresh list, fetched from the selectProductUser
 * service eight rows at a time with productTypeId 17 and productSubTypeId taken from the
 * fragment's fragmentId argument. onCreateView sends the page 1 request, then wires pull-down to
 * restart from page 1 and pull-up to ask for the next page. getNoviceLoanData posts the request,
 * and its callbacks only send messages to the handler, which on the main thread replaces or
 * extends creditLoanList, sets the footer labels and ends the pull. PageIndex is the page counter
 * that the pull listeners and endFailedPull move up and down. Tapping a row opens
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
public class ItemCreditCardFragment extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * Log tag; the "1" and "2" prefixes on the logged page numbers mark when a request is sent and
     * when its reply is handled.
     */
    private static final String TAG = "ItemFragment";

    /**
     * Page number of the latest request: 1 after creation or pull-down, one higher after each
     * pull-up, and one lower again after a pull-up fails. The handler checks the server's last page
     * against the page each response was for.
     */
    private int PageIndex = 1;      //信用贷款首页网络请求数据页码

    private LinearLayout ll_serach;
    private EditText ed_serach;
    private LinearLayout ll_novice;
    private PullToRefreshListView lv_credit_loan;
    /**
     * Last parsed response; the handler overwrites it with each message 1.
     */
    private CreditLoanData creditLoanData;
    /**
     * Backing list handed to creditLoanAdapter; the pull-down listener and the handler change it
     * on the main thread and then notify the adapter, and onItemClick reads it by position.
     */
    private List<CreditLoanData.DataBean.ListBean> creditLoanList;
    private CreditCardAdapter creditLoanAdapter;
    public OnScrollBottomListener onScrollBottomListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle; its fragmentId string is sent as
        // productSubTypeId on every request this fragment makes.
        String fragmentId = getArguments().getString("fragmentId");
        View contextView = inflater.inflate(R.layout.fragment_credit_loan_class, container, false);
        lv_credit_loan = (PullToRefreshListView) contextView.findViewById(R.id.lv_credit_loan);

        // Reset here so that a recreated view starts again from page 1 rather than from the page
        // reached before.
        PageIndex = 1;
        //请求网络数据
        getNoviceLoanData(PageIndex, fragmentId);
        // The list is created after the first request is sent; the reply is handled by the handler
        // on this same main thread, so it cannot run before onCreateView has returned and the list
        // and adapter exist.
        creditLoanList = new ArrayList<>();
        //实现小刷新
        lv_credit_loan.setMode(PullToRefreshBase.Mode.BOTH);

        // getLoadingLayoutProxy(true, false) addresses only the pull-down header, so these three
        // texts apply to the top of the list.
        lv_credit_loan.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        lv_credit_loan.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        lv_credit_loan.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");

        // getLoadingLayoutProxy(false, true) addresses only the pull-up footer; the handler blanks
        // these labels once a page past the last one is asked for, and restores them after a
        // normal page.
        lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
        lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
        // The adapter holds the same list instance, so changes to creditLoanList appear after
        // notifyDataSetChanged.
        creditLoanAdapter = new CreditCardAdapter(getActivity(), creditLoanList);
        lv_credit_loan.setAdapter(creditLoanAdapter);

        lv_credit_loan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the header with the current date and time, in abbreviated form, as its
                // last-updated text.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Rows are emptied at once, before the reply arrives; the page 1 reply clears
                // again and fills them.
                creditLoanList.clear();
                creditLoanAdapter.notifyDataSetChanged();
                PageIndex = 1;
                getNoviceLoanData(PageIndex, fragmentId); // 重新加载数据
            }

            // 上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with pages 1 and 2 shown, PageIndex becomes 3 and page 3 is
                // requested; if that request fails, endFailedPull brings it back to 2.
                PageIndex = PageIndex + 1;
                getNoviceLoanData(PageIndex, fragmentId);
            }
        });
        lv_credit_loan.setOnItemClickListener(this);
        // Leaves the list out of the refreshing state while the first request runs; the handler
        // calls onRefreshComplete again when that request ends.
        lv_credit_loan.onRefreshComplete();

        return contextView;
    }

    /**
     * 信用贷款首页网络请求数据
     */
    public void getNoviceLoanData(final int pageIndex, final String fragmentId) {

        Log.e(TAG, "1" + PageIndex);
        JSONObject json = new JSONObject();
        try {
            // pageIndex + "" turns the page into a string such as "3"; every value in the request
            // body is sent as a string.
            json.accumulate("pageNum", pageIndex + "");
            json.accumulate("pageSize", "8");
            json.accumulate("productTypeId", "17");
            json.accumulate("productSubTypeId", fragmentId);
            json.accumulate("deviceId", "6");
            // The callbacks change no views or rows themselves; they only post messages, so all
            // list and label updates happen in handleMessage.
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
                    // page to the handler. Any other body is a failed request, message 2.
                    if (response.startsWith("{")) {
                        Gson gson = new Gson();
                        // The page goes in arg1 from the final parameter, not from PageIndex, so
                        // the handler judges each reply by the page it was requested for even if
                        // PageIndex has moved since.
                        handler.obtainMessage(1, pageIndex, 0, gson.fromJson(response, CreditLoanData.class)).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(2);

                    }
                }
            }, json);
        } catch (JSONException e) {
            // A failure while building the body stops before the post, and any other exception
            // here is only printed; in either case no message reaches the handler from this call.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch the views. Message 1:
     * obj is a parsed response for page arg1. Message 2: the request failed.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // Only code 0 updates the list; any other code ends the pull like a failure.
                        creditLoanData = (CreditLoanData) msg.obj;
                        if (creditLoanData.getCode() == 0) {
                            List<CreditLoanData.DataBean.ListBean> listBeen = creditLoanData.getData().getList();

                            int lastPage = creditLoanData.getData().getLastPage();
                            Log.e(TAG, "2" + PageIndex);
                            // A page past the server's last one adds no rows; for example,
                            // lastPage 3 with arg1 4 leaves the list as it is and switches the
                            // footer text to the last-page message.
                            if (lastPage < msg.arg1) {
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("");
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");
                            } else {
                                // Page 1 replaces all rows, which also covers the reply to a
                                // pull-down; any later page is appended after the rows already
                                // shown.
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
                            // Called in both branches, so the header or footer indicator stops
                            // after every code 0 reply.
                            lv_credit_loan.onRefreshComplete();
                        } else {
                            endFailedPull();
                        }
                    } catch (Exception e) {
                        // Any exception while applying a reply, such as from a missing data
                        // object, is only printed.
                        e.printStackTrace();
                    }
                    break;
                case 2:

                    // isAdded is checked because getActivity returns null once the fragment is
                    // detached; no toast is shown then, but the pull is still ended.
                    if (ItemCreditCardFragment.this != null && ItemCreditCardFragment.this.isAdded()) {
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
        // Position counts the list's header row, so position 1 maps to creditLoanList index 0.
        String productId = String.valueOf(creditLoanList.get(position - 1).getProductId());
        int hotLevel = creditLoanList.get(position - 1).getLevel();

        //跳转到对应的贷款超市详情页
        Intent intent = new Intent(getActivity(), CreditLoanActivity.class);
        // The product id is passed as a string under productId, and the level as an int under
        // pLevel.
        intent.putExtra("productId", productId);

        intent.putExtra("pLevel", hotLevel);

        startActivity(intent);
        // Zero for both animation resources turns off the transition animation between the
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
        // For example, PageIndex 3 becomes 2; page 1 is never lowered, so after a failed first
        // load or pull-down the next request still asks for page 1.
        if (PageIndex > 1) {
            PageIndex = PageIndex - 1;
        }
        lv_credit_loan.onRefreshComplete();
    }
}
