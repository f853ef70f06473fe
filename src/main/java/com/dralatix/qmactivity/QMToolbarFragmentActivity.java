package com.dralatix.qmactivity;

/**
 * The screens that would carry a toolbar; without AppCompat the platform action bar serves, so
 * this is the action-bar base as it is.
 */
public abstract class QMToolbarFragmentActivity extends QMActionBarFragmentActivity {
}
