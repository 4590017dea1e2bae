/*
 * Routes page events and link taps from the alert body's WebView back to the fragment. Page start
 * and finish toggle the view model's loading state, but only while the fragment is resumed. Every
 * link is handled outside the WebView: tel: links dial through the view model or wait for the call
 * permission, and others open through an ACTION_VIEW intent.
 */
package com.quabelor.xmobile.alerts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quabelor.xmobile.R;

class AlertDetailsWebViewClient extends WebViewClient {

    final AlertDetailsFragment fragment;

    AlertDetailsWebViewClient(AlertDetailsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!fragment.isResumed()) {
            return;
        }
        ((AlertDetailsFragmentViewModel) fragment.getViewModel()).setLoadingState(false);
        view.requestLayout();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (!fragment.isResumed()) {
            return;
        }
        ((AlertDetailsFragmentViewModel) fragment.getViewModel()).setLoadingState(true);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // startsWith is case-sensitive, so a TEL: link goes through the ACTION_VIEW branch.
        boolean mTelStart = url.startsWith("tel:");

        if( !mTelStart){
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                fragment.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(fragment.getContext(), R.string.no_link_activity,
                        Toast.LENGTH_SHORT).show();
            }
        }else{//tel link
            if(fragment.isTelCallAllowed()) {//permission granted

                ((AlertDetailsFragmentViewModel) fragment.getViewModel()).dialTelUrl(url);
            } else {//permission pending grant
                // The fragment's onRequestPermissionsResult dials this later unless the permission
                // is denied.
                fragment.pendingTelUrl = url;
            }
        }
        // Returning true stops the WebView from loading the link itself in every case.
        return true;
    }
}
