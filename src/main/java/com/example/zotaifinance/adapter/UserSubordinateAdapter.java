package com.example.zotaifinance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.javaBean.UserSubordinateData;
import com.example.zotaifinance.utils.StringUtils;

import java.util.List;

/**
 * One row per user invited by this one: the name (the phone when there is none), the phone and
 * whether the user is a VIP member.
 */
public class UserSubordinateAdapter extends BaseAdapter {
    private Context context;
    private List<UserSubordinateData.DataBean.ListBean> list;

    public UserSubordinateAdapter(Context context, List<UserSubordinateData.DataBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_user_subordinate, null);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_phone = view.findViewById(R.id.tv_phone);
            holder.tv_level = view.findViewById(R.id.tv_level);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        UserSubordinateData.DataBean.ListBean user = list.get(position);
        holder.tv_name.setText(StringUtils.isEmpty(user.getName()) ? user.getPhone() : user.getName());
        holder.tv_phone.setText(user.getPhone());
        holder.tv_level.setText(user.getLevel() == 1 ? "VIP会员" : "普通会员");
        return view;
    }

    public class ViewHolder {
        TextView tv_name;
        TextView tv_phone;
        TextView tv_level;
    }
}
