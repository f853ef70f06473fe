/*
 * Wraps a refresh listener so that each pull first notifies a QMSwipeRefreshListener.
 */
package com.dralatix.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.dralatix.conference.activityfeed.adapter.QMSwipeRefreshListener;

/**
 * A SwipeRefreshLayout whose pull also tells a {@link QMSwipeRefreshListener} that refreshing
 * started.
 */
public class QMSwipeRefreshLayout extends SwipeRefreshLayout {

    public QMSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener,
                                     final QMSwipeRefreshListener swipeListener) {
        // Replaces any listener set earlier, since SwipeRefreshLayout keeps one; both arguments
        // must be non-null when a pull happens.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Called before the refresh itself starts.
                swipeListener.onActivitySwipeRefreshing();
                listener.onRefresh();
            }
        });
    }
}
