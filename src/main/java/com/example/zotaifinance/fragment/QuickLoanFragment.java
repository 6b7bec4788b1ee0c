/*
 * Shows a paged, pull-to-refresh list of loan products fetched from the server, and opens a
 * product's detail screen when a row is tapped. initView builds the list and starts the first
 * load. Pull-down resets to page 1 and pull-up advances PageIndex, and each load calls
 * getPayrollLoanData on a background thread. The network callback stores the parsed HotData and
 * posts message 1 or 2 to handler, which merges the page into hotLoanDataList, updates the footer
 * labels and ends the refresh. PageIndex, hotData and dialog are shared by the refresh listener,
 * the callback and the handler.
 */
package com.example.zotaifinance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.activity.CreditLoanActivity;
import com.example.zotaifinance.adapter.HotLoanAdapter;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.LoadingDialog;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.HotData;
import com.example.zotaifinance.utils.SharePrefUtil;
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

public class QuickLoanFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * Root view kept after the first inflate, so later onCreateView calls reuse it instead of
     * rebuilding the list.
     */
    private View mView;
    private PullToRefreshListView lv_quick_loan;
    /**
     * Backing list handed to the adapter. It is changed in place and followed by
     * notifyDataSetChanged, so the adapter must keep this same instance.
     */
    private List<HotData.DataBean.ListBean> hotLoanDataList;
    private HotLoanAdapter adapter;
    private LoadingDialog dialog;
    /**
     * Latest parsed response. The network callback writes it and the handler reads it on message
     * 1.
     */
    private HotData hotData;
    /**
     * Page last requested. The handler compares it with the server's last page, and the failure
     * path rolls it back.
     */
    private int PageIndex = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating and initView run once per fragment instance, so the first request is also sent
        // only once.
        if(mView == null){
            mView = inflater.inflate(R.layout.fragment_quick,container,false);
            initView();

        }
        return mView;
    }



    public void initView() {
        // The request starts before the list view and adapter exist. Its result is applied only
        // through the handler, after initView has finished building them.
        showDialog();
        PageIndex = 1;
        getPayrollLoanData(PageIndex);
        lv_quick_loan = (PullToRefreshListView) mView.findViewById(R.id.lv_quick_loan);
        hotLoanDataList = new ArrayList<>();
        adapter = new HotLoanAdapter(getActivity(),hotLoanDataList);
        lv_quick_loan.setAdapter(adapter);
        //-----设置刷新模式
        lv_quick_loan.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置下拉刷新文本
        lv_quick_loan.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        lv_quick_loan.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        lv_quick_loan.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
        // 设置上拉刷新文本
        lv_quick_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
        lv_quick_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        lv_quick_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
        lv_quick_loan.setOnItemClickListener(this);
        lv_quick_loan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 设置时间标签
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                //下拉刷新时把数组清空,pageIndex重置为1
                showDialog();
                // The list is emptied at once so old rows don't stay on screen while page 1 loads.
                // The handler clears it again when page 1 arrives.
                hotLoanDataList.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                getPayrollLoanData(PageIndex);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 设置时间标签
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                //上拉刷新时 Page增加
                showDialog();
                // Example: with pages 1 and 2 shown, PageIndex is 2 and this asks for page 3. If
                // the request fails, message 2 rolls it back to 2.
                PageIndex = PageIndex+1;
                getPayrollLoanData(PageIndex);
            }
        });
    }

    /**
     * Each call puts a new dialog in the field. The network callbacks close whichever dialog the
     * field holds when they run.
     */
    public void showDialog() {
        dialog = new LoadingDialog(getActivity(),"正在加载...");
        dialog.show();
    }

    /**
     * Posts one page request as JSON. The productTypeId, pageSize and deviceId values are fixed
     * and only pageNum varies. pageIndex is final so the anonymous thread can read it.
     */
    public void getPayrollLoanData(final int pageIndex) {

        new Thread(){
            @Override
            public void run() {
                super.run();

                JSONObject json = new JSONObject();
                try {
                    // On a fresh JSONObject, accumulate acts like put; a repeated key would turn
                    // the value into an array.
                    json.accumulate("productTypeId", "17");
                    json.accumulate("pageNum", pageIndex);
                    json.accumulate("pageSize", "8");
                    json.accumulate("deviceId", "6");
                    OkHttpClientManager.getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectProductUser"), new StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // Failure closes the dialog and posts message 2, so the toast, the
                            // page rollback and the end of the refresh all happen in the handler.
                            dialog.close();
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onResponse(String response) {
                            // Only a body starting with "{" is parsed as JSON. Anything else
                            // closes the dialog and is handled as a failed request.
                            if (response.startsWith("{")) {

                                dialog.close();
                                Gson gson = new Gson();
                                // hotData is written before message 1 is sent, so the handler
                                // reads this response.
                                hotData = gson.fromJson(response, HotData.class);
                                handler.sendEmptyMessage(1);
                            }else{

                                dialog.close();
                                handler.sendEmptyMessage(2);

                            }
                        }
                    }, json);
                } catch (JSONException e) {
                    // An exception while building or sending the request is only printed. No
                    // message is posted, so the dialog stays open and the refresh is not ended.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the fragment. The view calls below run on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    try {
                        // Only code 0 is handled. Any other code leaves the list untouched and
                        // only ends the refresh.
                        if(hotData.getCode()==0){

                            // Example: with lastPage 3 and PageIndex 2, page 2's rows are
                            // appended. With PageIndex 4, nothing is appended and the end-of-list
                            // text is shown instead.
                            List<HotData.DataBean.ListBean> listBeen = hotData.getData().getList();
                            int lastPage = hotData.getData().getLastPage();
                            if(lastPage>=PageIndex){
                                // Page 1 replaces the whole list so a reload doesn't duplicate
                                // rows; later pages append.
                                if(PageIndex==1){
                                    hotLoanDataList.clear();
                                    hotLoanDataList.addAll(listBeen);
                                }else{
                                    hotLoanDataList.addAll(listBeen);
                                }
                                lv_quick_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
                                lv_quick_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
                                lv_quick_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");

                                adapter.notifyDataSetChanged();

                            }else{
                                // PageIndex is not rolled back here, so the next pull-up asks for
                                // PageIndex+1.
                                lv_quick_loan.getLoadingLayoutProxy(false, true).setPullLabel("");
                                lv_quick_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
                                lv_quick_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");

                            }
                            // onRefreshComplete hides the pull header or footer. Every branch of
                            // this message calls it, so the list always leaves the refreshing
                            // state.
                            lv_quick_loan.onRefreshComplete();
                        }else{
                            lv_quick_loan.onRefreshComplete();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        lv_quick_loan.onRefreshComplete();
                    }
                    break;
                // Message 1 means a parsed response, 2 means a failed request.
                case 2:
                    ToastUtils.showToast(getActivity(),"网络不给力");
                    // A failed pull-up gives back its page, so the next pull asks for it again.
                    if(PageIndex>1){
                        PageIndex = PageIndex-1;
                    }
                    lv_quick_loan.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // "level" is read from shared preferences with "" as the default, so a missing value takes
        // the else branch.
        String level = String.valueOf(SharePrefUtil.get(getActivity(), "level", ""));
        // position is one ahead of the list index. Tapping the first product row gives position 1
        // and reads hotLoanDataList index 0.
        int hotLevel = hotLoanDataList.get(position-1).getLevel();
        String productId = String.valueOf(hotLoanDataList.get(position-1).getProductId());
        // Level "1" opens any product. Otherwise only products whose level is 0 open, and a tap on
        // any other row does nothing.
        if (level.equals("1")) {
                Intent intent = new Intent(getActivity(), CreditLoanActivity.class);
                intent.putExtra("productId", productId);
                startActivity(intent);
                // Passing zero for both animations switches to the new activity with no
                // transition.
                getActivity().overridePendingTransition(0, 0);
        } else {
                if(hotLevel==0) {
                    Intent intent = new Intent(getActivity(), CreditLoanActivity.class);
                    intent.putExtra("productId", productId);
                    startActivity(intent);
                    getActivity().overridePendingTransition(0, 0);
                }
        }
    }
}
