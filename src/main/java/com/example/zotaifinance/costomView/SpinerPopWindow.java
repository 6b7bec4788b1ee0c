/*
 * Shows a list of strings in a focusable popup and reports the index of the tapped row. The
 * adapter is fixed at construction: the public constructor uses the plain one, and a subclass can
 * pass its own. refreshData passes the list and the selected index straight to that adapter.
 * onItemClick closes the popup and then calls the listener.
 */
package com.example.zotaifinance.costomView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.zotaifinance.R;
import com.example.zotaifinance.adapter.AbstractSpinerAdapter;
import com.example.zotaifinance.adapter.NormalSpinerAdapter;

import java.util.List;

/**
 * The drop-down list of choices shown under a field of the apply screens. A tap reports the row to
 * the item listener and closes the list.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private final AbstractSpinerAdapter<String> mAdapter;
    private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

    public SpinerPopWindow(Context context) {
        this(context, new NormalSpinerAdapter(context));
    }

    /**
     * Protected so a subclass such as SpinerPopWindowCount can supply its own adapter.
     */
    protected SpinerPopWindow(Context context, AbstractSpinerAdapter<String> adapter) {
        super(context);
        ListView listView = new ListView(context);
        mAdapter = adapter;
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background set, so the list receives touches and key events, and a
        // touch outside or the back key dismisses the popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
    }

    public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    public void refreshData(List<String> list, int selIndex) {
        mAdapter.refreshData(list, selIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // pos is the row's index in the list last passed to refreshData; the popup is already
        // closed when the listener runs.
        dismiss();
        if (mItemSelectListener != null) {
            mItemSelectListener.onItemClick(pos);
        }
    }
}
