/*
 * Supplies SingleSelectPropertyViewModel objects to Dagger; the view model takes no arguments, so
 * one factory is shared and each get returns a new view model via newInstance.
 */
package com.quabelor.xmobile.feature.send.view.model;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SingleSelectPropertyViewModel_Factory implements Factory<SingleSelectPropertyViewModel> {
  @Override
  public SingleSelectPropertyViewModel get() {
    return newInstance();
  }

  public static SingleSelectPropertyViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SingleSelectPropertyViewModel newInstance() {
    return new SingleSelectPropertyViewModel();
  }

  // Holds the shared factory, created once when create first loads this class.
  private static final class InstanceHolder {
    private static final SingleSelectPropertyViewModel_Factory INSTANCE = new SingleSelectPropertyViewModel_Factory();
  }
}
