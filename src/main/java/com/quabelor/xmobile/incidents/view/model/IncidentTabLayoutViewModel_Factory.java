/*
 * Supplies IncidentTabLayoutViewModel, which takes no dependencies, and each get() builds a new
 * one.
 */
package com.quabelor.xmobile.incidents.view.model;

import dagger.internal.Factory;

public final class IncidentTabLayoutViewModel_Factory implements Factory<IncidentTabLayoutViewModel> {
  @Override
  public IncidentTabLayoutViewModel get() {
    return new IncidentTabLayoutViewModel();
  }

  public static IncidentTabLayoutViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Loaded lazily on the first create() call; class initialization guarantees a single shared
   * factory instance.
   */
  private static final class InstanceHolder {
    private static final IncidentTabLayoutViewModel_Factory INSTANCE = new IncidentTabLayoutViewModel_Factory();
  }
}
