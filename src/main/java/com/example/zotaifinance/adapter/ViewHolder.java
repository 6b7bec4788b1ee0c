/*
 * The private constructor inflates a row and stores the holder in the row's tag. get returns a new
 * holder or the one found in a recycled row's tag. getView caches each id lookup in a SparseArray,
 * and the setters return this so calls can be chained.
 */
package com.example.zotaifinance.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one CommonAdapter row, looked up once by id and kept in the row's tag.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder when the row comes back recycled.
        mConvertView.setTag(this);
    }

    /** The holder of a recycled row, or a new row of layoutId. */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // A recycled view must be a row built by this class, or the cast fails.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        // The first lookup for an id uses findViewById and later ones read the array; a missing id
        // stores null, so it is looked up again next time.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // An unchecked cast: a mismatched view type throws ClassCastException where the caller
        // assigns it.
        return (V) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }
}
