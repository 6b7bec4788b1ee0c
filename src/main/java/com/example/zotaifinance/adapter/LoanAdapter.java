/*
 * Binds loan products from a HotData list into item_home_hot_more rows, one row per item. A row
 * view is inflated only when the ListView supplies none, and its child views are cached in a
 * ViewHolder kept in the view's tag. Each getView call then rewrites every field from the item at
 * that position: logo, applicant count, lender label, minimum rate, amount range, features, and a
 * badge chosen by level. getItem and getItemId return fixed values, so row data must come from the
 * list the caller passed to the constructor.
 */
package com.example.zotaifinance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.javaBean.HotData;
import com.example.zotaifinance.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LoanAdapter extends BaseAdapter {
    private Context context;
    // 填充数据的list
    private List<HotData.DataBean.ListBean> list = new ArrayList<HotData.DataBean.ListBean>();

    // 构造器
    public LoanAdapter(Context context, List<HotData.DataBean.ListBean> list) {
        this.context = context;
        // The list is held by reference, so the caller's later edits show once the adapter is
        // notified. A null list gives a count of zero.
        this.list = list;
    }

    @Override
    public int getCount() {
        return ((list == null) ? 0 : list.size());
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflating with a null parent drops the root's layout_ attributes.
            view = LayoutInflater.from(context).inflate(R.layout.item_home_hot_more, null);
            holder.tv_bank_name = view.findViewById(R.id.tv_bank_name);
            holder.tv_number = view.findViewById(R.id.tv_number);
            holder.iv_bank = view.findViewById(R.id.iv_bank);
            holder.tv_interest_rate = view.findViewById(R.id.tv_interest_rate);
            holder.tv_money = view.findViewById(R.id.tv_money);
            holder.tv_trait = view.findViewById(R.id.tv_trait);
            holder.iv_icon = view.findViewById(R.id.iv_icon);

            // Storing the holder in the tag means a recycled view skips the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MyApplication.setImg(context, String.valueOf(list.get(position).getCompanyLogoId()), holder.iv_bank);
        holder.tv_number.setText(String.valueOf(list.get(position).getAppliedCount()) + "人申请");
        String CompanyRootName = list.get(position).getCompanyRootName();
        // When the root company name is null or empty, the label falls back to the company name,
        // giving company-title instead of root-title.
        if (CompanyRootName != null && !CompanyRootName.equals("")) {
            holder.tv_bank_name.setText(list.get(position).getCompanyRootName() + "-" + list.get(position).getTitle());
        } else {
            holder.tv_bank_name.setText(list.get(position).getCompanyName() + "-" + list.get(position).getTitle());
        }
        holder.tv_interest_rate.setText(list.get(position).getInterestRateMinShow() + "%");
        float limit_Min = list.get(position).getLimitMin();
        float limit_Max = list.get(position).getLimitMax();
        // 保留2位小数
        DecimalFormat df = new DecimalFormat("0.00");
        // When either bound is 10000 or more, both are scaled to units of 10000 with the 万 suffix.
        // For example, 8000 and 50000 are formatted to 0.80 and 5.00 before subZeroAndDot.
        if (limit_Min >= 10000 || limit_Max >= 10000) {
            String limitMin = df.format(limit_Min / 10000);
            String limitMax = df.format(limit_Max / 10000);
            holder.tv_money.setText(StringUtils.subZeroAndDot(limitMin) + "-" + StringUtils.subZeroAndDot(limitMax) + "万");
        } else {
            // Smaller ranges use the raw float text, for example 3000.0, passed through
            // subZeroAndDot with the 元 suffix.
            holder.tv_money.setText(StringUtils.subZeroAndDot(String.valueOf(limit_Min)) + "-" + StringUtils.subZeroAndDot(String.valueOf(limit_Max)) + "元");
        }
        holder.tv_trait.setText(list.get(position).getProductFeatures());
        int level = list.get(position).getLevel();
        // Level 1 shows the newhome_33 badge. Any other level sets INVISIBLE, which keeps the
        // badge's space and hides a badge left on a reused row.
        switch (level) {
            case 1:
                holder.iv_icon.setVisibility(View.VISIBLE);
                holder.iv_icon.setImageResource(R.mipmap.newhome_33);
                break;
            case 0:
                holder.iv_icon.setVisibility(View.INVISIBLE);
                break;
            default:
                holder.iv_icon.setVisibility(View.INVISIBLE);
                break;
        }
        return view;
    }

    /**
     * Caches a row's child views after the first inflate.
     */
    public class ViewHolder {
        TextView tv_bank_name;
        TextView tv_number;
        ImageView iv_bank;
        TextView tv_interest_rate;
        TextView tv_money;
        TextView tv_trait;
        ImageView iv_icon;
    }
}
