/*
 * Hosts the comment post fragment in a full-screen toolbar activity. On a fresh start it creates
 * the fragment from the intent extras. After recreation it reuses the fragment the fragment
 * manager restored. A first press of the back key asks the fragment whether a discard warning is
 * needed and finishes only when none is shown.
 */
package com.dralatix.conference.social.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dralatix.parker17.R;
import com.dralatix.qmactivity.QMToolbarFragmentActivity;

/**
 * A full screen activity hosting the QMSocialCommentPostFragment.
 */
public class QMSocialCommentPostActivity extends QMToolbarFragmentActivity {

    private QMSocialCommentPostFragment postFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_fragment_activity_basic);
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
        FragmentManager fm = getSupportFragmentManager();
        // When the activity is recreated, the fragment manager has already restored the fragment.
        postFragment = (QMSocialCommentPostFragment) fm.findFragmentById(R.id.content);
        if (postFragment == null) {
            postFragment = QMSocialCommentPostFragment.newInstance(getIntent().getExtras());
            fm.beginTransaction().add(R.id.content, postFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasHandled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returning false leaves the toolbar home item unhandled here, so the menu event
                // goes on to the fragment, which runs its own discard check.
                wasHandled = false;
                break;
            default:
                wasHandled = super.onOptionsItemSelected(item);
                break;
        }
        return wasHandled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean wasHandled = false;
        // Only the first back press is acted on; repeats from a held key and every other key
        // return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackAction();
            wasHandled = true;
        }
        return wasHandled;
    }

    private void handleBackAction() {

        // With no fragment, nothing happens and the activity stays open; if the warning is shown,
        // the activity stays open until the dialog is answered.
        if (postFragment != null && !postFragment.checkAndShowCommentDiscardWarning()) {
            finish();
        }

    }
}
