package com.dralatix.qmactivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Moves a fragment's screen back to where the user came from.
 */
public class QMFragmentManager {

    private final Fragment mFragment;

    public QMFragmentManager(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Pops the fragment's back stack when it has entries; otherwise finishes the activity.
     */
    public void requestReturnToPreviousState() {
        FragmentManager fragmentManager = mFragment.getFragmentManager();
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return;
        }
        FragmentActivity activity = mFragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
