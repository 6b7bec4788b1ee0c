/*
 * Binds the home screen's hot loan products into RecyclerView cards built from item_home_hot.
 * NormalViewHolder looks up each card's views once. onBindViewHolder then fills the logo, name,
 * minimum rate, amount range and features from the list entry at that position. The badge follows
 * the card's position, not the entry's data.
 */
package com.example.zotaifinance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.javaBean.HotData;

import java.util.ArrayList;
import java.util.List;

public class FirstHotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Replaced by the constructor's list; getItemCount also copes with that list being null.
     */
    List<HotData.DataBean.ListBean> list =new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    //拿到的hotData.getData.getlist
    public FirstHotAdapter(Context context, final List<HotData.DataBean.ListBean> list) {

        mContext = context;
        this.list=list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public NormalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NormalViewHolder(mLayoutInflater.inflate(R.layout.item_home_hot,parent,false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NormalViewHolder Viewholder = (NormalViewHolder) holder;
        // Fetches the logo by id through MyApplication.getImgUrl into the card's image.
        MyApplication.getImgUrl(mContext, String.valueOf(list.get(position).getCompanyLogoId()), Viewholder.iv_bank);
        String title = list.get(position).getTitle();
        if (title == null || title.equals("")){
            Viewholder.tv_bank_name.setText(list.get(position).getCompanyName());

        }else {
            Viewholder.tv_bank_name.setText(list.get(position).getCompanyName() + "-" + list.get(position).getTitle());
        }
        Viewholder.tv_interest_rate.setText(list.get(position).getInterestRateMin() + "%");
        //设置（一般显示为万）: once the maximum reaches 10000, both bounds show in 万
        Long limitMin = (long)list.get(position).getLimitMin();
        Long limitMax = (long)list.get(position).getLimitMax();
        double limitMinW;
        // Only the maximum picks the unit. Example: min 5000 and max 200000 show "0.5-20.0万",
        // while min 3000 and max 8000 show "3000.0-", then the maximum as getLimitMax returns it,
        // then "元".
        if (limitMax<10000){
            limitMinW=limitMin;
        }else{
            // Division is done in double, so 5000 becomes 0.5 rather than 0.
            limitMinW= (double) limitMin/10000;
        }
        if (limitMax<10000){
            Viewholder.tv_money.setText(limitMinW+"-"+list.get(position).getLimitMax()+"元");
        }else {
            double limitMaxW= (double) limitMax/10000;
            Viewholder.tv_money.setText(limitMinW+"-"+limitMaxW+"万");
        }

        Viewholder.tv_trait.setText(list.get(position).getProductFeatures());
        // Positions 0 and 1 get the newhome_33 badge and later cards hide it; visibility is set on
        // every bind because holders are reused.
        switch (position){
            case 0:
                Viewholder.iv_icon.setVisibility(View.VISIBLE);
                Viewholder.iv_icon.setImageResource(R.mipmap.newhome_33);
                break;
            case 1:
                Viewholder.iv_icon.setVisibility(View.VISIBLE);
                Viewholder.iv_icon.setImageResource(R.mipmap.newhome_33);
                break;
            default:
                Viewholder.iv_icon.setVisibility(View.INVISIBLE);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list==null? 0 : list.size();
    }


    /**
     * Static, so it holds no reference to the adapter.
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView tv_bank_name;
        TextView tv_number;
        ImageView iv_bank;
        TextView tv_interest_rate;
        TextView tv_money;
        TextView tv_trait;
        ImageView iv_icon;

        /**
         * Finds each view once, when the holder is created, so binding only sets content.
         */
        public NormalViewHolder(View itemView) {
            super(itemView);
            tv_bank_name = (TextView) itemView.findViewById(R.id.tv_bank_name);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            iv_bank = (ImageView) itemView.findViewById(R.id.iv_bank);
            tv_interest_rate = (TextView) itemView.findViewById(R.id.tv_interest_rate);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_trait = (TextView) itemView.findViewById(R.id.tv_trait);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

}
