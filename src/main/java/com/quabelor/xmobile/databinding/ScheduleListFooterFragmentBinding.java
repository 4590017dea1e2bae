/*
 * Abstract binding base for the schedule list footer. It exposes the root LinearLayout as
 * container and holds the footer view model, which subclasses bind through setFooterViewModel.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.schedule.ScheduleListFooterViewModel;

public abstract class ScheduleListFooterFragmentBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  /**
   * Null until setFooterViewModel runs.
   */
  protected ScheduleListFooterViewModel mViewModel;

  protected ScheduleListFooterFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
  }

  public abstract void setFooterViewModel(@Nullable ScheduleListFooterViewModel footerViewModel);
}
