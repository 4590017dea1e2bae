/*
 * Binds the alerts screen layout: the constructor sorts the inflated views into a four-slot array,
 * passes them to the base class and marks everything dirty. No view is written from data, so
 * executeBindings only clears the dirty flags, and setVariable type-checks the view model without
 * storing it.
 */
package com.quabelor.xmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.navigation.NavigationView;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.alerts.AlertsActivityViewModel;
import com.quabelor.xmobile.widget.XDrawerLayout;

public class AlertsActivityBindingImpl extends AlertsActivityBinding {

  /**
   * Maps the two views found by id to slots 2 and 3 of the bindings array; slot 0 is the drawer
   * root and slot 1 the content layout.
   */
  private static final SparseIntArray viewIdMap;

  static {
    viewIdMap = new SparseIntArray();

    viewIdMap.put(R.id.main_content_frame, 2);
    viewIdMap.put(R.id.navigation_view, 3);
  }
  // views
  private final LinearLayout contentLayout;
  // stale tracker
  private long dirtyFlags = -1L;

  public AlertsActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root,
        ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIdMap));
  }

  private AlertsActivityBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 1
        // 0 = view model
        , (FrameLayout) bindings[2], (XDrawerLayout) bindings[0], (NavigationView) bindings[3]);
    this.drawerLayout.setTag(null);
    this.contentLayout = (LinearLayout) bindings[1];
    this.contentLayout.setTag(null);
    // Stores this binding on the root view under the dataBinding tag, so it can be looked up from
    // that view.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (15 == variableId) {
      // the view model is only type-checked, this layout does not keep it
      AlertsActivityViewModel viewModel = (AlertsActivityViewModel) variable;
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      dirtyFlags = 0L;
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
      dirtyFlags = 2;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        AlertsActivityViewModel object0 = (AlertsActivityViewModel) object;

        return onChangeViewModel(object0, fieldId);
    }
    return false;
  }

  private boolean onChangeViewModel(AlertsActivityViewModel object, int fieldId) {
    // Field id 0 means the whole view model changed: it sets bit 1 and returns true, while other
    // property ids return false.
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 1L;
      }
      return true;
    }
    return false;
  }
}
