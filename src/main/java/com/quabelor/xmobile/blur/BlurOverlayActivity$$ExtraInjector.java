/*
 * Copies four required extras from a source into an overlay activity's fields through a Dart
 * finder: country code, phone number, alert id and response code, in that order. A missing extra
 * throws IllegalStateException at once, so fields read before it are already assigned and later
 * ones are left untouched.
 */
package com.quabelor.xmobile.blur;

import com.f2prateek.dart.Dart;

public class BlurOverlayActivity$$ExtraInjector {
  public static void inject(Dart.Finder finder, BlurOverlayActivity target, Object source) {
    Object object;
    object = finder.getExtra(source, "countryCode");
    if (object == null) {
      throw new IllegalStateException("Required extra with key 'countryCode' for field 'countryCode' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.countryCode = (java.lang.String) object;
    object = finder.getExtra(source, "phoneNumber");
    if (object == null) {
      throw new IllegalStateException("Required extra with key 'phoneNumber' for field 'phoneNumber' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.phoneNumber = (java.lang.String) object;
    object = finder.getExtra(source, "alertId");
    if (object == null) {
      throw new IllegalStateException("Required extra with key 'alertId' for field 'alertId' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    // The boxed Long is unboxed into the primitive alertId field, and the null check above keeps
    // that unboxing from throwing NullPointerException.
    target.alertId = (java.lang.Long) object;
    object = finder.getExtra(source, "responseCode");
    if (object == null) {
      throw new IllegalStateException("Required extra with key 'responseCode' for field 'responseCode' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.responseCode = (java.lang.String) object;
  }
}
