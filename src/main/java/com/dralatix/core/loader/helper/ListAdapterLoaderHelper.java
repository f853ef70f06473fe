package com.dralatix.core.loader.helper;

/**
 * Keeps the list adapter a loader fills: the first result gets an adapter, later results go into
 * that same adapter.
 */
public interface ListAdapterLoaderHelper<A, D> {

    A getAdapter();

    void setAdapter(A adapter);

    void updateAdapterData(D data);
}
