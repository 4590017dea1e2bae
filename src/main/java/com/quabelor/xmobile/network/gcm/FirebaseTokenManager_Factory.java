/*
 * Builds a FirebaseTokenManager for dependency injection from three providers holding a Context,
 * the shared-preferences manager and a Retrofit factory. The providers are kept as given, and
 * nothing is resolved until get() is called.
 */
package com.quabelor.xmobile.network.gcm;

import android.content.Context;

import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirebaseTokenManager_Factory implements Factory<FirebaseTokenManager> {
  private final Provider<Context> contextProvider;

  private final Provider<XSharedPreferencesManager> managerProvider;

  private final Provider<RetrofitFactory> factoryProvider;

  public FirebaseTokenManager_Factory(
      Provider<Context> contextProvider,
      Provider<XSharedPreferencesManager> managerProvider,
      Provider<RetrofitFactory> factoryProvider) {
    this.contextProvider = contextProvider;
    this.managerProvider = managerProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public FirebaseTokenManager get() {
    // Each call asks every provider for a value and constructs a new manager from them, so whether
    // instances are shared depends on the providers.
    return new FirebaseTokenManager(
        contextProvider.get(), managerProvider.get(), factoryProvider.get());
  }
}
