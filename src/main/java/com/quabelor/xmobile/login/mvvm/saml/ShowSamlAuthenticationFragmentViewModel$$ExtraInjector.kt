/*
 * Copies the "account" and "sso" extras from a source into the view model's fields. It unwraps the
 * account from its Parceler wrapper, and a missing extra leaves its field unchanged.
 */
package com.quabelor.xmobile.login.mvvm.saml

import android.os.Parcelable
import com.f2prateek.dart.Dart
import com.quabelor.xmobile.model.sso.SSO
import com.quabelor.xmobile.sharedpreferences.model.Account
import org.parceler.Parcels

object `ShowSamlAuthenticationFragmentViewModel$$ExtraInjector` {
  @JvmStatic
  fun inject(
    finder: Dart.Finder,
    target: ShowSamlAuthenticationFragmentViewModel,
    source: Any
  ) {
    var fieldValue: Any?
    fieldValue = finder.getExtra(source, "account")
    if (fieldValue != null) {
      target.account = Parcels.unwrap<Account>(fieldValue as Parcelable)
    }
    fieldValue = finder.getExtra(source, "sso")
    if (fieldValue != null) {
      target.sso = fieldValue as SSO?
    }
  }
}
