/*
 * Shows a pull-to-refresh list of loan products, fetched page by page for the sub-type id passed
 * in the arguments under "fragmentId". Pulling down resets PageIndex to 1 and clears the list, and
 * pulling up increments PageIndex; both then call getNoviceLoanData. That method posts the page
 * request, and its callback stores the parsed reply in creditLoanData and sends message 1, or
 * sends message 2 on failure. The handler merges the page into creditLoanList, updates the footer
 * labels and ends the refresh. Tapping a row opens CreditLoanActivity for that product.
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

public class ItemHouseLoanFragment extends Fragment implements AdapterView.OnItemClickListener{
    private PullToRefreshListView lv_credit_loan;
    private LinearLayout ll_novice,ll_serach;
    private EditText ed_serach;
    /**
     * Latest parsed reply. The network callback writes it just before sending message 1, and the
     * handler reads it, because the message itself carries no data.
     */
    private CreditLoanData creditLoanData;
    /**
     * Backing list handed to the adapter. It is only changed in place with clear and addAll, each
     * followed by notifyDataSetChanged.
     */
    private List<CreditLoanData.DataBean.ListBean> creditLoanList;
    private CreditCardAdapter creditCardAdapter;
    /**
     * Page last requested, starting at 1. Pull-up raises it before the request, the handler
     * compares it with the reply's lastPage, and a failure lowers it again.
     */
    private int PageIndex = 1;
    private static final String TAG = "ItemFragment";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a "fragmentId" string. The refresh listener below captures it,
        // and every request sends it as productSubTypeId.
        String fragmentId=getArguments().getString("fragmentId");
        View contextView=inflater.inflate(R.layout.fragment_credit_loan_class,container,false);
        lv_credit_loan= (PullToRefreshListView) contextView.findViewById(R.id.lv_credit_loan);
        PageIndex = 1;
        // The first page is requested here; its reply is only applied once the handler receives
        // message 1 or 2.
        getNoviceLoanData(PageIndex,fragmentId);
        creditLoanList = new ArrayList<CreditLoanData.DataBean.ListBean>();
        lv_credit_loan.setMode(PullToRefreshBase.Mode.BOTH);
        lv_credit_loan.setMode(PullToRefreshBase.Mode.BOTH);
        // The (true, false) proxy sets the header labels for pull-down, and the (false, true)
        // calls below set the footer labels for pull-up, which the handler later rewrites.
        lv_credit_loan.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");// 刚下来时，显示的提示
        lv_credit_loan.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");// 刷新时
        lv_credit_loan.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");// 刚下来时，显示的提示
        lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 刷新时
        lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
        creditCardAdapter = new CreditCardAdapter(getActivity(), creditLoanList);
        lv_credit_loan.setAdapter(creditCardAdapter);

        lv_credit_loan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header's last-updated text becomes the current date and time in abbreviated
                // form.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Clearing first leaves the list empty while page 1 loads; the handler then
                // refills it because PageIndex is 1.
                creditLoanList.clear();
                creditCardAdapter.notifyDataSetChanged();
                PageIndex = 1;
                getNoviceLoanData(PageIndex, fragmentId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pre-increment, so the request asks for the next page, for example 2 after the
                // first. A failure in message 2 steps it back.
                ++PageIndex;
                getNoviceLoanData(PageIndex, fragmentId);
            }
        });
        lv_credit_loan.setOnItemClickListener(this);
        // Puts the control in its refreshing state while the first page loads; onRefreshComplete
        // in the handler ends it.
        lv_credit_loan.setRefreshing(true);
        return contextView;
    }
    /**
     * Builds the JSON body and posts it asynchronously to the selectProductUser endpoint. Nothing
     * is returned: the result reaches the handler as message 1 when parsed, or message 2 when the
     * request failed or the body was not an object.
     */
    public void getNoviceLoanData(int pageIndex,String fragmentId) {
        JSONObject json = new JSONObject();
        try {
            // All values are sent as strings, and pageNum comes from the pageIndex argument, so
            // page 2 is sent as "2". Each key is put only once on a fresh object, so accumulate
            // stores a plain value rather than an array.
            json.accumulate("pageNum", "" + pageIndex);
            json.accumulate("pageSize","5" );
            json.accumulate("productTypeId", "15");
            json.accumulate("productSubTypeId",fragmentId);
            json.accumulate("deviceId", "6");

            OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectProductUser"), new StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onResponse(String response) {
                    // Only a JSON object body is parsed. Anything else is handled as a failed
                    // request.
                    if (response.startsWith("{")) {
                        Gson gson = new Gson();
                        // The shared field is filled before the message is sent, so case 1 reads
                        // this reply.
                        creditLoanData = gson.fromJson(response, CreditLoanData.class);
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            }, json);
        } catch (JSONException e) {
            // Errors while building or posting are only printed, and no handler message is sent
            // for them.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Callback type with one method taking a click flag; the setter at the end takes the library's
     * OnScrollBottomListener, not this type.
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
        // The click position is taken one below the list index, so position 1 opens the first item
        // of creditLoanList. The product id goes as a String extra and the level as an int extra.
        String productId = String.valueOf(creditLoanList.get(position-1).getProductId());
        int hotLevel=creditLoanList.get(position-1).getLevel();
        Intent intent = new Intent(getActivity(), CreditLoanActivity.class);
        intent.putExtra("productId",productId);
        intent.putExtra("pLevel",hotLevel);
        startActivity(intent);
        // Passing 0 for both animation resources turns off the activity transition.
        getActivity().overridePendingTransition(0,0);
    }
    /**
     * Bound to the looper of the thread that creates the fragment. Both network callbacks only
     * send a what code, 1 for a parsed reply and 2 for a failure, and all list and view changes
     * happen here.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // Only code 0 changes the list; any other code only ends the refresh.
                        if (creditLoanData.getCode() == 0) {
                            List<CreditLoanData.DataBean.ListBean> listBeen;
                            listBeen = creditLoanData.getData().getList();
                            // The reply's lastPage picks the branch: with lastPage 3, PageIndex 1
                            // to 3 adds rows, while PageIndex 4 adds none.
                            int lastPage = creditLoanData.getData().getLastPage();
                            Log.e(TAG, "2" + PageIndex);
                            if (lastPage >= PageIndex) {
                                // Page 1 replaces the list and any later page appends. The notify
                                // after the labels covers both cases.
                                if (PageIndex == 1) {
                                    creditLoanList.clear();
                                    creditLoanList.addAll(listBeen);
                                } else {
                                    creditLoanList.addAll(listBeen);
                                    creditCardAdapter.notifyDataSetChanged();
                                }
                                // The footer labels are restored here because an earlier reply
                                // past the last page may have blanked them.
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");// 刚下来时，显示的提示
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 刷新时
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
                                creditCardAdapter.notifyDataSetChanged();
                            } else if (lastPage < PageIndex) {
                                // Past the last page, the pull and refreshing labels are emptied,
                                // and only the release label shows the last-page text. The list
                                // and PageIndex stay as they are.
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setPullLabel("");// 刚下来时，显示的提示
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("");// 刷新时
                                lv_credit_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");// 下来达到一定距离时，显示的提示
                            }
                            // Every path in case 1 ends the refresh, including a non-zero code and
                            // a thrown exception such as a missing data part, so the indicator
                            // always stops.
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
                    // The toast needs the activity, so it is shown only while the fragment is
                    // added.
                    if (ItemHouseLoanFragment.this != null && isAdded()) {
                        ToastUtils.showToast(ItemHouseLoanFragment.this.getActivity(), "网络异常！");
                    }
                    // A failed pull-up gives back its page, so the next pull asks for it again.
                    if (PageIndex > 1) {
                        PageIndex = PageIndex - 1;
                    }
                    // The refresh also ends on failure, so the user can pull again.
                    lv_credit_loan.onRefreshComplete();
            }
        }

    };
    public OnScrollBottomListener onScrollBottomListener;
    /**
     * Keeps the listener in the public field; its type is the library's OnScrollBottomListener.
     */
    public void setOnScrollToBottomListener(OnScrollBottomListener onScrollBottomListener) {
        this.onScrollBottomListener = onScrollBottomListener;
    }
}
