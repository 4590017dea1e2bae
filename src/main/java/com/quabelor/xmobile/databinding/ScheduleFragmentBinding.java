/*
 * Abstract binding base for the schedule screen. It exposes its single root LinearLayout as the
 * public container field, which is set once in the constructor.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ScheduleFragmentBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  protected ScheduleFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
  }
}
