package com.example.zotaifinance.costomView;

import android.content.Context;

import com.example.zotaifinance.adapter.NormalSpinerCountAdapter;

/**
 * The calculators' drop-down of preset values, shown under a field: a SpinerPopWindow over the
 * calculators' adapter.
 */
public class SpinerPopWindowCount extends SpinerPopWindow {

    public SpinerPopWindowCount(Context context) {
        super(context, new NormalSpinerCountAdapter(context));
    }
}
