package com.example.zotaifinance.adapter;

import android.content.Context;

import com.example.zotaifinance.R;
import com.example.zotaifinance.javaBean.UserSubordinateData;
import com.example.zotaifinance.utils.StringUtils;

import java.util.List;

/**
 * One row per user invited by this one: the name (the phone when there is none), the phone and
 * whether the user is a VIP member.
 */
public class UserSubordinateAdapter extends CommonAdapter<UserSubordinateData.DataBean.ListBean> {

    public UserSubordinateAdapter(Context context, List<UserSubordinateData.DataBean.ListBean> list) {
        super(context, list, R.layout.item_user_subordinate);
    }

    @Override
    public void convert(ViewHolder holder, UserSubordinateData.DataBean.ListBean user) {
        holder.setText(R.id.tv_name, StringUtils.isEmpty(user.getName()) ? user.getPhone() : user.getName())
                .setText(R.id.tv_phone, user.getPhone())
                .setText(R.id.tv_level, user.getLevel() == 1 ? "VIP会员" : "普通会员");
    }
}
