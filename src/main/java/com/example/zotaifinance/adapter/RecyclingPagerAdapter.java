package com.example.zotaifinance.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter whose pages are plain views, built like a list's rows: a page that leaves the
 * pager is kept, and the next page built gets it back as convertView to fill again.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final List<View> scrap = new ArrayList<View>();

    /** The view of the page at position; convertView is an old page's view to reuse, or null. */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        scrap.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
