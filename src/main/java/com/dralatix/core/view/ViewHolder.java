package com.dralatix.core.view;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the child views of one widget or row by id, so they are looked up once. A widget stores
 * its holder as the tag of its view (see QMWidget.setupView).
 */
public class ViewHolder {

    protected View mParent;
    private final SparseArray<View> mViews = new SparseArray<>();

    /**
     * The view the children are looked up in when get() asks for one not stored yet.
     */
    public void putParent(View parent) {
        mParent = parent;
    }

    /**
     * Finds the child with this id in parent and stores it for get(id).
     */
    public void putViewFromParent(View parent, int id) {
        mViews.put(id, parent.findViewById(id));
    }

    /**
     * The stored child with this id; one not stored yet is looked up in the parent (and then
     * stored). Null when neither has it.
     */
    public View get(int id) {
        View view = mViews.get(id);
        if (view == null && mParent != null) {
            view = mParent.findViewById(id);
            if (view != null) {
                mViews.put(id, view);
            }
        }
        return view;
    }
}
