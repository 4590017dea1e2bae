/*
 * Copies the redirectUrl, respondedAlertId and respondedAlertResponse extras from a source into
 * the view model's fields through the Dart finder. Each value is assigned only when it is
 * non-null, so a missing extra leaves its field unchanged. A value of another type fails the cast
 * with ClassCastException.
 */
package com.quabelor.xmobile.alerts;

import com.f2prateek.dart.Dart;

public class AlertsInboxFragmentViewModel$$ExtraInjector {
    public static void inject(Dart.Finder finder, AlertsInboxFragmentViewModel target, Object source) {
        Object redirectUrl;
        Object respondedAlertId;
        Object respondedAlertResponse;
        redirectUrl = finder.getExtra(source, "redirectUrl");
        if (redirectUrl != null) {
            target.redirectUrl = (String) redirectUrl;
        }
        respondedAlertId = finder.getExtra(source, "respondedAlertId");
        if (respondedAlertId != null) {
            target.respondedAlertId = (Long) respondedAlertId;
        }
        respondedAlertResponse = finder.getExtra(source, "respondedAlertResponse");
        if (respondedAlertResponse != null) {
            target.respondedAlertResponse = (String) respondedAlertResponse;
        }
    }
}
