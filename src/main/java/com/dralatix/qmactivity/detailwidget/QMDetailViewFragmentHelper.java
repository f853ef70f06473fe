package com.dralatix.qmactivity.detailwidget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;

import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmstylesheet.QMStyleSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the sections of a detail screen for its host fragment. getWidgetSections may block, so
 * hosts call it off the main thread. Cursors the sections read stay open in mCursorList until
 * closeCursors().
 */
public abstract class QMDetailViewFragmentHelper {

    /**
     * The fragment showing the sections; null when the helper runs without a screen.
     */
    protected QMFragment mFragment;
    protected List<Cursor> mCursorList = new ArrayList<Cursor>();

    public abstract ArrayList<QMWidgetSectionInterface> getWidgetSections(Context context,
            QMStyleSheet styleSheet, QMObject detailObject, FragmentManager fragmentManager);

    public void setFragment(QMFragment fragment) {
        mFragment = fragment;
    }

    public void closeCursors() {
        for (Cursor cursor : mCursorList) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        mCursorList.clear();
    }

    /**
     * Releases the objects the helper holds; helpers that keep any override it.
     */
    public void closeObjects() {
    }
}
