/*
 * Loads one photo row by its id and returns it as a QMPhoto tied to the event given at
 * construction.
 */
package com.dralatix.conference.gallery.dao;

import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMQuickEvent;

public class PhotoDAO {

    private final QMQuickEvent mQuickEvent;

    public PhotoDAO(QMQuickEvent qmQuickEvent) {
        mQuickEvent = qmQuickEvent;
    }

    public QMPhoto init(String photoId) {
        QMPhoto photo = new QMPhoto(mQuickEvent);
        // The id is bound as a query parameter rather than concatenated into the where clause.
        photo.loadWhere(QMObject.ID + " = ?", photoId);
        return photo;
    }
}
