/*
 * Base binding for the authenticator screen layout, which exposes no views and declares no
 * variables.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AuthenticatorActivityBinding extends ViewDataBinding {

  protected AuthenticatorActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
