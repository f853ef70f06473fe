package com.dralatix.core.loader.helper;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;

import java.util.Collection;

/**
 * Keeps a {@link QMArrayViewHolderAdapter2}; new data replaces the adapter's items.
 */
public class ArrayViewHolderListLoaderHelperImpl2<A extends QMArrayViewHolderAdapter2, D extends Collection>
        implements ListAdapterLoaderHelper<A, D> {

    private final boolean mNotifyOnChange;
    private A mAdapter;

    /**
     * @param notifyOnChange whether the list is told at once when new data replaces the items
     */
    public ArrayViewHolderListLoaderHelperImpl2(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    @Override
    public A getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(A adapter) {
        mAdapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void updateAdapterData(D data) {
        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();
        mAdapter.addAll(data);
        if (mNotifyOnChange) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
