package com.dralatix.conference.activityfeed.adapter;

/**
 * Told when a pull-to-refresh starts and when it is to be reset.
 */
public interface QMSwipeRefreshListener {

    void onActivitySwipeRefreshing();

    void onActivitySwipeReset();
}
