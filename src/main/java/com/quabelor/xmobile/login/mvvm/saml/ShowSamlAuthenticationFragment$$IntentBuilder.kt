/*
 * Builds the Intent whose extras become the fragment's arguments. account is stored
 * Parceler-wrapped under "account" and sso is stored as-is under "sso". build copies the bundle
 * into the intent, so the setters must be called before it.
 */
package com.quabelor.xmobile.login.mvvm.saml

import android.content.Context
import android.content.Intent
import com.f2prateek.dart.henson.Bundler
import com.quabelor.xmobile.model.sso.SSO
import com.quabelor.xmobile.sharedpreferences.model.Account
import org.parceler.Parcels

class `ShowSamlAuthenticationFragment$$IntentBuilder`(context: Context?) {
  private val intent = Intent(context, ShowSamlAuthenticationFragment::class.java)
  private val bundler: Bundler
  fun account(account: Account): `ShowSamlAuthenticationFragment$$IntentBuilder` {
    bundler.put("account", Parcels.wrap(account))
    return this
  }

  fun sso(sso: SSO?): `ShowSamlAuthenticationFragment$$IntentBuilder` {
    bundler.put("sso", sso)
    return this
  }

  fun build(): Intent {
    intent.putExtras(bundler.get())
    return intent
  }

  init {
    bundler = Bundler.create()
  }
}
