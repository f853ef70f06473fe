package com.dralatix.qmactivity;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that computes its contents off the main thread and keeps the last result, which it
 * hands out again when started without a change.
 */
abstract class QMContentsLoader<D> extends AsyncTaskLoader<D> {

    private D mContents;

    QMContentsLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mContents != null) {
            deliverResult(mContents);
        }
        if (takeContentChanged() || mContents == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(D contents) {
        mContents = contents;
        if (isStarted()) {
            super.deliverResult(contents);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
