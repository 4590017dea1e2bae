/*
 * Holds the alerts screen's drawer layout as a public field, taken from views that the
 * implementing binding has already found in the inflated layout.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.navigation.NavigationView;
import com.quabelor.xmobile.widget.XDrawerLayout;

public abstract class AlertsActivityBinding extends ViewDataBinding {
  public final XDrawerLayout drawerLayout;

  protected AlertsActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout mainContentFrame, XDrawerLayout drawerLayout,
      NavigationView navigationView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
  }
}
