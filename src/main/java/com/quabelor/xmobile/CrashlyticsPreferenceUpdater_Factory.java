/*
 * Builds CrashlyticsPreferenceUpdater for Dagger from four providers, one for each constructor
 * argument. Each call to get asks every provider for a value and builds a new updater, which
 * registers its own preference listeners in its constructor.
 */
package com.quabelor.xmobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.quabelor.xmobile.network.gcm.FirebaseTokenManager;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CrashlyticsPreferenceUpdater_Factory implements Factory<CrashlyticsPreferenceUpdater> {
  private final Provider<Context> contextProvider;

  private final Provider<FirebaseTokenManager> tokenManagerProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<XSharedPreferencesManager> managerProvider;

  public CrashlyticsPreferenceUpdater_Factory(
      Provider<Context> contextProvider,
      Provider<FirebaseTokenManager> tokenManagerProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<XSharedPreferencesManager> managerProvider) {
    this.contextProvider = contextProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public CrashlyticsPreferenceUpdater get() {
    // Arguments are passed in constructor order: context, token manager, main preferences, then
    // the preferences manager.
    return new CrashlyticsPreferenceUpdater(contextProvider.get(), tokenManagerProvider.get(), preferencesProvider.get(), managerProvider.get());
  }
}
