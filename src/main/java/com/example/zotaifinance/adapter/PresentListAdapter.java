/*
 * Lists PresentListData records in item_present_list rows through a ViewHolder cached on each
 * inflated view. Each row shows the bank name, card number, user name, take-cash amount, state
 * name and add time. Every value passes through String.valueOf before display. The add time goes
 * to DateUtil.times when it is all digits; otherwise English date text is parsed and reformatted
 * as yyyy-MM-dd HH:mm:ss.
 */
package com.example.zotaifinance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.javaBean.PresentListData;
import com.example.zotaifinance.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PresentListAdapter extends BaseAdapter {
    private Context context;
    // 填充数据的list
    private List<PresentListData.DataBean.ListBean> list = new ArrayList<>();

    // 构造器
    public PresentListAdapter(Context context, List<PresentListData.DataBean.ListBean> list) {
        this.context = context;
        // The list is held by reference, and getCount calls size on it without a check, so it must
        // not be null.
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
            view = LayoutInflater.from(context).inflate(R.layout.item_present_list, null);
            holder.tv_bank = view.findViewById(R.id.tv_bank);
            holder.tv_bank_id = view.findViewById(R.id.tv_bank_id);
            holder.tv_bank_name = view.findViewById(R.id.tv_bank_name);
            holder.tv_present = view.findViewById(R.id.tv_present);
            holder.tv_time = view.findViewById(R.id.tv_time);
            holder.tv_stateName = view.findViewById(R.id.tv_stateName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_bank.setText(String.valueOf(list.get(position).getBankName()));
        holder.tv_bank_id.setText(String.valueOf(list.get(position).getBankCardNo()));
        holder.tv_bank_name.setText(String.valueOf(list.get(position).getUserName()));
        holder.tv_present.setText(String.valueOf(list.get(position).getTakeCashAmount()));
        holder.tv_stateName.setText(String.valueOf(list.get(position).getStateName()));
        try {
            String time = String.valueOf(list.get(position).getAddTime());
            // 判断时间字符串是否是纯数字
            if (time.matches("[0-9]+")) {
                holder.tv_time.setText(DateUtil.times(time));
            } else {
                // Parses a month abbreviation, an unpadded day, a year, a 0–11 hour (K) and an
                // AM/PM marker. Locale.ENGLISH makes the month and marker names match English
                // whatever the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy K:m:s a", Locale.ENGLISH);
                Date date = sdf.parse(time);
                // Reformats with HH, a 0–23 hour, so 3:07:09 PM becomes 15:07:09.
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String newTime = sdf.format(date);
                holder.tv_time.setText(newTime);
            }
        } catch (ParseException e) {
            // On a parse failure, tv_time keeps whatever a recycled row showed before.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Caches a row's six text views after the first inflate.
     */
    public class ViewHolder {
        TextView tv_bank;
        TextView tv_bank_id;
        TextView tv_bank_name;
        TextView tv_present;
        TextView tv_time;
        TextView tv_stateName;
    }

}
