/*
 * Shows one news type as a paged list that loads with pull-to-refresh, and opens a detail screen
 * for a tapped row. A pull gesture sets PageIndex and calls getFinancialData, which posts a JSON
 * request. The callback either passes the parsed response to the handler tagged with its page, or
 * ends the pull through endFailedPull. The handler replaces or extends noviceLoanList, a list the
 * adapter shares by reference, and then notifies the adapter. When the detail screen returns,
 * onActivityResult uses the tags on the last tapped row's holder to raise that row's read and like
 * counts.
 */
package com.example.zotaifinance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.OnScrollBottomListener;
import com.example.zotaifinance.R;
import com.example.zotaifinance.activity.LoanDetailsActivity;
import com.example.zotaifinance.callback.StringCallback;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.https.OkHttpClientManager;
import com.example.zotaifinance.javaBean.FinancialData;
import com.example.zotaifinance.utils.DateUtil;
import com.example.zotaifinance.utils.SharePrefUtil;
import com.example.zotaifinance.utils.ToastUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

//显示攻略列表
public class ItemFragment extends Fragment {

    private NoviceLoanAdapter noviceLoanAdapter;
    /**
     * The most recent parsed response; the handler overwrites it for each message 1.
     */
    private FinancialData noviceData;
    private PullToRefreshListView lv_novice_loan;
    /**
     * The same list object is handed to the adapter, so adding to or clearing it here changes what
     * the adapter shows once it is notified.
     */
    private List<FinancialData.DataBean.ListBean> noviceLoanList;
    /**
     * The page most recently asked for; the pull listeners set it, endFailedPull rolls it back,
     * and the handler only logs it, since a response carries its own page in arg1.
     */
    private int PageIndex = 1;
    private static final String TAG="ItemFragment";
    private EditText ed_serach;
    private LinearLayout ll_serach, ll_novice;
    /**
     * Only setOnScrollToBottomListener assigns this.
     */
    public OnScrollBottomListener onScrollBottomListener;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The fragment needs arguments holding "fragmentId", which every request sends as
        // newsType.
        final String fragmentId=getArguments().getString("fragmentId");
        View contextView = inflater.inflate(R.layout.fragment_novice_loan, container, false);
        lv_novice_loan = (PullToRefreshListView) contextView.findViewById(R.id.lv_novice_loan);
        PageIndex = 1;
        // The response reaches the list through the handler, not on this call, so the list created
        // just below is in place before it is read.
        getFinancialData(PageIndex, fragmentId);
        noviceLoanList = new ArrayList<>();
        // BOTH turns on pulling from the top and the bottom; proxy (true, false) is the top header
        // and (false, true) the bottom footer, whose labels the handler rewrites around the last
        // page.
        lv_novice_loan.setMode(PullToRefreshBase.Mode.BOTH);
        lv_novice_loan.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        lv_novice_loan.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        lv_novice_loan.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
        lv_novice_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
        lv_novice_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        lv_novice_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");

        // The adapter receives noviceLoanList itself, not a copy.
        noviceLoanAdapter = new NoviceLoanAdapter(getActivity(), noviceLoanList);
        lv_novice_loan.setAdapter(noviceLoanAdapter);

        lv_novice_loan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Rows are cleared before the request, and the adapter is told at once.
                noviceLoanList.clear();
                noviceLoanAdapter.notifyDataSetChanged();
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to page 1 makes the handler replace the rows rather than append to
                // them.
                PageIndex = 1;
                getFinancialData(PageIndex,fragmentId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number rises before the request, and endFailedPull lowers it again if
                // the request fails; for example, 2 becomes 3 and goes back to 2.
                PageIndex += 1;
                getFinancialData(PageIndex, fragmentId);
            }
        });
        // Starts the pull indicator in its refreshing state.
        lv_novice_loan.setRefreshing(true);
        return contextView;
    }

    /**
     * Builds the request body from string values: page 3 of type "5" is sent as pageNum "3",
     * pageSize "6", newsType "5", deviceId "6". The result arrives later through the callback, not
     * as a return value.
     */
    public void getFinancialData(final int pageIndex, String fragmentId) {
        //将参数装换为json串传入接口
            JSONObject json = new JSONObject();
            try {
                json.accumulate("pageNum", "" + pageIndex);
                json.accumulate("pageSize", "6");
                json.accumulate("newsType", fragmentId);
                json.accumulate("deviceId", "6");

                // The final pageIndex is captured by the callback, so each response is tagged with
                // the page it asked for even if PageIndex changes before it arrives.
                OkHttpClientManager      .getInstance().postAsynJsonAndHeader(MyApplication.FullAppUrl("selectNewsUser"), new StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e("", "response1:网络异常！");
                    // The handler moves the toast and the end of the pull onto the handler's
                    // thread.
                    handler.sendEmptyMessage(2);
                }
                @Override
                public void onResponse(String response) {
                    Log.e("", "response1:" + response);
                    // Only a body that starts with "{" is parsed and handed to the handler with its
                    // page; anything else shows a toast while the fragment is attached and ends
                    // the pull as a failure does.
                    if (response.startsWith("{")) {
                        Gson gson = new Gson();
                        // arg1 carries the requested page and obj the FinancialData that Gson
                        // built from the body.
                        handler.obtainMessage(1, pageIndex, 0, gson.fromJson(response, FinancialData.class)).sendToTarget();
                    } else {
                        if (isAdded()) {
                            ToastUtils.showToast(getActivity(), "网络异常，请检查网络");
                        }
                        endFailedPull();
                    }
                }
            }, json);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

    }


    /**
     * Built on the thread that creates the fragment, so the list and views are only touched there.
     * Message 1 brings a parsed response (obj) for page arg1; message 2 means the request failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // Only a code of 0 changes the list; any other code ends the pull like a
                        // failure.
                        noviceData = (FinancialData) msg.obj;
                        if (noviceData.getCode() == 0) {
                            List<FinancialData.DataBean.ListBean> listBeen = noviceData.getData().getList();
                            // Compares the server's last page with the requested one: with
                            // lastPage 3, page 3 adds rows, while page 4 adds none and only
                            // changes the footer labels.
                            int lastPage = noviceData.getData().getLastPage();//最后一页的页码
                            Log.e("ItemFragment", "2" + PageIndex);
                            if (lastPage >= msg.arg1) {
                                // Page 1 clears the list first, so a refresh drops the old rows;
                                // later pages append to the end.
                                if (msg.arg1 == 1) {
                                    noviceLoanList.clear();
                                    noviceLoanList.addAll(listBeen);
                                } else {
                                    noviceLoanList.addAll(listBeen);
                                    noviceLoanAdapter.notifyDataSetChanged();
                                }
                                // The normal footer labels are restored here, since an earlier
                                // pull past the last page may have blanked them.
                                lv_novice_loan.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");
                                lv_novice_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 刷新时
                                lv_novice_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
                                noviceLoanAdapter.notifyDataSetChanged();
                            } else {
                                // Past the last page, the footer shows only the end-of-list text,
                                // and PageIndex keeps the higher number.
                                lv_novice_loan.getLoadingLayoutProxy(false, true).setPullLabel("");
                                lv_novice_loan.getLoadingLayoutProxy(false, true).setRefreshingLabel("");// 刷新时
                                lv_novice_loan.getLoadingLayoutProxy(false, true).setReleaseLabel("已经是最后一页了");// 下来达到一定距离时，显示的提示
                            }
                            // Both branches stop the pull indicator once the response has been
                            // applied.
                            lv_novice_loan.onRefreshComplete();
                        } else {
                            endFailedPull();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // The toast needs an attached fragment for getActivity; the pull still ends
                    // either way.
                    if (ItemFragment.this != null && ItemFragment.this.isAdded()) {
                        ToastUtils.showToast(ItemFragment.this.getActivity(), "网络异常！");
                    }
                    endFailedPull();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    public class NoviceLoanAdapter extends BaseAdapter {
        /**
         * The context is used to inflate rows, load images and build the detail intent.
         */
        private Context context;
        private List<FinancialData.DataBean.ListBean> list = new ArrayList<>();

        public NoviceLoanAdapter(Context context, List<FinancialData.DataBean.ListBean> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Swapping in another list ends the sharing with the fragment's noviceLoanList, so later
         * changes the fragment makes no longer show up here.
         */
        public void refresh(List<FinancialData.DataBean.ListBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows read from list by position directly, so nothing looks items up through getItem
            // or getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint({"InflateParams", "SetTextI18n"})
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A new row is inflated and its views found only once; a recycled row reuses the
            // holder stored in its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_strategy, null);
                holder.ll_strategy = (AutoLinearLayout) view.findViewById(R.id.ll_strategy);
                holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_read = (TextView) view.findViewById(R.id.tv_read);
                holder.iv_good = (ImageView) view.findViewById(R.id.iv_good);
                holder.tv_good = (TextView) view.findViewById(R.id.tv_good);
                // This position tag is set only when the row is inflated; the click listener later
                // reuses this tag for the like count.
                holder.tv_good.setTag(position);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String newsImgId = String.valueOf(list.get(position).getNewsImgId());
            // An image id of 0 falls back to image "1". Each bind overwrites the "newImgUrl"
            // preference, so it holds the prefix plus the id of the row bound last.
            if ("0".equals(newsImgId)) {
                MyApplication.getImgUrl(context, "1", holder.iv_photo);
                SharePrefUtil.put(getActivity(), "newImgUrl", SharePrefUtil.get(getActivity(), "filePrefix", "") + "1");

            } else {
                MyApplication.getImgUrl(context, String.valueOf(list.get(position).getNewsImgId()), holder.iv_photo);
                SharePrefUtil.put(getActivity(), "newImgUrl", "" + SharePrefUtil.get(getActivity(), "filePrefix", "") + list.get(position).getNewsImgId());
            }

            holder.tv_title.setText(String.valueOf(list.get(position).getTitle()));

            // This newsTime text stays only if the addTime formatting below throws a
            // ParseException; otherwise the formatted addTime replaces it.
            holder.tv_time.setText(String.valueOf(list.get(position).getNewsTime()));
            holder.tv_read.setText(String.valueOf(list.get(position).getBrowseTimes())+"阅读");
            holder.tv_good.setText(String.valueOf(list.get(position).getLikeTimes()));
            try {
                String time = String.valueOf(list.get(position).getAddTime());
                // An all-digit string such as "1500000000000" goes through DateUtil.times, and any
                // other string goes through DateUtil.dateFormat.
                if (time.matches("[0-9]+")) {
                    System.out.println("该字符串是纯数字");
                    holder.tv_time.setText(DateUtil.times(time));
                } else {
                    System.out.println("该字符串不是纯数字");
                    holder.tv_time.setText(DateUtil.dateFormat(time));

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The listener is set again on every bind, so a recycled row opens the item at its
            // current position.
            holder.ll_strategy.setOnClickListener(new View.OnClickListener() {//传值 NewsId 给 新闻详情
                @Override
                public void onClick(View v) {
                    int newsId =  list.get(position).getNewsId();
                    // These tags carry the clicked position, like count and read count over to
                    // onActivityResult for request code 6, which reads them back from this row's
                    // holder views.
                    ItemFragment.this.holder = holder;
                    holder.iv_good.setTag(position);
                    holder.tv_good.setTag(list.get(position).getLikeTimes());
                    holder.tv_read.setTag(list.get(position).getBrowseTimes());
                    String title=String.valueOf(list.get(position).getTitle());
                    // The sketch goes through MyApplication.ToSBC before it is sent as the
                    // subtitle.
                    String subTitle=String.valueOf(MyApplication.ToSBC(String.valueOf(list.get(position).getSketch())));
                    Intent intent = new Intent(context, LoanDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("newsId", String.valueOf(newsId));
                    bundle.putString("title", title);
                    bundle.putString("subTitle", subTitle);
                    intent.putExtras(bundle);
                    // The fragment's own startActivityForResult sends the result to this
                    // fragment's onActivityResult with request code 6.
                    startActivityForResult(intent, 6);
                }
            });
            return view;
        }

        public class ViewHolder {
            AutoLinearLayout ll_strategy;
            ImageView iv_photo, iv_good;
            TextView tv_title, tv_subtitle, tv_time, tv_read, tv_good;
        }
    }
    /**
     * The holder of the row clicked last: its click listener points it there, and onActivityResult
     * reads the tags that listener set, whatever rows were bound in between.
     */
    NoviceLoanAdapter.ViewHolder holder = null;

    public void setOnScrollToBottomListener(
            OnScrollBottomListener onListener) {
        // Only stores the listener in the public field.
        onScrollBottomListener = onListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 6 is handled, and resultCode is not checked.
        switch (requestCode) {

            case 6:
                // A "good" preference of "1" means the like count is raised as well as the read
                // count.
                String goodstr = String.valueOf(SharePrefUtil.get(getActivity(),"good", ""));//获取SharedPreferences保存的值
                String tag = String.valueOf(holder.iv_good.getTag());//得到adapter中传入的 position
                int good = (int) holder.tv_good.getTag();
                int read = (int) holder.tv_read.getTag();
                // The text set here has no "阅读" suffix, but the notify below rebinds the row with
                // the suffix. A bean with 10 reads ends up at 11 and shows "11阅读".
                holder.tv_read.setText(String.valueOf(noviceLoanList.get(Integer.parseInt(tag)).getBrowseTimes() + 1));//获取阅读人数，加1

                FinancialData.DataBean.ListBean listBean = noviceLoanList.get(Integer.parseInt(tag));
                 // Setting the bean from the tag value makes the new count stay when the row is
                 // bound again or scrolled back into view.
                 listBean.setBrowseTimes(read + 1);
                noviceLoanAdapter.notifyDataSetChanged();
                if ("1".equals(goodstr)) {
                    holder.tv_good.setText(String.valueOf(noviceLoanList.get(Integer.parseInt(tag)).getLikeTimes() + 1));//获取点赞人数，加1
                    listBean.setLikeTimes(good + 1);
                    noviceLoanAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Declares one callback, tabClick, which takes a flag named requestDataWhenInvisible.
     */
    public interface OnScrollToBottomListener {
        public void tabClick(boolean requestDataWhenInvisible);
    }

    /**
     * Ends the pull after a failed or refused request; a failed pull-up gives its page number back,
     * so the next pull asks for that page again.
     */
    private void endFailedPull() {
        // Page 1 is never lowered, so a failed refresh asks for page 1 again.
        if (PageIndex > 1) {
            PageIndex = PageIndex - 1;
        }
        lv_novice_loan.onRefreshComplete();
    }
}
