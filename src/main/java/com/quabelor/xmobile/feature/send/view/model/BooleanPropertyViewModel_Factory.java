/*
 * Supplies BooleanPropertyViewModel objects to Dagger; the view model needs no arguments, so one
 * factory object is reused while each get call builds a new view model.
 */
package com.quabelor.xmobile.feature.send.view.model;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BooleanPropertyViewModel_Factory implements Factory<BooleanPropertyViewModel> {
  @Override
  public BooleanPropertyViewModel get() {
    return newInstance();
  }

  public static BooleanPropertyViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BooleanPropertyViewModel newInstance() {
    return new BooleanPropertyViewModel();
  }

  // Holds the single factory, created by the JVM once, when create first loads this class.
  private static final class InstanceHolder {
    private static final BooleanPropertyViewModel_Factory INSTANCE = new BooleanPropertyViewModel_Factory();
  }
}
