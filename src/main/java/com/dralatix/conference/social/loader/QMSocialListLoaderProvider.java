package com.dralatix.conference.social.loader;

import android.database.Cursor;

import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.conference.social.model.QMSocialStatusObject;

import java.util.HashMap;

/**
 * Supplies the social component, the target component name and the shared status map that the
 * loader and its helper read and write.
 */
public interface QMSocialListLoaderProvider {

    boolean isSocialEnabled();

    /**
     * Get an initialized QMSocialComponent
     * @return {@link QMSocialComponent}
     */
    QMSocialComponent getSocialComponent();

    /**
     * Get basic data from the database to include the object id to query the social backend.
     * @param cursor to load a subset of database objects from the sqlite database.
     */
    void initQMSocialStatusObjects(Cursor cursor);

    /**
     * Set QMSocialStatusObjects to the current provider.
     * @param data HashMap<String, {@link QMSocialStatusObject}> the list of social status objects.
     */
    void setQMSocialStatusObjects(HashMap<String, QMSocialStatusObject> data);

    /**
     * Retrieve the list of QMSocialStatusObjects.
     * @return list of social status objects.
     */
    HashMap<String, QMSocialStatusObject> getQMSocialStatusObjects();

    QMSocialListLoaderHelper getSocialListLoaderHelper();

    /**
     * Handed to the social component as the target component when statuses are loaded.
     */
    String getTargetComponentName();
}
