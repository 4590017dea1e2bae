/*
 * Copies the "section" extra, found through the Dart finder, into the activity's section field as
 * a ConfBridgeSection; when the extra is absent the field keeps its value.
 */
package com.quabelor.xmobile;

import com.f2prateek.dart.Dart;
import com.quabelor.xmobile.model.section.ConfBridgeSection;

public class ConferenceBridgeDetailsActivity$$ExtraInjector
{
    public static void inject(final Dart.Finder finder, final ConferenceBridgeDetailsActivity conferenceBridgeDetailsActivity, final Object target) {
        final Object extra = finder.getExtra(target, "section");
        if (extra != null) {
            conferenceBridgeDetailsActivity.section = (ConfBridgeSection)extra;
        }
    }
}
