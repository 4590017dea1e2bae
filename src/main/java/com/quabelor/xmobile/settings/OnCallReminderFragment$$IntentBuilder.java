/*
 * Builds an Intent whose target is OnCallReminderFragment; build() copies the Bundler's extras
 * onto that single Intent and returns it, and nothing in this class adds any extras.
 */
package com.quabelor.xmobile.settings;

import android.content.Context;
import android.content.Intent;

import com.f2prateek.dart.henson.Bundler;

public class OnCallReminderFragment$$IntentBuilder {
  private Bundler bundler = Bundler.create();

  private Intent intent;

  public OnCallReminderFragment$$IntentBuilder(Context context) {
    intent = new Intent(context, OnCallReminderFragment.class);
  }

  public Intent build() {
    intent.putExtras(bundler.get());
    return intent;
  }
}
