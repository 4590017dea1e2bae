/*
 * Gives Dagger MultiSelectPropertyViewModel objects; with no dependencies to pass, one shared
 * factory serves every request and each get builds a fresh view model through newInstance.
 */
package com.quabelor.xmobile.feature.send.view.model;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MultiSelectPropertyViewModel_Factory implements Factory<MultiSelectPropertyViewModel> {
  @Override
  public MultiSelectPropertyViewModel get() {
    return newInstance();
  }

  public static MultiSelectPropertyViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MultiSelectPropertyViewModel newInstance() {
    return new MultiSelectPropertyViewModel();
  }

  // The single factory lives here and is created the first time create loads this class.
  private static final class InstanceHolder {
    private static final MultiSelectPropertyViewModel_Factory INSTANCE = new MultiSelectPropertyViewModel_Factory();
  }
}
