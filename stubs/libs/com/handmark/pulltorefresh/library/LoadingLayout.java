/*
 * Part of the handmark PullToRefresh stand-in (not served on Maven Central): the header or footer of
 * a pull-to-refresh view, a fixed-height box with its state's label and the last-updated label.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows only text, unlike the library's loading layouts, which also show an arrow or spinning
 * image and animate it between states.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final TextView label;
    private final TextView updated;
    private CharSequence pullLabel;
    private CharSequence refreshingLabel;
    private CharSequence releaseLabel;

    LoadingLayout(Context context, boolean start) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        label = new TextView(context);
        label.setTextColor(Color.GRAY);
        updated = new TextView(context);
        updated.setTextColor(Color.GRAY);
        updated.setTextSize(12);
        updated.setVisibility(View.GONE);
        addView(label);
        addView(updated);
        pullLabel = start ? "下拉刷新" : "上拉加载";
        refreshingLabel = "正在加载...";
        releaseLabel = "松开刷新";
        pullToRefresh();
    }

    void pullToRefresh() {
        label.setText(pullLabel);
    }

    void releaseToRefresh() {
        label.setText(releaseLabel);
    }

    void refreshing() {
        label.setText(refreshingLabel);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence text) {
        updated.setText(text);
        updated.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPullLabel(CharSequence text) {
        pullLabel = text;
    }

    @Override
    public void setRefreshingLabel(CharSequence text) {
        refreshingLabel = text;
    }

    @Override
    public void setReleaseLabel(CharSequence text) {
        releaseLabel = text;
    }
}
