/*
 * Wraps the caller's string list. Each row inflates item_dialog once and, when recycled, only has
 * its tv_item text replaced.
 */
package com.example.zotaifinance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.zotaifinance.R;

import java.util.List;

/**
 * Rows of a pick-one dialog: one text a row (the quick loan's terms).
 */
public class DialogAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> list;

    public DialogAdapter(Context context, List<String> list) {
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
        // A recycled row is reused as is; only its text changes below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_dialog, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_item)).setText(list.get(position));
        return view;
    }
}
