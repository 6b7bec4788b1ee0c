/*
 * Shows a list of XGNotification rows. getView inflates item_my_news once per row and caches its
 * three TextViews in the tag. setList swaps the list without redrawing, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.example.zotaifinance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.zotaifinance.R;
import com.example.zotaifinance.db.XGNotification;

import java.util.List;

/**
 * The rows of the message list: a push message's title, text and time.
 */
public class ListAdapter extends BaseAdapter {
    private List<XGNotification> list;
    private final Context context;

    public ListAdapter(List<XGNotification> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Nothing is redrawn here; the new list appears only after notifyDataSetChanged.
     */
    public void setList(List<XGNotification> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be null, because its size is read directly.
        return list.size();
    }

    @Override
    public XGNotification getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_news, parent, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        XGNotification item = list.get(position);
        holder.tv_title.setText(item.getTitle());
        holder.tv_content.setText(item.getContent());
        // The update time is shown as the stored text, without formatting.
        holder.tv_time.setText(item.getUpdateTime());
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_title, tv_content, tv_time;
    }
}
