/*
 * Bound service that hands the account authenticator's binder to callers that send the
 * authenticator intent. The authenticator is created once and is kept in a static field, so later
 * binds reuse it.
 */
package com.quabelor.xmobile.authentication;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Objects;

public class AccountAuthenticatorService extends Service {
  private static XmAuthenticator authenticator;

  @Override
  public IBinder onBind(Intent intent) {
    IBinder binder = null;
    // Any other action gets a null binder, so those binds receive no interface.
    if (Objects.equals(intent.getAction(), AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
      if (authenticator == null) {
        authenticator = new XmAuthenticator(this);
      }
      binder = authenticator.getIBinder();
    }
    return binder;
  }
}
