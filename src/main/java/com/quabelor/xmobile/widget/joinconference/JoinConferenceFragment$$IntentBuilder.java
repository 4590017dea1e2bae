/*
 * Builds an Intent aimed at JoinConferenceFragment. The constructor fixes the target, xmResponse
 * stores the response in a Bundler under "xmResponse", and build copies the stored extras into the
 * intent.
 */
package com.quabelor.xmobile.widget.joinconference;

import android.content.Context;
import android.content.Intent;

import com.f2prateek.dart.henson.Bundler;
import com.quabelor.xmobile.model.xm.XMResponseInput;

/**
 * Builds the argument bundle for JoinConferenceFragment. The extra key must match the one read in
 * JoinConferenceViewModel$$ExtraInjector.
 */
public class JoinConferenceFragment$$IntentBuilder {
    private Intent intent;
    private Bundler bundler = Bundler.create();

    public JoinConferenceFragment$$IntentBuilder(Context context) {
        intent = new Intent(context, JoinConferenceFragment.class);
    }

    public JoinConferenceFragment$$IntentBuilder xmResponse(XMResponseInput xmResponse) {
        bundler.put("xmResponse", xmResponse);
        return this;
    }

    public Intent build() {
        // Extras reach the intent only here, so xmResponse must be called before build for its
        // value to be included.
        intent.putExtras(bundler.get());
        return intent;
    }
}
