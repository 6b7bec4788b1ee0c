package com.example.zotaifinance.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.activity.ViewPagerImgActivity;
import com.example.zotaifinance.costomView.MyApplication;
import com.example.zotaifinance.javaBean.ImgData;

import java.util.List;

/**
 * 无限轮播图适配器;
 */

public class AdvertImagePagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<ImgData.DataBean> imageIdList;

    private boolean isInfiniteLoop;

    public AdvertImagePagerAdapter(Context context, List<ImgData.DataBean> imageIdList) {
        this.context = context;
        this.imageIdList=imageIdList;
        // With looping off, getCount is the list size. setInfiniteLoop(true) makes it
        // Integer.MAX_VALUE once the list has an image.
        isInfiniteLoop = false;//取消循环
    }

    @Override
    public int getCount() {
        // Infinite loop, once the list has an image to wrap around
        return isInfiniteLoop && imageIdList.size() > 0 ? Integer.MAX_VALUE : imageIdList.size();
    }

    /**
     * get really position: the list's size is read each time, e.g. with 3 images position 7
     * becomes 1.
     *
     * @param position
     * @return
     */
    private int getPosition(int position) {
        //取模  position % size
        return position % imageIdList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            // The listener is attached only when the view is first created; it reads the position
            // the view shows now from its holder.
            convertView = new ImageView(context);//创建一个imageView
            holder.imageView = (ImageView) convertView;
            //添加监听器，点击跳转到广告的的网址
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击了某一张图片，拿到网址跳转activity
                    int position = ((ViewHolder) v.getTag(R.id.glide_tag)).position;
                    Log.i("TAG","position "+position);
                    //显示大图
                    Intent intent = new Intent(context, ViewPagerImgActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("newsUrl", imageIdList.get(getPosition(position)).getUrl());
                    // Needed because context may not be an Activity, and starting an activity from
                    // a non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            // The holder is stored under a keyed tag, so the view's plain tag is left free.
            convertView.setTag(R.id.glide_tag, holder);
        }else {
            holder = (ViewHolder) convertView.getTag(R.id.glide_tag);
        }
        holder.position = position;

        MyApplication.getImgUrl(context,imageIdList.get(getPosition(position)).getImgId().toString(),holder.imageView);
        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
        int position;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    public AdvertImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
