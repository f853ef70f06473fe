package com.dralatix.core.loader.helper;

import com.dralatix.qmactivity.detailwidget.adapter.QMWidgetListAdapter;

import java.util.ArrayList;

/**
 * Keeps a {@link QMWidgetListAdapter}. Those adapters read their rows from their own source, so
 * new data only needs the adapter told.
 */
public class ArrayWidgetListLoaderHelper<T> implements ListAdapterLoaderHelper<QMWidgetListAdapter<T>, ArrayList<T>> {

    private final boolean mNotifyOnChange;
    private QMWidgetListAdapter<T> mAdapter;

    /**
     * @param notifyOnChange whether the list is told at once when new data arrives
     */
    public ArrayWidgetListLoaderHelper(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    @Override
    public QMWidgetListAdapter<T> getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(QMWidgetListAdapter<T> adapter) {
        mAdapter = adapter;
    }

    @Override
    public void updateAdapterData(ArrayList<T> data) {
        if (mNotifyOnChange) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
