/*
 * Entry point for building intents: with(context) returns a holder that keeps the context, and
 * each goto method passes it to a new IntentBuilder for one screen.
 */
package com.quabelor.xmobile;

import android.content.Context;

import com.quabelor.xmobile.alerts.AlertsInboxFragment$$IntentBuilder;
import com.quabelor.xmobile.blur.BlurOverlayActivity$$IntentBuilder;
import com.quabelor.xmobile.login.mvvm.saml.ShowSamlAuthenticationFragment$$IntentBuilder;
import com.quabelor.xmobile.widget.joinconference.JoinConferenceFragment$$IntentBuilder;
import com.quabelor.xmobile.widget.respondcomment.RespondCommentFragment$$IntentBuilder;

public class Henson {
  /**
   * Private, so the class is used only through its static with method.
   */
  private Henson() {
  }

  public static WithContextSetState with(Context context) {
    return new WithContextSetState(context);
  }

  public static class WithContextSetState {
    /**
     * Passed unchanged to every builder created by the goto methods.
     */
    private Context context;

    WithContextSetState(Context context) {
      this.context = context;
    }

    public AlertsInboxFragment$$IntentBuilder gotoAlertsInboxFragment(
    ) {
      return new AlertsInboxFragment$$IntentBuilder(context);
    }

    public BlurOverlayActivity$$IntentBuilder gotoBlurOverlayActivity(
        ) {
      return new BlurOverlayActivity$$IntentBuilder(context);
    }

    public DevicePickerActivity$$IntentBuilder gotoDevicePickerActivity(
        ) {
      return new DevicePickerActivity$$IntentBuilder(context);
    }

    public JoinConferenceFragment$$IntentBuilder gotoJoinConferenceFragment(
        ) {
      return new JoinConferenceFragment$$IntentBuilder(context);
    }

    public RespondCommentFragment$$IntentBuilder gotoRespondCommentFragment(
        ) {
      return new RespondCommentFragment$$IntentBuilder(context);
    }

    public ShowSamlAuthenticationFragment$$IntentBuilder gotoShowSamlAuthenticationFragment(
        ) {
      return new ShowSamlAuthenticationFragment$$IntentBuilder(context);
    }
  }
}
