/*
 * Prepares an Intent aimed at the fragment class and a Bundler for its extras; contact() stores
 * the required contact and returns AllSet, the step reached once every required extra is supplied.
 */
package com.quabelor.xmobile;

import android.content.Context;
import android.content.Intent;

import com.f2prateek.dart.henson.Bundler;
import com.quabelor.xmobile.model.xm.XMPerson;

public class ContactDetailsTimelineFragment$$IntentBuilder {
  private Intent intent;

  private Bundler bundler;

  public ContactDetailsTimelineFragment$$IntentBuilder(Context context) {
    bundler = Bundler.create();
    intent = new Intent(context, ContactDetailsTimelineFragment.class);
  }

  public AllSet contact(XMPerson contact) {
    bundler.put("contact", contact);
    return new AllSet();
  }

  public class AllSet {
  }
}
