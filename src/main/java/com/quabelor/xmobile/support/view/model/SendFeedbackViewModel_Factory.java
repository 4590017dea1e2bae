/*
 * Builds a SendFeedbackViewModel for Dagger from four providers, passing the token manager,
 * preferences manager, build metadata helper and feedback data source in that constructor order.
 */
package com.quabelor.xmobile.support.view.model;

import com.quabelor.xmobile.network.gcm.FirebaseTokenManager;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.support.data.SendFeedbackDataSource;
import com.quabelor.xmobile.utils.BuildMetadataUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SendFeedbackViewModel_Factory implements Factory<SendFeedbackViewModel> {
  /**
   * Providers are held rather than their values, so each dependency is resolved only when get()
   * runs.
   */
  private final Provider<FirebaseTokenManager> tokenManagerProvider;

  private final Provider<XSharedPreferencesManager> preferencesManagerProvider;

  private final Provider<BuildMetadataUtil> buildMetadataUtilProvider;

  private final Provider<SendFeedbackDataSource> dataSourceProvider;

  public SendFeedbackViewModel_Factory(Provider<FirebaseTokenManager> tokenManagerProvider,
      Provider<XSharedPreferencesManager> preferencesManagerProvider,
      Provider<BuildMetadataUtil> buildMetadataUtilProvider,
      Provider<SendFeedbackDataSource> dataSourceProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.buildMetadataUtilProvider = buildMetadataUtilProvider;
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public SendFeedbackViewModel get() {
    // Calls every provider on each get(), so each call yields a new view model; whether the
    // dependencies are shared depends on the providers' own scoping.
    return new SendFeedbackViewModel(tokenManagerProvider.get(), preferencesManagerProvider.get(), buildMetadataUtilProvider.get(), dataSourceProvider.get());
  }
}
