/*
 * Supplies AccountsUtil to the dependency graph from four providers kept for the factory's whole
 * life. get() first builds the object through newInstance and then fills its fields through
 * AccountsUtil_MembersInjector's static setters: context, then preferences, then the Retrofit
 * factory, then the token manager.
 */
package com.quabelor.xmobile.service.retrofit;

import android.content.Context;

import com.quabelor.xmobile.network.gcm.FirebaseTokenManager;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory: each get() builds a new AccountsUtil and injects its four fields.
 */
public final class AccountsUtil_Factory implements Factory<AccountsUtil> {
  private final Provider<Context> contextProvider;

  private final Provider<XSharedPreferencesManager> sharedPreferencesManagerProvider;

  private final Provider<RetrofitFactory> retrofitFactoryProvider;

  private final Provider<FirebaseTokenManager> firebaseTokenManagerProvider;

  public AccountsUtil_Factory(Provider<Context> contextProvider,
      Provider<XSharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<RetrofitFactory> retrofitFactoryProvider,
      Provider<FirebaseTokenManager> firebaseTokenManagerProvider) {
    this.contextProvider = contextProvider;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    this.retrofitFactoryProvider = retrofitFactoryProvider;
    this.firebaseTokenManagerProvider = firebaseTokenManagerProvider;
  }

  @Override
  public AccountsUtil get() {
    // The fields are set only after the constructor returns, so the constructor cannot use them;
    // inside it they are still null.
    AccountsUtil instance = newInstance();
    // Every provider is asked again on each get(); whether it returns a shared object is up to
    // that provider.
    AccountsUtil_MembersInjector.injectContext(instance, contextProvider.get());
    AccountsUtil_MembersInjector.injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
    AccountsUtil_MembersInjector.injectRetrofitFactory(instance, retrofitFactoryProvider.get());
    AccountsUtil_MembersInjector.injectFirebaseTokenManager(instance, firebaseTokenManagerProvider.get());
    return instance;
  }

  /**
   * Static form of the constructor, taking the same four providers in the same order.
   */
  public static AccountsUtil_Factory create(Provider<Context> contextProvider,
      Provider<XSharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<RetrofitFactory> retrofitFactoryProvider,
      Provider<FirebaseTokenManager> firebaseTokenManagerProvider) {
    return new AccountsUtil_Factory(contextProvider, sharedPreferencesManagerProvider, retrofitFactoryProvider, firebaseTokenManagerProvider);
  }

  /**
   * Returns a bare AccountsUtil with every injected field still null; its methods need the fields
   * set first.
   */
  public static AccountsUtil newInstance() {
    return new AccountsUtil();
  }
}
