/*
 * Fills a ListView with loan products from a HotData list, one item_home_hot_more row each.
 * getView inflates a row only when no recycled view is given and caches its child views in a
 * ViewHolder tag. On every call it rewrites each field from the item at that position: logo,
 * applicant count, lender label, minimum rate, amount range, features and a badge chosen by level.
 * Because every field is set on every call, a reused row never shows the previous item's values.
 * getItem and getItemId return fixed values, so callers read row data from the list they passed
 * in.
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

public class HotLoanAdapter extends BaseAdapter {
    private Context context;

    // 填充数据的list
    private List<HotData.DataBean.ListBean> list = new ArrayList<HotData.DataBean.ListBean>();

    // 构造器
    public HotLoanAdapter(Context context, List<HotData.DataBean.ListBean> list) {
        this.context = context;
        // The adapter keeps the caller's list by reference, not a copy, so items added later
        // appear once the adapter is told the data changed. A null list counts as zero rows in
        // getCount.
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
            // With a null parent, the inflated root's layout_ attributes are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_home_hot_more, null);
            holder.tv_bank_name = view.findViewById(R.id.tv_bank_name);
            holder.tv_number = view.findViewById(R.id.tv_number);
            holder.iv_bank = view.findViewById(R.id.iv_bank);
            holder.tv_interest_rate = view.findViewById(R.id.tv_interest_rate);
            holder.tv_money = view.findViewById(R.id.tv_money);
            holder.tv_trait = view.findViewById(R.id.tv_trait);
            holder.iv_icon = view.findViewById(R.id.iv_icon);

            // Storing the holder in the view's tag lets a recycled view skip the findViewById
            // lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MyApplication.setImg(context ,String.valueOf(list.get(position).getCompanyLogoId()),holder.iv_bank);
        holder.tv_number.setText(String.valueOf(list.get(position).getAppliedCount()) + "人申请");
        String  CompanyRootName = list.get(position).getCompanyRootName();
        // A null or empty root company name falls back to the company name, so the label reads
        // either root-title or company-title.
        if (CompanyRootName != null && !CompanyRootName.equals("")){
            holder.tv_bank_name.setText(list.get(position).getCompanyRootName() + "-" + list.get(position).getTitle());
        }else {
            holder.tv_bank_name.setText(list.get(position).getCompanyName() + "-" + list.get(position).getTitle());
        }
        holder.tv_interest_rate.setText(list.get(position).getInterestRateMinShow()+"%");
        float limit_Min = list.get(position).getLimitMin();
        float limit_Max = list.get(position).getLimitMax();
        // 保留2位小数
        DecimalFormat df = new DecimalFormat("0.00");
        // If either bound reaches 10000, both are divided by 10000 and shown with the 万 suffix.
        // For example, 5000 and 200000 are formatted to 0.50 and 20.00 before each passes through
        // subZeroAndDot.
        if (limit_Min >= 10000 || limit_Max >= 10000){
            String limitMin = df.format(limit_Min/10000);
            String limitMax = df.format(limit_Max/10000);
            holder.tv_money.setText(StringUtils.subZeroAndDot(limitMin)+"-"+ StringUtils.subZeroAndDot(limitMax) +"万");
        }else {
            // Below 10000, String.valueOf gives float text such as 5000.0, which goes to
            // subZeroAndDot before the 元 suffix.
            holder.tv_money.setText(StringUtils.subZeroAndDot(String.valueOf(limit_Min))+"-"+ StringUtils.subZeroAndDot(String.valueOf(limit_Max)) +"元");
        }
        holder.tv_trait.setText(list.get(position).getProductFeatures());
        int level = list.get(position).getLevel();
        // Only level 1 shows the vip badge. Every other level hides it with INVISIBLE, which keeps
        // its space in the row and clears a badge left on a recycled view.
        switch (level) {
            case 1:
                holder.iv_icon.setVisibility(View.VISIBLE);
                holder.iv_icon.setImageResource(R.mipmap.vip);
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
     * Holds the child views found once per inflated row, so rebinding needs no lookups.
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
