package com.dralatix.qmactivity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dralatix.core.loader.helper.ListAdapterLoaderHelper;
import com.dralatix.parker17.R;

/**
 * A list fragment whose contents come from getLoaderContents(), run by a loader off the main
 * thread. The first result gets an adapter from createListAdapter; later results (refresh) go
 * into that adapter through mLoaderHelper. onLoaderFinish runs on the main thread after each.
 */
public abstract class QMClassicListLoaderFragment2<A, D> extends QMFragment {

    private static final int LOADER_ID = 0;

    protected ListView mListView;
    protected ListAdapterLoaderHelper<A, D> mLoaderHelper;

    public abstract D getLoaderContents();

    protected abstract A createListAdapter(D data);

    protected abstract void onLoaderFinish(D data);

    protected abstract ListAdapterLoaderHelper<A, D> getLoaderHelper();

    protected abstract AdapterView.OnItemClickListener getOnItemClickListener();

    @Override
    protected void initUI() {
        super.initUI();
        mListView = (ListView) mView.findViewById(R.id.list);
        mListView.setOnItemClickListener(getOnItemClickListener());
        mLoaderHelper = getLoaderHelper();
        getLoaderManager().initLoader(LOADER_ID, null, mLoaderCallbacks);
    }

    protected void setListAdapter(A adapter) {
        mListView.setAdapter((ListAdapter) adapter);
    }

    /**
     * Loads the contents again; may be called from any thread.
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
        public Loader<D> onCreateLoader(int id, Bundle args) {
            return new QMContentsLoader<D>(mContext) {
                @Override
                public D loadInBackground() {
                    return getLoaderContents();
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<D> loader, D data) {
            if (mLoaderHelper.getAdapter() == null) {
                mLoaderHelper.setAdapter(createListAdapter(data));
            } else {
                mLoaderHelper.updateAdapterData(data);
            }
            onLoaderFinish(data);
        }

        @Override
        public void onLoaderReset(Loader<D> loader) {
        }
    };
}
