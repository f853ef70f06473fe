/*
 * Gives list adapters the context, event and style sheet they draw with. Subclasses supply the
 * count, the typed rows and the row views.
 */
package com.dralatix.qmactivity.detailwidget.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Base of the social list adapters: rows of T, styled with the event's style sheet.
 */
public abstract class QMWidgetListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected QMQuickEvent qmQuickEvent;
    protected QMStyleSheet styleSheet;

    public QMWidgetListAdapter(Context context, QMQuickEvent qmQuickEvent, QMStyleSheet styleSheet) {
        mContext = context;
        this.qmQuickEvent = qmQuickEvent;
        this.styleSheet = styleSheet;
    }

    @Override
    public abstract T getItem(int position);

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order and change when rows above are
        // added or removed.
        return position;
    }
}
