/*
 * Copies the "contact" and "groupShiftOccurrenceDetails" extras from a source into a fragment's
 * fields through Dart's Finder; contact is required and the occurrence is optional.
 */
package com.quabelor.xmobile;

import com.f2prateek.dart.Dart;
import com.quabelor.xmobile.model.contact.GroupShiftOccurrenceDetails;
import com.quabelor.xmobile.model.xm.XMPerson;

public class ContactDetailsTimelineFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, ContactDetailsTimelineFragment target, Object source) {
    Object extra;
    extra = finder.getExtra(source, "contact");
    // A missing contact aborts injection with an exception, while a missing occurrence leaves that
    // field unchanged.
    if (extra == null) {
      throw new IllegalStateException("Required extra with key 'contact' for field 'contact' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.contact = (XMPerson) extra;
    extra = finder.getExtra(source, "groupShiftOccurrenceDetails");
    if (extra != null) {
      target.groupShiftOccurrenceDetails = (GroupShiftOccurrenceDetails) extra;
    }
  }
}
