package com.dralatix.qmactivity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dralatix.parker17.R;

/**
 * A list fragment filled by its component's {@link QMStandardListProvider}: the provider's
 * getListData runs off the main thread, and each result is shown through a new adapter from
 * getListAdapter. The provider is used raw because its type arguments need not match the
 * fragment's. Bus subscriptions live between onResume and onPause.
 */
public abstract class QMStandardListFragment<A, D> extends QMFragment {

    private static final int LOADER_ID = 0;

    protected QMStandardListProvider mProvider;
    protected ListView mListView;

    protected abstract void setSearchBindings(A adapter);

    @Override
    protected void initData() {
        super.initData();
        mProvider = qmComponent.getListFragmentInterface();
    }

    @Override
    protected void initUI() {
        super.initUI();
        mListView = (ListView) mView.findViewById(R.id.list);
        setupFragment(mView);
        bindContents();
        styleViews();
        getLoaderManager().initLoader(LOADER_ID, null, mLoaderCallbacks);
    }

    @SuppressWarnings("unchecked")
    protected void onLoaderFinish(D data) {
        A adapter = (A) mProvider.getListAdapter(mContext, data);
        setSearchBindings(adapter);
        mListView.setAdapter((ListAdapter) adapter);
    }

    /**
     * Called by subclasses when a load they started themselves (a network request) is done.
     */
    protected void onHandlerLoaderComplete() {
    }

    protected void registerBusStops() {
    }

    protected void unregisterBusStops() {
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBusStops();
    }

    @Override
    public void onPause() {
        unregisterBusStops();
        super.onPause();
    }

    /**
     * Reloads the list from the provider; may be called from any thread.
     */
    @Override
    public void refresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    getLoaderManager().restartLoader(LOADER_ID, null, mLoaderCallbacks);
                }
            }
        });
    }

    private final LoaderManager.LoaderCallbacks<D> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<D>() {
        @Override
        @SuppressWarnings("unchecked")
        public Loader<D> onCreateLoader(int id, Bundle args) {
            return new QMContentsLoader<D>(mContext) {
                @Override
                public D loadInBackground() {
                    return (D) mProvider.getListData(getContext());
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<D> loader, D data) {
            onLoaderFinish(data);
        }

        @Override
        public void onLoaderReset(Loader<D> loader) {
        }
    };
}
