/*
 * Supplies pages of ImgData images to a pager built on RecyclingPagerAdapter, with one plain
 * ImageView per page view. With the infinite-loop flag set, getCount reports Integer.MAX_VALUE and
 * getPosition maps each page index back into the list by remainder, so paging wraps around. Each
 * view's holder records the page it currently shows. A click uses that page to open
 * ViewPagerImgActivity with the matching image's url under the newsUrl key.
 */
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
import com.example.zotaifinance.utils.ListUtils;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<ImgData.DataBean> imageList;
    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, List<ImgData.DataBean> imageList) {
        this.context = context;
        this.imageList = imageList;
        // getCount and getPosition read the list's size each time, so a list filled later counts.
        isInfiniteLoop = false;
    }

    @Override
    public int getCount() {
        // Infinite loop, once the list has an image to wrap around
        return isInfiniteLoop && ListUtils.getSize(imageList) > 0 ? Integer.MAX_VALUE : ListUtils.getSize(imageList);
    }

    /**
     * get really position
     *
     * @param position
     * @return
     */
    private int getPosition(int position) {
        // With looping on, page 7 of a three-image list maps to 7 % 3 = 1. Without looping, the
        // index is used unchanged.
        return isInfiniteLoop ? position % ListUtils.getSize(imageList) : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = holder.imageView = new ImageView(context);
            // The listener is attached only when the view is created, so it reads the position
            // from the holder rather than capturing this call's argument.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page this view shows now, which changes when the pager reuses it.
                    int position = ((ViewHolder) v.getTag(R.id.glide_tag)).position;
                    Log.i("TAG", "position " + position);
                    Intent intent = new Intent(context, ViewPagerImgActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("newsUrl", imageList.get(getPosition(position)).getUrl());
                    // This flag lets startActivity run when the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                }
            });
            // The holder is stored under a keyed tag, which leaves the view's plain tag free for
            // other uses.
            view.setTag(R.id.glide_tag, holder);
        } else {
            holder = (ViewHolder) view.getTag(R.id.glide_tag);
        }
        // Updated on every bind, so a clicked view that was reused opens the page it now shows.
        holder.position = position;
        MyApplication.getImgUrl(context, String.valueOf(imageList.get(getPosition(position)).getImgId()), holder.imageView);
        return view;
    }

    private static class ViewHolder {
        ImageView imageView;
        int position;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the setter can be chained right after the constructor.
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
