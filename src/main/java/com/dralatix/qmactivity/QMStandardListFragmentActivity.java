/*
 * Builds a one-fragment screen: onCreate sets the layout, runs setupActivity, then bindContents
 * adds the component's main fragment, chosen by the intent's extras, into R.id.content.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;

import com.dralatix.parker17.R;

/**
 * Hosts the main fragment that the component gives for this screen's extras.
 */
public class QMStandardListFragmentActivity extends QMToolbarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so its views exist before setupActivity and the fragment
        // transaction run.
        setContentView(R.layout.list_fragment_activity_basic);
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void bindContents() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, qmComponent.getMainFragment(getIntent().getExtras()))
                .commit();
    }

    @Override
    protected void styleViews() {
    }
}
