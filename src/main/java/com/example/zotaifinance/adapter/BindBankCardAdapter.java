package com.example.zotaifinance.adapter;

import android.content.Context;

import com.example.zotaifinance.R;
import com.example.zotaifinance.javaBean.BindBankCardInfo;

import java.util.List;

/**
 * One row per bound bank card: the bank's name and the card number with all but its last four
 * digits hidden.
 */
public class BindBankCardAdapter extends CommonAdapter<BindBankCardInfo.DataBean.BankcardListBean> {

    public BindBankCardAdapter(Context context, List<BindBankCardInfo.DataBean.BankcardListBean> list) {
        super(context, list, R.layout.item_bank_card);
    }

    @Override
    public void convert(ViewHolder holder, BindBankCardInfo.DataBean.BankcardListBean card) {
        String no = String.valueOf(card.getBankCardNo());
        holder.setText(R.id.tv_bank_name, String.valueOf(card.getBankName()))
                .setText(R.id.tv_bank_card_no, "**** **** **** " + no.substring(Math.max(0, no.length() - 4)));
    }
}
