/*
 * Keeps a reference to the caller's card list. getView inflates each row once and caches its four
 * views in a ViewHolder stored as the view's tag. It then fills them from list.get(position),
 * loading the picture through MyApplication.setImg from the card's image id.
 */
package com.example.zotaifinance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.javaBean.CreditCardData;

import java.util.List;

/**
 * Rows of the credit-card list, one item_credit_card a card: its picture, bank and card name,
 * features and applicant count. The list is the caller's, shown after notifyDataSetChanged().
 */
public class CreditCardLoanAdapter extends BaseAdapter {
    private final Context context;
    /**
     * This is the caller's own list object, so adding to it and calling notifyDataSetChanged shows
     * the new rows.
     */
    private final List<CreditCardData.DataBean.ListBean> list;

    public CreditCardLoanAdapter(Context context, List<CreditCardData.DataBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, which skips the findViewById
        // lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_credit_card, parent, false);
            holder = new ViewHolder();
            holder.iv_card = (ImageView) view.findViewById(R.id.iv_card);
            holder.tv_card_name = (TextView) view.findViewById(R.id.tv_card_name);
            holder.tv_card_features = (TextView) view.findViewById(R.id.tv_card_features);
            holder.tv_applied = (TextView) view.findViewById(R.id.tv_applied);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CreditCardData.DataBean.ListBean card = list.get(position);
        // The image id is passed as a string; String.valueOf turns a null id into "null".
        MyApplication.setImg(context, String.valueOf(card.getCardImgId()), holder.iv_card);
        // Bank and card name are joined by a dash; bank "X" and card "Y" give "X-Y".
        holder.tv_card_name.setText(card.getBankName() + "-" + card.getCardName());
        holder.tv_card_features.setText(card.getCardFeatures());
        // An applied count of 1200 shows "1200人申请".
        holder.tv_applied.setText(card.getAppliedCount() + "人申请");
        return view;
    }

    static class ViewHolder {
        ImageView iv_card;
        TextView tv_card_name;
        TextView tv_card_features;
        TextView tv_applied;
    }
}
