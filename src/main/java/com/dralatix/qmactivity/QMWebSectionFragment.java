/*
 * Shows web content as a section whose header bar is titled from the fragment arguments, and sends
 * every clicked link out of the web view to a matching app. setupFragment finds the header view,
 * then bindContents fills it using the style sheet's subtitle colour and text size. The web view
 * client set here replaces the base one, so in-page navigation never happens.
 */
package com.dralatix.qmactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.parker17.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class QMWebSectionFragment extends QMWebFragment {

	protected View mSectionHeader;

	/**
	 * Create instances here so bindContents can read "activity_title"; without setArguments,
	 * getArguments returns null.
	 */
	public static QMWebSectionFragment newInstance(Bundle b) {
		QMWebSectionFragment f = new QMWebSectionFragment();
		f.setArguments(b);
		return f;
	}

	protected int getFragmentLayout() {
		return R.layout.qmwebview_info_fragment;
	}

	protected void setupFragment(View view) {
		super.setupFragment(view);
		mSectionHeader = view.findViewById(R.id.qmWebViewHeaderSection);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		String title = getArguments().getString("activity_title");
		QMStyleSheet styleSheet = getStyleSheet();
		// The header text is three units above the style sheet's default size, so a default of 14
		// gives 17.
		TextUtility.setSectionHeaderView(mSectionHeader, title,
				styleSheet.getSubtitleColor(),
				styleSheet.getDefaultTextSize() + 3,
				0, 0);
	}

	protected void styleViews() {

	}

	@Override
	public boolean shouldReportFragmentIsActiveAnalytics() {
		return false;
	}

	@Override
	protected void setWebviewClientToHandleUrlClicksToStayInApp() {

		// No clicked link loads inside this web view. Every URL is handed to another app, chosen
		// by its scheme; a link that no installed app handles does nothing.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The prefix checks are case sensitive, so an upper-case scheme such as "MAILTO:"
				// goes to the generic view intent instead.
				if (url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					Intent emailIntent = ActivityUtility.getEmailComposerIntent(
							mContext, mt.getTo(), mt.getSubject(),
							mt.getBody());
					ActivityUtility.startActivity(mContext, emailIntent);
				} else if (url.startsWith("tel:")) {
					Uri phoneUri = Uri.parse(url);
					ActivityUtility.dialNumber(mContext, phoneUri);
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					ActivityUtility.openInDeviceBrowser(mContext, url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					ActivityUtility.startActivity(mContext, intent);
				}
				// Returning true tells the web view the URL is handled, so the current page stays
				// loaded for every branch.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				invalidateOptionsMenu();
			}

		});
	}

}
