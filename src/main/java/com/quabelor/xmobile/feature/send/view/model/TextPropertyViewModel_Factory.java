/*
 * Gives Dagger TextPropertyViewModel objects; with nothing to inject, one factory is reused and
 * every get builds a new view model.
 */
package com.quabelor.xmobile.feature.send.view.model;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TextPropertyViewModel_Factory implements Factory<TextPropertyViewModel> {
  @Override
  public TextPropertyViewModel get() {
    return newInstance();
  }

  public static TextPropertyViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TextPropertyViewModel newInstance() {
    return new TextPropertyViewModel();
  }

  // That one factory is created the first time create loads this class.
  private static final class InstanceHolder {
    private static final TextPropertyViewModel_Factory INSTANCE = new TextPropertyViewModel_Factory();
  }
}
