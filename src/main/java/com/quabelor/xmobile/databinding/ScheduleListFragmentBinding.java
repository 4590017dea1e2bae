/*
 * Abstract binding base for the schedule list screen. It holds the list view model, which
 * subclasses bind through setListViewModel, and its constructor accepts the expandable list view
 * without keeping it in a field.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.schedule.ScheduleListViewModel;

public abstract class ScheduleListFragmentBinding extends ViewDataBinding {
  /**
   * Null until setListViewModel runs.
   */
  protected ScheduleListViewModel mViewModel;

  protected ScheduleListFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ExpandableListView scheduleExpandableList) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setListViewModel(@Nullable ScheduleListViewModel listViewModel);
}
