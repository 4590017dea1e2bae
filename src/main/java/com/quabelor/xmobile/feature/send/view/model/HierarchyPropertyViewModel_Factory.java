/*
 * Hands out HierarchyPropertyViewModel objects to Dagger; the view model takes no arguments, so a
 * single factory is reused and every get call returns a new view model.
 */
package com.quabelor.xmobile.feature.send.view.model;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HierarchyPropertyViewModel_Factory implements Factory<HierarchyPropertyViewModel> {
  @Override
  public HierarchyPropertyViewModel get() {
    return newInstance();
  }

  public static HierarchyPropertyViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HierarchyPropertyViewModel newInstance() {
    return new HierarchyPropertyViewModel();
  }

  // Keeps that one factory, created once when create first loads this class.
  private static final class InstanceHolder {
    private static final HierarchyPropertyViewModel_Factory INSTANCE = new HierarchyPropertyViewModel_Factory();
  }
}
