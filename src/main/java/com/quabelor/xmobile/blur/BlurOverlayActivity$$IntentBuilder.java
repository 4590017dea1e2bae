package com.quabelor.xmobile.blur;

import android.content.Context;
import android.content.Intent;

import com.f2prateek.dart.henson.Bundler;

/**
 * alertId must be set first, since only it returns AfterSettingAlertId, which holds build(). The
 * other three extras are not enforced here; a missing one fails later in the injector.
 */
public class BlurOverlayActivity$$IntentBuilder {
  Intent intent;
  Bundler bundler = Bundler.create();

  public BlurOverlayActivity$$IntentBuilder(Context context) {
    this.intent = new Intent(context, BlurOverlayActivity.class);
  }

  /**
   * Set the required extra 'alertId'.
   */
  public AfterSettingAlertId alertId(long alertId) {
    bundler.put("alertId", alertId);
    return new AfterSettingAlertId();
  }

  public class AfterSettingAlertId {
    private AfterSettingAlertId() {
    }

    /**
     * Set the required extra 'countryCode'.
     */
    public AfterSettingAlertId countryCode(java.lang.String countryCode) {
      bundler.put("countryCode", countryCode);
      return AfterSettingAlertId.this;
    }

    /**
     * Set the required extra 'phoneNumber'.
     */
    public AfterSettingAlertId phoneNumber(java.lang.String phoneNumber) {
      bundler.put("phoneNumber", phoneNumber);
      return AfterSettingAlertId.this;
    }

    /**
     * Set the required extra 'responseCode'.
     */
    public AfterSettingAlertId responseCode(java.lang.String responseCode) {
      bundler.put("responseCode", responseCode);
      return AfterSettingAlertId.this;
    }

    /**
     * Returns an Intent that can be started on Context or parent Activity.
     */
    public Intent build() {
      // Extras are copied into the intent only here. Values put after build() reach it only if
      // build() is called again.
      intent.putExtras(bundler.get());
      return intent;
    }
  }
}
