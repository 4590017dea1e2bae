/*
 * Dagger factory that creates an AnalyticsHelper from a FirebaseAnalytics and a
 * FirebaseInstanceId, each taken from its provider at the moment get() runs.
 */
package com.quabelor.xmobile.sharedpreferences;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsHelper_Factory implements Factory<AnalyticsHelper> {
  private final Provider<FirebaseAnalytics> firebaseAnalyticsProvider;

  private final Provider<FirebaseInstanceId> firebaseInstanceIdProvider;

  public AnalyticsHelper_Factory(
      Provider<FirebaseAnalytics> firebaseAnalyticsProvider,
      Provider<FirebaseInstanceId> firebaseInstanceIdProvider) {
    this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
    this.firebaseInstanceIdProvider = firebaseInstanceIdProvider;
  }

  @Override
  public AnalyticsHelper get() {
    // Nothing is cached here, so every get() call builds a separate helper around whatever the two
    // providers return.
    return new AnalyticsHelper(firebaseAnalyticsProvider.get(), firebaseInstanceIdProvider.get());
  }
}
