/*
 * Bridges the loader and the provider: it reports the provider's status map size for reuse
 * decisions and writes loaded maps back into the provider.
 */
package com.dralatix.conference.social.loader;

import com.dralatix.conference.social.model.QMSocialStatusObject;
import com.dralatix.core.loader.helper.BaseLoaderHelper;

import java.util.HashMap;

public class QMSocialListLoaderHelper implements BaseLoaderHelper {

    private QMSocialListLoaderProvider mProvider;

    public QMSocialListLoaderHelper(QMSocialListLoaderProvider socialListLoaderProvider) {
        mProvider = socialListLoaderProvider;
    }

    @Override
    public int getSize() {
        // A null provider or null map counts as 0, which makes QMSocialListLoader reload instead
        // of reusing its cache.
        if (mProvider == null || mProvider.getQMSocialStatusObjects() == null) {
            return 0;
        }
        return mProvider.getQMSocialStatusObjects().size();
    }

    /**
     * mProvider is not null-checked here, unlike getSize.
     */
    public void updateAdapterData(HashMap<String, QMSocialStatusObject> data) {
        mProvider.setQMSocialStatusObjects(data);
    }

    public void resetAdapterData() {
        mProvider.setQMSocialStatusObjects(null);
    }
}
