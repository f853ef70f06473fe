package com.dralatix.qmactivity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.parker17.R;

/**
 * Shows the page given as the "url" argument in the layout's WebView ("webView").
 */
public abstract class QMWebFragment extends QMFragment {

    public static final String ARG_URL = "url";

    protected WebView webView;

    @Override
    protected void initUI() {
        super.initUI();
        setupFragment(mView);
        styleViews();
        bindContents();
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        webView = (WebView) view.findViewById(R.id.webView);
        setWebviewClientToHandleUrlClicksToStayInApp();
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * With a WebViewClient set, a tapped link opens in this web view instead of another app.
     */
    protected void setWebviewClientToHandleUrlClicksToStayInApp() {
        webView.setWebViewClient(new WebViewClient());
    }
}
