/*
 * Dagger factory that returns a new AppLevelSharedPreferencesManager on each get() call, wrapping
 * the Context supplied by the provider. That context determines which default preferences file the
 * manager reads and writes.
 */
package com.quabelor.xmobile.sharedpreferences;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppLevelSharedPreferencesManager_Factory
    implements Factory<AppLevelSharedPreferencesManager> {
  private final Provider<Context> contextProvider;

  public AppLevelSharedPreferencesManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppLevelSharedPreferencesManager get() {
    return new AppLevelSharedPreferencesManager(contextProvider.get());
  }
}
