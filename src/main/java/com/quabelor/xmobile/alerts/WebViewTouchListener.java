/*
 * Forwards every touch on the watched view to AlertDetailsFragment.handleWebViewTouch, along with
 * the web view and scroll view fixed at construction.
 */
package com.quabelor.xmobile.alerts;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

public final class WebViewTouchListener implements View.OnTouchListener{
    public final WebView webView;
    public final ScrollView scrollView;

    public WebViewTouchListener(final WebView webView, final ScrollView scrollView) {
        this.webView = webView;
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AlertDetailsFragment.handleWebViewTouch(webView, scrollView, v, event);
        // Returning false leaves the event unconsumed, so the touched view still runs its own
        // touch handling after the fragment's handler.
        return false;
    }
}
