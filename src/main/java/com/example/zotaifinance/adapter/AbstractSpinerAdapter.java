/*
 * Keeps a list and a selected index. refreshData replaces both and redraws. getView inflates
 * spiner_item_layout and marks the selected row's text as selected.
 */
package com.example.zotaifinance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.zotaifinance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a drop-down list: one text row per item.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    /**
     * Reports a picked position. This class never calls it itself.
     */
    public interface IOnItemSelectListener {
        void onItemClick(int pos);
    }

    private final Context mContext;
    /**
     * Starts empty, so getCount is 0 until the first refreshData.
     */
    private List<T> mObjects = new ArrayList<>();
    private int mSelectItem = 0;

    public AbstractSpinerAdapter(Context context) {
        mContext = context;
    }

    public void refreshData(List<T> objects, int selIndex) {
        // The caller's list is kept as the same object, not copied.
        mObjects = objects;
        // An out-of-range index falls back to 0; with 5 items, -1 or 7 both select row 0.
        mSelectItem = selIndex < 0 || selIndex >= objects.size() ? 0 : selIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int pos) {
        return mObjects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.spiner_item_layout, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_spiner_item);
        // String.valueOf shows each item's toString text, or "null" for a null item.
        textView.setText(String.valueOf(getItem(pos)));
        // The selected state lets the row's selector style the chosen row differently.
        textView.setSelected(pos == mSelectItem);
        return convertView;
    }
}
