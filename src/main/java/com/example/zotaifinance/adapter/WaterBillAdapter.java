/*
 * Lists WaterBillData entries in item_water_bill rows, showing each entry's net amount, its
 * remarks, and its add time split into a date line and a time line. getView writes the time in two
 * passes. The first parses English date text with SimpleDateFormat. The second picks DateUtil
 * helpers by whether the text is all digits and, when it succeeds, overwrites both time views. A
 * ParseException in either pass is printed and the method carries on.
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
import com.example.zotaifinance.javaBean.WaterBillData;
import com.example.zotaifinance.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WaterBillAdapter extends BaseAdapter {
    private Context context;

    // 填充数据的list
    private List<WaterBillData.DataBean.ListBean> list = new ArrayList<>();

    // 构造器
    public WaterBillAdapter(Context context, List<WaterBillData.DataBean.ListBean> list) {
        this.context = context;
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
            view = LayoutInflater.from(context).inflate(R.layout.item_water_bill, null);
            holder.tv_money = view.findViewById(R.id.tv_money);
            holder.tv_type = view.findViewById(R.id.tv_type);
            holder.tv_time = view.findViewById(R.id.tv_time);
            holder.tv_time2 = view.findViewById(R.id.tv_time2);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The net amount is income minus spending; for example, 100 income and 30 spending give 70
        // before it becomes text.
        holder.tv_money.setText(String.valueOf(list.get(position).getIncomeAmount()
                - list.get(position).getSpendingAmount()));
        holder.tv_type.setText(String.valueOf(list.get(position).getRemarks()));
        try {
            String time = String.valueOf(list.get(position).getAddTime());
            // Expects a month abbreviation, day, year, a 0–11 hour and an AM/PM marker in English.
            // Digit-only times fail here and fall through to the catch.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy K:m:s a", Locale.ENGLISH);
            Date date = sdf.parse(time);
            // 月 and 日 are not ASCII letters, so SimpleDateFormat copies them as literal text after
            // the year and month.
            sdf = new SimpleDateFormat("yyyy-MM月-日");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
            String newTime = sdf.format(date);
            String newTime2 = sdf2.format(date);
            holder.tv_time.setText(newTime);
            holder.tv_time2.setText(newTime2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // This pass runs whatever the first one did, and its output replaces the first pass's
        // whenever it completes.
        try {
            String time = String.valueOf(list.get(position).getAddTime());
            // 判断时间字符串是否是纯数字
            if (time.matches("[0-9]+")) {
                System.out.println("该字符串是纯数字");
                /**
                 * 分割
                 */
                String times = DateUtil.times(time);
                // Relies on DateUtil.times returning the date and time separated by a space.
                // arr[0] fills the date line and arr[1] the time line.
                String[] arr = times.split(" ");
                /**
                 * 分割完成
                 */
                holder.tv_time.setText(arr[0]);
                holder.tv_time2.setText(arr[1]);
            } else {
                System.out.println("该字符串不是纯数字");
                // Non-digit text is formatted twice: by dateFormat for the date line and by
                // waterTime for the time line.
                holder.tv_time.setText(DateUtil.dateFormat(time));
                holder.tv_time2.setText(DateUtil.waterTime(time));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    public class ViewHolder {
        TextView tv_money;
        TextView tv_type;
        TextView tv_time;
        TextView tv_time2;
    }
}
