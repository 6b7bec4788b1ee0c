/*
 * Draws the VIP loan product list, one row per entry, in the item_home_hot_more layout, and reads
 * the caller's list by reference. getView fills the logo, a "人已贷款" count, the company name with
 * the title when there is one, and the minimum rate. It also fills the amount range (with one
 * decimal when shown in 万), the features, and a newhome_33 badge for level 1. Changes to the
 * caller's list show after notifyDataSetChanged.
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
import com.example.zotaifinance.javaBean.CreditLoanData;
import com.example.zotaifinance.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CreditVIPAdapter extends BaseAdapter {
    /**
     * Only a default; the constructor replaces it with the caller's list.
     */
    private List<CreditLoanData.DataBean.ListBean> list=new ArrayList<CreditLoanData.DataBean.ListBean>();
    private Context context ;

    public CreditVIPAdapter(Context context, List<CreditLoanData.DataBean.ListBean> list) {
        this.context = context;
        // Stored by reference, so getCount and getView read the caller's list as it is at that
        // moment.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // No item or id is given out; callers look entries up in their own list.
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
        final float limit_Min;
        final float limit_Max;
        String title="";
        DecimalFormat df;
        // Inflates a row only when there is no recycled one; the holder kept in the tag skips
        // repeated findViewById calls.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_home_hot_more, null);
            holder.tv_bank_name = (TextView) view.findViewById(R.id.tv_bank_name);
            holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
            holder.iv_bank = (ImageView) view.findViewById(R.id.iv_bank);
            holder.tv_interest_rate = (TextView) view.findViewById(R.id.tv_interest_rate);
            holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
            holder.tv_trait = (TextView) view.findViewById(R.id.tv_trait);
            holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            view.setTag(holder);
        }else {
            //view.getTag(viewType)其中传的参数类型为int型，在调用多个view per item类型的时候，需要加上
            holder = (ViewHolder) view.getTag();

        }
        final String companyLogoId=String.valueOf(list.get(position).getCompanyLogoId());
        MyApplication.setImg(context,companyLogoId,holder.iv_bank);
        holder.tv_number.setText(String.valueOf(list.get(position).getAppliedCount())+"人已贷款");
        title = list.get(position).getTitle();
        // With no title only the company name shows; otherwise the row shows "companyName-title".
        if (title == null || title.equals("")){
            holder.tv_bank_name.setText(list.get(position).getCompanyName());

        }else {
            holder.tv_bank_name.setText(list.get(position).getCompanyName() + "-" + list.get(position).getTitle());
        }
        holder.tv_interest_rate.setText(list.get(position).getInterestRateMin() + "%");
        //设置保留一位小数格式
        limit_Min = list.get(position).getLimitMin();
        limit_Max = list.get(position).getLimitMax();
        // One decimal place, used only in the 万 branch.
        df = new DecimalFormat("0.0");
        //设置（一般显示为万）
        if (limit_Min < 10000.0F && limit_Max < 10000.0F){
            //都小于10000时直接以元显示
            holder.tv_money.setText(StringUtils.subZeroAndDot(String.valueOf(limit_Min))+"-" + StringUtils.subZeroAndDot(String.valueOf(limit_Max)) + "元");
        }else {
            //如果有一个比10000大，都转为裸万；如果最小的比10000大，最大的也是比10000大；如果两个都比10000小，上面已经排除
            String limitMin = df.format(limit_Min / 10000);
            // Example: 15000 and 50000 become 1.5 and 5, formatted "1.5" and "5.0" before
            // subZeroAndDot; 12345 gives 1.2345, shown as "1.2".
            String limitMax = df.format(limit_Max / 10000);
            holder.tv_money.setText(StringUtils.subZeroAndDot(limitMin) + "-" +StringUtils.subZeroAndDot(limitMax)+ "万");
        }
        holder.tv_trait.setText(list.get(position).getProductFeatures());
        int level = list.get(position).getLevel();
        // Level 1 shows the badge, and 0 or any other value hides it with INVISIBLE. Every branch
        // sets visibility because a recycled row keeps its old state.
        switch (level){
            case 0:
                holder.iv_icon.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.iv_icon.setVisibility(View.VISIBLE);
                holder.iv_icon.setImageResource(R.mipmap.newhome_33);
                break;
            default:
                holder.iv_icon.setVisibility(View.INVISIBLE);
                break;
        }
        return view;
    }

    /**
     * Caches a row's views once per inflated row, reached again through the view tag.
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
