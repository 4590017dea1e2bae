/*
 * Declares the login-completion screen binding: it holds the included progress-circle binding and
 * a bindable progress view model, and leaves the setter to the concrete subclass.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;

public abstract class LoginCompletionFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ProgressCircleBindableBinding progressCircle;

  @Bindable
  protected ProgressCircleViewModel mProgressViewModel;

  protected LoginCompletionFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ProgressCircleBindableBinding progressCircle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressCircle = progressCircle;
    // Registering the child as contained ties its pending bindings and rebinds to those of this
    // parent.
    setContainedBinding(this.progressCircle);
  }

  /**
   * The implementation stores the value, marks it dirty and hands it to progressCircle on the next
   * binding pass.
   */
  public abstract void setProgressViewModel(@Nullable ProgressCircleViewModel progressViewModel);

}
