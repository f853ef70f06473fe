package com.dralatix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayAdapter over a copy of the items it is given (so clear() / addAll() leave the caller's
 * list alone). Subclasses make the rows in getView.
 */
public abstract class QMArrayViewHolderAdapter2<T> extends ArrayAdapter<T> {

    public QMArrayViewHolderAdapter2(Context context, List<T> items) {
        super(context, 0, new ArrayList<>(items));
    }
}
