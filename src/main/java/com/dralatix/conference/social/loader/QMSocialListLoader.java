/*
 * Fetches a map of social status objects on a background thread through the provider's social
 * component and keeps the last result in mObject. On start it reloads when content changed, when
 * nothing is cached, or when the helper reports the provider holds no objects; otherwise it
 * redelivers the cached map.
 */
package com.dralatix.conference.social.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.dralatix.conference.social.model.QMSocialStatusObject;

import java.util.HashMap;

public class QMSocialListLoader extends AsyncTaskLoader<HashMap<String, QMSocialStatusObject>> {

    /**
     * Last map given to deliverResult, kept across stop and start so it can be redelivered.
     */
    private HashMap<String, QMSocialStatusObject> mObject;
    private QMSocialListLoaderHelper mLoaderHelper;
    private QMSocialListLoaderProvider mProvider;

    public QMSocialListLoader(Context context, QMSocialListLoaderHelper loaderHelper, QMSocialListLoaderProvider socialListLoaderProvider) {
        super(context);
        mLoaderHelper = loaderHelper;
        mProvider = socialListLoaderProvider;
    }

    @Override
    public HashMap<String, QMSocialStatusObject> loadInBackground() {
        // With no provider or component the load yields null, and null is delivered as the result.
        if (mProvider == null || mProvider.getSocialComponent() == null) {
            return null;
        }
        return mProvider.getSocialComponent()
                .getSocialStatusForObjectSynchronously(mProvider.getTargetComponentName(), null);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (takeContentChanged()) {
            forceLoad();
        } else if (mObject != null) {
            // The cache is reused only if the provider's own map is non-empty, e.g. size 0 forces
            // a reload even when mObject is set.
            int size = mLoaderHelper.getSize();
            if (size > 0) {
                deliverResult(mObject);
            } else {
                forceLoad();
            }
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(HashMap<String, QMSocialStatusObject> data) {
        // Stored even when not started, so the next onStartLoading can redeliver it.
        mObject = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Reset cancels any pending load but leaves mObject in place.
        onStopLoading();
    }
}
