/*
 * Builds an Intent that opens ConferenceBridgeDetailsActivity: section() stores the value in a
 * Bundler under the key "section", and build() copies the collected extras into the intent, so
 * section must be called before build for the value to be included.
 */
package com.quabelor.xmobile;

import android.content.Context;
import android.content.Intent;

import com.f2prateek.dart.henson.Bundler;
import com.quabelor.xmobile.model.section.ConfBridgeSection;

public class ConferenceBridgeDetailsActivity$$IntentBuilder
{
    private Bundler bundler;
    private Intent intent;

    public ConferenceBridgeDetailsActivity$$IntentBuilder(final Context context) {
        this.bundler = Bundler.create();
        this.intent = new Intent(context, ConferenceBridgeDetailsActivity.class);
    }

    public Intent build() {
        this.intent.putExtras(this.bundler.get());
        return this.intent;
    }

    public ConferenceBridgeDetailsActivity$$IntentBuilder section(final ConfBridgeSection confBridgeSection) {
        this.bundler.put("section", confBridgeSection);
        return this;
    }
}
