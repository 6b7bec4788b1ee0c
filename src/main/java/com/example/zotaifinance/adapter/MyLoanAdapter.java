/*
 * Shows the user's loan orders from a MyLoanData list in item_my_loan rows, binding through a
 * ViewHolder cached on each inflated view. getView picks an icon by product type, builds the
 * lender label, and chooses between the exact rate and the minimum rate. It formats the add time
 * through DateUtil, picking the helper by whether the time text is all digits. getCount reads the
 * list with no null check, so the constructor needs a non-null list.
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
import com.example.zotaifinance.javaBean.MyLoanData;
import com.example.zotaifinance.utils.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MyLoanAdapter extends BaseAdapter {
    private Context context;
    // 填充数据的list
    private List<MyLoanData.DataBean.ListBean> list = new ArrayList<>();

    // 构造器
    public MyLoanAdapter(Context context, List<MyLoanData.DataBean.ListBean> list) {
        this.context = context;
        // The caller's list is kept by reference, so its later changes appear after the adapter is
        // notified.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
            view = LayoutInflater.from(context).inflate(R.layout.item_my_loan, null);
            holder.iv_img = view.findViewById(R.id.iv_img);
            holder.tv_car_loan = view.findViewById(R.id.tv_car_loan);
            holder.tv_order_number = view.findViewById(R.id.tv_order_number);
            holder.tv_state = view.findViewById(R.id.tv_state);
            holder.tv_bank = view.findViewById(R.id.tv_bank);
            holder.tv_time = view.findViewById(R.id.tv_time);
            holder.tv_money = view.findViewById(R.id.tv_money);
            holder.tv_rate = view.findViewById(R.id.tv_rate);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Type ids 14, 15 and 16 each pick their own drawable. Other ids set nothing, so a
        // recycled row keeps the icon it showed before.
        int productTypeId = list.get(position).getProductTypeId();
        if (productTypeId == 14){
            holder.iv_img.setImageDrawable(context.getResources().getDrawable(R.mipmap.dingdan_03));
        }else if (productTypeId == 15){
            holder.iv_img.setImageDrawable(context.getResources().getDrawable(R.mipmap.dingdan_06));
        }else if (productTypeId == 16){
            holder.iv_img.setImageDrawable(context.getResources().getDrawable(R.mipmap.dingdan_08));
        }
        holder.tv_car_loan.setText(list.get(position).getProdTypeName());
        holder.tv_order_number.setText(list.get(position).getOrderNo());
        holder.tv_state.setText(list.get(position).getOrderStateName());
        String  CompanyRootName = list.get(position).getCompanyRootName();
        // A null or empty root company name falls back to the company name in front of the product
        // title.
        if (CompanyRootName != null && !CompanyRootName.equals("")){
            holder.tv_bank.setText(list.get(position).getCompanyRootName() + "-" + list.get(position).getProductTitle());
        }else {
            holder.tv_bank.setText(list.get(position).getCompanyName() + "-" + list.get(position).getProductTitle());
        }
        holder.tv_money.setText(list.get(position).getAmount() + "元");
        // A rate of 0 shows the minimum rate, for example 8%. Any other rate is shown as
        // approximate with 约, for example 约9%.
        if (list.get(position).getInterestRate()== 0){
            holder.tv_rate.setText(list.get(position).getInterestRateMin() + "%");
        }else {
            holder.tv_rate.setText("约"+list.get(position).getInterestRate() + "%");
        }

        try {
            // The add time is turned into text first, so numeric and formatted values can be told
            // apart with one regex.
            String time = String.valueOf(list.get(position).getAddTime());
            // 判断时间字符串是否是纯数字
            if(time.matches("[0-9]+")){
                System.out.println("该字符串是纯数字");
                holder.tv_time.setText(DateUtil.times(time));
            }else {
                System.out.println("该字符串不是纯数字");
                holder.tv_time.setText(DateUtil.dateFormat(time));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return view;
    }

    public class ViewHolder {
        TextView tv_car_loan;
        TextView tv_order_number;
        TextView tv_state;
        TextView tv_bank;
        TextView tv_time;
        TextView tv_money;
        TextView tv_rate;
        ImageView iv_img;
    }
}
