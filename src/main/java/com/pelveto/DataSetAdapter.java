package com.pelveto;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts a VerticalRollingTextView rolls through: one per entry of the list, as text() gives it.
 */
public abstract class DataSetAdapter<T> {
    private final List<T> data;

    public DataSetAdapter(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
    }

    /** The text shown for one entry. */
    protected abstract String text(T t);

    public int getCount() {
        return data.size();
    }

    public T getObject(int index) {
        return data.get(index);
    }

    public String getText(int index) {
        return text(data.get(index));
    }
}
