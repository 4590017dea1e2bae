/*
 * Binds the authenticator layout, which has only its root view and no data. The constructor clears
 * the root's tag and stores itself on the root view, and each binding pass merely resets the dirty
 * flag.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.R;

public class AuthenticatorActivityBindingImpl extends AuthenticatorActivityBinding {

  private final ConstraintLayout rootLayout;

  // stale tracker
  private long dirtyFlags = -1L;

  public AuthenticatorActivityBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // With one slot and no id map, slot 0 is the tagged root ConstraintLayout.
    this(bindingComponent, root
            , ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null)[0]
    );
  }

  private AuthenticatorActivityBindingImpl(DataBindingComponent bindingComponent, View root,
      Object rootOnly) {
    super(bindingComponent, root, 0);
    this.rootLayout = (ConstraintLayout) rootOnly;
    this.rootLayout.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      dirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Every variable id is accepted and ignored, so a caller setting a variable always gets true.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
