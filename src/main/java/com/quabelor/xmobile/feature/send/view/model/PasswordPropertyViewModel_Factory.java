/*
 * Gives Dagger PasswordPropertyViewModel objects; the view model has no dependencies, so one
 * factory is reused and each get builds a new view model through newInstance.
 */
package com.quabelor.xmobile.feature.send.view.model;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PasswordPropertyViewModel_Factory implements Factory<PasswordPropertyViewModel> {
  @Override
  public PasswordPropertyViewModel get() {
    return newInstance();
  }

  public static PasswordPropertyViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PasswordPropertyViewModel newInstance() {
    return new PasswordPropertyViewModel();
  }

  // The shared factory is created once, on the first create call that loads this class.
  private static final class InstanceHolder {
    private static final PasswordPropertyViewModel_Factory INSTANCE = new PasswordPropertyViewModel_Factory();
  }
}
