/*
 * Shows a pull-to-refresh list of VIP-only products of the type given by the "fragmentId"
 * argument, loaded six at a time. Pull-down sets PageIndex to 1 and empties the list, and pull-up
 * raises PageIndex; both call getNoviceLoanData. That method posts the request, and its callback
 * parses the reply into creditLoanData before sending message 1, or sends message 2 on failure.
 * The handler replaces or extends creditLoanList, sets the footer labels for more pages or the
 * last page, and ends the refresh. Tapping a row opens CreditLoanActivity with the product id and
 * level.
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
import com.example.zotaifinance.adapter.CreditVIPAdapter;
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

public class ItemVIPFragment extends Fragment implements AdapterView.OnItemClickListener{
    private PullToRefreshListView lv_credit_loan;
    private LinearLayout ll_novice,ll_serach;
    private EditText ed_serach;
    /**
     * Parsed reply, written by the network callback before message 1 and read only by the handler.
     */
    private CreditLoanData creditLoanData;
    /**
     * Rows shown by creditVIPAdapter. It is changed in place with clear and addAll, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<CreditLoanData.DataBean.ListBean> creditLoanList;
    private CreditVIPAdapter creditVIPAdapter;
    /**
     * Current page, starting at 1. Pull-up raises it, message 2 lowers it when above 1, and the
     * handler compares it with lastPage.
     */
    private int PageIndex = 1;
    private static final String TAG = "ItemFragment";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A "fragmentId" string is required in the arguments. Here it is sent as productTypeId,
        // and the refresh listener reuses it for every later page.
        String fragmentId=getArguments().getString("fragmentId");
        View contextView=inflater.inflate(R.layout.fragment_credit_loan_class,container,false);
        lv_credit_loan= (PullToRefreshListView) contextView.findViewById(R.id.lv_credit_loan);
        PageIndex = 1;
        // The reply to this first request is applied only when the handler gets message 1 or 2.
        getNoviceLoanData(PageIndex,fragmentId);
        creditLoanList = new ArrayList<CreditLoanData.DataBean.ListBean>();
        lv_credit_loan.setMode(PullToRefreshBase.Mode.BOTH);
        // The (true, false) proxy sets the pull-down header text, and the (false, true) lines set
        // the pull-up footer text, which the handler changes on the last page.
        lv_credit_loan.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");// 刚下来时，显示的提示
        lv_credit_loan.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");// 刷新时
        lv_credit_loan.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
        lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");// 刚下来时，显示的提示
        lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 上拉刷新时
        lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
        creditVIPAdapter = new CreditVIPAdapter(getActivity(), creditLoanList);
        lv_credit_loan.setAdapter(creditVIPAdapter);
        lv_credit_loan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sets the header's last-updated text to the current date and time, abbreviated.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The list is emptied before page 1 is fetched; the handler then refills it
                // because PageIndex is 1.
                creditLoanList.clear();
                creditVIPAdapter.notifyDataSetChanged();
                PageIndex = 1;
                getNoviceLoanData(PageIndex,fragmentId);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request, so after page 1 the next call asks for page 2; a
                // failed reply steps it back.
                ++PageIndex;
                getNoviceLoanData(PageIndex,fragmentId);
            }
        });
        lv_credit_loan.setOnItemClickListener(this);
        // Shows the refreshing header while the first page loads; the handler's onRefreshComplete
        // stops it.
        lv_credit_loan.setRefreshing(true);
        return contextView;
    }
    /*默认进入及上拉刷新*/
    public void getNoviceLoanData(int pageIndex,String fragmentId) {
        // PageIndex is logged after a "1" prefix. The request itself uses the pageIndex argument,
        // which every caller passes as PageIndex.
        Log.e(TAG, "1" + PageIndex);
        JSONObject json = new JSONObject();
        try {
            // Every value is a string, for example page 3 is sent as "3". onlyVipProduct "1" and
            // pageSize "6" are fixed, and each key is added once, so accumulate puts a plain
            // value.
            json.accumulate("pageNum", "" + pageIndex);
            json.accumulate("pageSize","6" );
            json.accumulate("productTypeId",fragmentId);
            json.accumulate("deviceId", "6");
            json.accumulate("onlyVipProduct", "1");
            OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectProductUser"), new StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onResponse(String response) {
                    // Only a body starting with "{" is parsed; any other text is handled as a
                    // failed request without touching the list.
                    if (response.startsWith("{")) {
                        Gson gson = new Gson();
                        // The reply is stored in the shared field first because message 1 carries
                        // no data of its own.
                        creditLoanData = gson.fromJson(response, CreditLoanData.class);
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            }, json);
        } catch (JSONException e) {
            // Failures while building or posting are only printed, and the handler receives no
            // message for them.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * One-method callback taking a click flag; the setter at the end takes OnScrollBottomListener
     * instead.
     */
    public interface OnScrollToBottomListener {
        public void tabClick(boolean isClick);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is one above the list index, so position 1 reads item 0 of creditLoanList.
        // Its id is sent as a String and its level as the int extra "pLevel".
        String productId = String.valueOf(creditLoanList.get(position-1).getProductId());
        int hotLevel=creditLoanList.get(position-1).getLevel();
        Intent intent = new Intent(getActivity(), CreditLoanActivity.class);
        intent.putExtra("productId",productId);
        intent.putExtra("pLevel",hotLevel);
        startActivity(intent);
        // Zero for both animations shows the new activity with no transition.
        getActivity().overridePendingTransition(0,0);
    }
    /**
     * Handler on the looper of the thread that builds the fragment. Network callbacks send only
     * what codes, 1 for parsed and 2 for failed, and all list and view updates happen here.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // Any code other than 0 leaves the list unchanged and only ends the
                        // refresh.
                        if (creditLoanData.getCode() == 0) {
                            List<CreditLoanData.DataBean.ListBean> listBeen;
                            listBeen = creditLoanData.getData().getList();
                            // lastPage decides the branch: with lastPage 2, PageIndex 1 or 2 adds
                            // rows, and PageIndex 3 only changes the footer labels.
                            int lastPage = creditLoanData.getData().getLastPage();
                            Log.e(TAG, "2" + PageIndex);
                            if (lastPage >= PageIndex) {
                                // Page 1 replaces the rows and later pages append; the notify
                                // after the label lines covers the replace case too.
                                if (PageIndex == 1) {
                                    creditLoanList.clear();
                                    creditLoanList.addAll(listBeen);
                                } else {
                                    creditLoanList.addAll(listBeen);
                                    creditVIPAdapter.notifyDataSetChanged();
                                }
                                // The footer labels are reset here because a reply past the last
                                // page may have cleared them earlier.
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");// 刚下来时，显示的提示
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 刷新时
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
                                creditVIPAdapter.notifyDataSetChanged();
                            } else if (lastPage < PageIndex) {
                                // Past the last page, the pull and refreshing footer labels are
                                // blank and the release label shows the last-page notice.
                                // PageIndex is kept.
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("");// 刚下来时，显示的提示
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("");// 刷新时
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");// 下来达到一定距离时，显示的提示
                            }
                            // Each path in case 1, including a non-zero code and a thrown
                            // exception, calls onRefreshComplete so the indicator stops.
                            lv_credit_loan.onRefreshComplete();
                        } else {
                            lv_credit_loan.onRefreshComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        lv_credit_loan.onRefreshComplete();
                    }
                    break;
                case 2:
                    // The toast uses the activity, so it is shown only while the fragment is
                    // added.
                    if (ItemVIPFragment.this != null && isAdded()) {
                        ToastUtils.showToast(ItemVIPFragment.this.getActivity(), "网络异常！");
                    }
                    // A failed pull-up gives back its page, so the next pull asks for it again.
                    if (PageIndex > 1) {
                        PageIndex = PageIndex - 1;
                    }
                    // The refresh ends on failure as well, so another pull can start.
                    lv_credit_loan.onRefreshComplete();
            }
        }

    };
    public OnScrollBottomListener onScrollBottomListener;
    /**
     * Stores the given listener in the public field onScrollBottomListener.
     */
    public void setOnScrollToBottomListener(OnScrollBottomListener onScrollBottomListener) {
        this.onScrollBottomListener = onScrollBottomListener;
    }
}
