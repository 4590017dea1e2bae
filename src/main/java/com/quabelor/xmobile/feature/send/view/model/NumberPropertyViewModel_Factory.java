/*
 * Supplies NumberPropertyViewModel objects to Dagger; since nothing is injected, one factory is
 * shared and each get call returns a new view model.
 */
package com.quabelor.xmobile.feature.send.view.model;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NumberPropertyViewModel_Factory implements Factory<NumberPropertyViewModel> {
  @Override
  public NumberPropertyViewModel get() {
    return newInstance();
  }

  public static NumberPropertyViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NumberPropertyViewModel newInstance() {
    return new NumberPropertyViewModel();
  }

  // Creates that shared factory once, when create first touches this holder class.
  private static final class InstanceHolder {
    private static final NumberPropertyViewModel_Factory INSTANCE = new NumberPropertyViewModel_Factory();
  }
}
