/*
 * Builds an Intent that opens DevicePickerActivity and, at build time, adds whatever extras the
 * Bundler holds; nothing is put into the Bundler here.
 */
package com.quabelor.xmobile;

import android.content.Context;
import android.content.Intent;

import com.f2prateek.dart.henson.Bundler;

public class DevicePickerActivity$$IntentBuilder {
  private Intent intent;
  private Bundler bundler = Bundler.create();

  public DevicePickerActivity$$IntentBuilder(Context context) {
    intent = new Intent(context, DevicePickerActivity.class);
  }

  public Intent build() {
    intent.putExtras(bundler.get());
    return intent;
  }
}
