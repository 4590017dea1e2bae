/*
 * Fills the injected fields of an AccountsUtil that already exists. injectMembers takes one value
 * from each of its four providers and passes it to a static setter, which assigns the field
 * directly. The setters are static, so AccountsUtil_Factory can call them after construction
 * without an injector instance. Because they write the fields by plain assignment, those fields
 * have to stay visible to this class, which means not private and in this package.
 */
package com.quabelor.xmobile.service.retrofit;

import android.content.Context;

import com.quabelor.xmobile.network.gcm.FirebaseTokenManager;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.utils.TimeService;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector of AccountsUtil. It also carries the field setters of EventsUtil (same
 * package), which the component calls through this class.
 */
public final class AccountsUtil_MembersInjector implements MembersInjector<AccountsUtil> {
  private final Provider<Context> contextProvider;

  private final Provider<XSharedPreferencesManager> sharedPreferencesManagerProvider;

  private final Provider<RetrofitFactory> retrofitFactoryProvider;

  private final Provider<FirebaseTokenManager> firebaseTokenManagerProvider;

  public AccountsUtil_MembersInjector(Provider<Context> contextProvider,
      Provider<XSharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<RetrofitFactory> retrofitFactoryProvider,
      Provider<FirebaseTokenManager> firebaseTokenManagerProvider) {
    this.contextProvider = contextProvider;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    this.retrofitFactoryProvider = retrofitFactoryProvider;
    this.firebaseTokenManagerProvider = firebaseTokenManagerProvider;
  }

  public static MembersInjector<AccountsUtil> create(Provider<Context> contextProvider,
      Provider<XSharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<RetrofitFactory> retrofitFactoryProvider,
      Provider<FirebaseTokenManager> firebaseTokenManagerProvider) {
    return new AccountsUtil_MembersInjector(contextProvider, sharedPreferencesManagerProvider, retrofitFactoryProvider, firebaseTokenManagerProvider);
  }

  @Override
  public void injectMembers(AccountsUtil instance) {
    // A second call on the same object reads every provider again and overwrites all four fields
    // with the new values.
    injectContext(instance, contextProvider.get());
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
    injectRetrofitFactory(instance, retrofitFactoryProvider.get());
    injectFirebaseTokenManager(instance, firebaseTokenManagerProvider.get());
  }

  /**
   * Plain assignment with no null check: a null argument is stored as it is.
   */
  public static void injectContext(AccountsUtil instance, Context context) {
    instance.context = context;
  }

  public static void injectSharedPreferencesManager(AccountsUtil instance,
      XSharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }

  public static void injectRetrofitFactory(AccountsUtil instance, RetrofitFactory retrofitFactory) {
    instance.retrofitFactory = retrofitFactory;
  }

  public static void injectFirebaseTokenManager(AccountsUtil instance,
      FirebaseTokenManager firebaseTokenManager) {
    instance.firebaseTokenManager = firebaseTokenManager;
  }

  /**
   * These EventsUtil setters work on another class. They share none of the providers above, and
   * injectMembers never calls them.
   */
  public static void injectTimeService(EventsUtil instance, TimeService timeService) {
    instance.timeService = timeService;
  }

  public static void injectEventsContext(EventsUtil instance, Context context) {
    instance.context = context;
  }

  public static void injectEventsRetrofitFactory(EventsUtil instance, RetrofitFactory retrofitFactory) {
    instance.retrofitFactory = retrofitFactory;
  }

  /**
   * In EventsUtil the preferences field is named preferencesManager, not sharedPreferencesManager
   * as in AccountsUtil.
   */
  public static void injectEventsSharedPreferencesManager(EventsUtil instance,
      XSharedPreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }

  /**
   * Stores the given AccountsUtil instance in EventsUtil. No provider is involved, so the caller
   * decides which instance EventsUtil gets.
   */
  public static void injectEventsAccountsUtil(EventsUtil instance, AccountsUtil accountsUtil) {
    instance.accountsUtil = accountsUtil;
  }
}
