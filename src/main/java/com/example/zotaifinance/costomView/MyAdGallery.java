/*
 * Runs an auto-advancing image pager with a row of indicator dots. start() stores the images,
 * builds one dot per page, installs the Pages adapter and schedules the advance runnable on a
 * main-looper handler. That runnable steps to the next page and reposts itself, and dotFollower
 * recolours the dots whenever a page is selected. Detaching from the window cancels the runnable,
 * and reattaching after start() schedules it again, so pages do not turn while the view is off
 * screen.
 */
package com.example.zotaifinance.costomView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.zotaifinance.adapter.RecyclingPagerAdapter;

import net.tsz.afinal.FinalBitmap;

/**
 * The banner carousel: one page per image URL (or per local image where there are no URLs), one
 * dot per page in the dots layout, the current one marked, and a move to the next page after each
 * interval, back to the first after the last. A tap reports the page's index.
 */
public class MyAdGallery extends ViewPager {

    public interface MyOnItemClickListener {
        void onItemClick(int curIndex);
    }

    /**
     * Bound to the main looper, so advance and the page changes it makes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String[] urls;
    private int[] localImgs;
    /**
     * Page count shared by the adapter and advance: urls.length when urls is set, otherwise
     * localImgs.length.
     */
    private int count;
    private int interval;
    private LinearLayout dots;
    private int focusedDot;
    private int normalDot;
    /**
     * Set by start(); lets onAttachedToWindow restart the timer only once there is something to
     * show.
     */
    private boolean started;
    private MyOnItemClickListener listener;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 page there is nowhere to move, but the runnable still reposts itself.
            // With count 3 the pages go 0, 1, 2, 0.
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    private final OnPageChangeListener dotFollower = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            markDot(position);
        }
    };

    public MyAdGallery(Context context) {
        super(context);
    }

    public MyAdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the banners: the images at urls (or the local images where urls is empty), turning
     * every intervalMs, with one dot per banner in dots: focusedDot for the shown one, normalDot
     * for the others.
     */
    public void start(Context context, String[] urls, int[] localImgs, int intervalMs, LinearLayout dots,
                      int focusedDot, int normalDot) {
        // An empty urls array counts as none, so the local images are used instead.
        this.urls = urls != null && urls.length > 0 ? urls : null;
        this.localImgs = localImgs != null ? localImgs : new int[0];
        this.count = this.urls != null ? this.urls.length : this.localImgs.length;
        // Keeps the delay positive: an interval of 0 or less becomes 1 ms.
        this.interval = Math.max(1, intervalMs);
        this.dots = dots;
        this.focusedDot = focusedDot;
        this.normalDot = normalDot;
        // Removed before being added, so calling start again does not register the listener twice.
        removeOnPageChangeListener(dotFollower);
        addOnPageChangeListener(dotFollower);
        setAdapter(new Pages());
        if (dots != null) {
            dots.removeAllViews();
            // 4dp converted to pixels by screen density; at density 2 each dot gets 8px on either
            // side.
            int gap = (int) (4 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(gap, 0, gap, 0);
                dots.addView(dot, params);
            }
        }
        // The dots are created with no background, so this gives each one its first image before
        // any page change.
        markDot(0);
        started = true;
        // Cancels any pending run first, so repeated start calls keep a single timer.
        handler.removeCallbacks(advance);
        handler.postDelayed(advance, interval);
    }

    public void setMyOnItemClickListener(MyOnItemClickListener listener) {
        this.listener = listener;
    }

    private void markDot(int position) {
        if (dots == null) {
            return;
        }
        for (int i = 0; i < dots.getChildCount(); i++) {
            // A position outside the dot range leaves every dot with the normal image.
            dots.getChildAt(i).setBackgroundResource(i == position ? focusedDot : normalDot);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            handler.removeCallbacks(advance);
            handler.postDelayed(advance, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the pending run from turning pages while the view is off screen.
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    private class Pages extends RecyclingPagerAdapter {
        @Override
        public int getCount() {
            return count;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // The local image is set even when urls exist, under the loaded one. The length check
            // avoids a modulo by zero, and the modulo wraps when there are fewer local images than
            // pages: 2 local images across 5 pages gives 0, 1, 0, 1, 0.
            if (localImgs.length > 0) {
                image.setImageResource(localImgs[position % localImgs.length]);
            }
            if (urls != null) {
                FinalBitmap.create(getContext()).display(image, urls[position]);
            }
            // Set again on every bind, because a recycled view still carries the listener of its
            // earlier position.
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            return image;
        }
    }
}
