package com.example.zotaifinance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.javaBean.BindBankCardInfo;

import java.util.List;

/**
 * One row per bound bank card: the bank's name and the card number with all but its last four
 * digits hidden.
 */
public class BindBankCardAdapter extends BaseAdapter {
    private Context context;
    private List<BindBankCardInfo.DataBean.BankcardListBean> list;

    public BindBankCardAdapter(Context context, List<BindBankCardInfo.DataBean.BankcardListBean> list) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_bank_card, null);
            holder.tv_bank_name = view.findViewById(R.id.tv_bank_name);
            holder.tv_bank_card_no = view.findViewById(R.id.tv_bank_card_no);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BindBankCardInfo.DataBean.BankcardListBean card = list.get(position);
        holder.tv_bank_name.setText(String.valueOf(card.getBankName()));
        String no = String.valueOf(card.getBankCardNo());
        holder.tv_bank_card_no.setText("**** **** **** " + no.substring(Math.max(0, no.length() - 4)));
        return view;
    }

    public class ViewHolder {
        TextView tv_bank_name;
        TextView tv_bank_card_no;
    }
}
