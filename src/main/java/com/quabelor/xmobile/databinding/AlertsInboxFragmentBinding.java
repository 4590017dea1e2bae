/*
 * Exposes the alerts inbox's two toggle buttons and its empty-message text view, and holds the
 * view model that the implementing binding reads.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.quabelor.xmobile.alerts.AlertsInboxFragmentViewModel;

public abstract class AlertsInboxFragmentBinding extends ViewDataBinding {
  public final MaterialButton leftToggle;
  public final MaterialButton rightToggle;
  public final TextView emptyMessageView;

  /**
   * Set through setViewModel in the implementation and read by both the click callbacks and
   * executeBindings. Null is allowed and reads as no alerts, not active-only and no text.
   */
  protected AlertsInboxFragmentViewModel viewModel;

  protected AlertsInboxFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton leftToggle, MaterialButton rightToggle,
      TextView emptyMessageView, ListView listView, View listDivider,
      MaterialButtonToggleGroup toggleGroup) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftToggle = leftToggle;
    this.rightToggle = rightToggle;
    this.emptyMessageView = emptyMessageView;
  }
}
