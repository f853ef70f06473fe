/*
 * Minimal activity on the action-bar base that sets the basic list layout and runs the base setup;
 * its bind and style steps do nothing.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;

import com.dralatix.parker17.R;

public class TestQMActionBarFragmentActivity extends
		QMActionBarFragmentActivity {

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
	}

}
