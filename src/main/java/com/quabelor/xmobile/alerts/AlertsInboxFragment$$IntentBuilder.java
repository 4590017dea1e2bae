/*
 * Builds the arguments Intent for AlertsInboxFragment. Each setter stores one value in a Bundler
 * under a fixed key and returns the builder for chaining, and build() copies the collected extras
 * into an Intent aimed at the fragment class. These keys must match the ones
 * AlertsInboxFragmentViewModel$$ExtraInjector reads.
 */
package com.quabelor.xmobile.alerts;

import android.content.Context;
import android.content.Intent;

import com.f2prateek.dart.henson.Bundler;

public class AlertsInboxFragment$$IntentBuilder {
    private Intent intent;
    private Bundler bundler = Bundler.create();

    public AlertsInboxFragment$$IntentBuilder(Context context) {
        intent = new Intent(context, AlertsInboxFragment.class);
    }

    public Intent build() {
        intent.putExtras(bundler.get());
        return intent;
    }

    public AlertsInboxFragment$$IntentBuilder redirectUrl(String redirectUrl) {
        bundler.put("redirectUrl", redirectUrl);
        return this;
    }

    public AlertsInboxFragment$$IntentBuilder respondedAlertId(Long respondedAlertId) {
        bundler.put("respondedAlertId", respondedAlertId);
        return this;
    }

    public AlertsInboxFragment$$IntentBuilder respondedAlertResponse(String respondedAlertResponse) {
        bundler.put("respondedAlertResponse", respondedAlertResponse);
        return this;
    }
}
