package com.example.zotaifinance.adapter;

import android.content.Context;

/**
 * The rows of the calculators' preset lists: the same rows as AbstractSpinerAdapter.
 */
public abstract class AbstractSpinerCountAdapter<T> extends AbstractSpinerAdapter<T> {

    public AbstractSpinerCountAdapter(Context context) {
        super(context);
    }
}
