/*
 * Wraps one row of the photos table. Its getters read the caption and the two image URLs as
 * strings, by column name, from the value map inherited from QMObject.
 */
package com.dralatix.conference.gallery.model;

import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * A row of the photos table.
 */
public class QMPhoto extends QMObject {

    public static final String TABLE = "photos";
    public static final String CAPTION = "caption";
    public static final String LARGE_IMAGE_URL = "largeImageUrl";
    public static final String MEDIUM_IMAGE_URL = "mediumImageUrl";

    public QMPhoto(QMQuickEvent quickEvent) {
        super(quickEvent);
    }

    /**
     * The photo's caption.
     */
    public String getComment() {
        // Reads the CAPTION column, so callers asking for the comment get the caption text.
        return mValues.getAsString(CAPTION);
    }

    public String getLargeImageUrl() {
        return mValues.getAsString(LARGE_IMAGE_URL);
    }

    public String getMediumImageUrl() {
        return mValues.getAsString(MEDIUM_IMAGE_URL);
    }

    @Override
    public String getTableName() {
        // Tells the QMObject base which table its loads and saves address.
        return TABLE;
    }
}
