/*
 * Supplies what a list screen shows and how it reacts. QMStandardListFragment calls getListData
 * inside its loader and getListAdapter once each load finishes; the other methods cover item
 * clicks, header, title and menus, keyed by the same data type D.
 */
package com.dralatix.qmactivity;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.core.loader.helper.ListAdapterLoaderHelper;

/**
 * What a component gives a {@link QMStandardListFragment}: the list data (loaded off the main
 * thread), the adapter that shows it, and the list's menus.
 */
public interface QMStandardListProvider<A, D> {

    ListAdapterLoaderHelper<A, D> getLoaderHelper();

    /**
     * QMStandardListFragment calls this on the main thread after every load, including each
     * refresh, and sets the returned adapter on its list.
     */
    A getListAdapter(Context activityContext, D data);

    Intent getOnListItemClickedIntent(Context activityContext, int position, long id, D data);

    /**
     * Runs in the loader's loadInBackground, off the main thread, so it may block; its result is
     * what later reaches getListAdapter.
     */
    D getListData(Context activityContext);

    String getListHeaderMessage(Context activityContext);

    String getListTitle(Context activityContext);

    void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, D data);

    boolean getOnOptionsItemSelected(Context activityContext, MenuItem item, D data);

    boolean providesOptionsMenu();

    boolean getRegisterForContextMenu();

    void getOnCreateContextMenu(Context activityContext, ContextMenu menu, View v,
                                ContextMenu.ContextMenuInfo menuInfo, D data);

    boolean getOnContextItemSelected(Context activityContext, MenuItem item, D data);

    int getPlaceholderResourceId();
}
