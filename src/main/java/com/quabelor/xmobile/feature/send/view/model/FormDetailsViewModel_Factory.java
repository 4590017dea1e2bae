/*
 * Builds FormDetailsViewModel for Dagger from five providers: the context, the form, send and
 * starred data sources, and the feature toggle utility. The factory keeps only the providers. Each
 * get call asks every provider for its current value and passes the values, in constructor order,
 * to newInstance. Whether a dependency is shared or recreated therefore depends on how its
 * provider is bound, not on this class.
 */
package com.quabelor.xmobile.feature.send.view.model;

import android.content.Context;

import com.quabelor.xmobile.feature.send.view.data.FormDataSource;
import com.quabelor.xmobile.feature.send.view.data.SendDataSource;
import com.quabelor.xmobile.feature.send.view.data.StarredDataSource;
import com.quabelor.xmobile.service.retrofit.FeatureToggleUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FormDetailsViewModel_Factory implements Factory<FormDetailsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<FormDataSource> formDataSourceProvider;

  private final Provider<SendDataSource> sendDataSourceProvider;

  private final Provider<StarredDataSource> starredDataSourceProvider;

  private final Provider<FeatureToggleUtil> featureToggleUtilProvider;

  // Stores the providers without resolving them, so building the factory creates none of the
  // dependencies; that waits until get.
  public FormDetailsViewModel_Factory(Provider<Context> contextProvider,
      Provider<FormDataSource> formDataSourceProvider,
      Provider<SendDataSource> sendDataSourceProvider,
      Provider<StarredDataSource> starredDataSourceProvider,
      Provider<FeatureToggleUtil> featureToggleUtilProvider) {
    this.contextProvider = contextProvider;
    this.formDataSourceProvider = formDataSourceProvider;
    this.sendDataSourceProvider = sendDataSourceProvider;
    this.starredDataSourceProvider = starredDataSourceProvider;
    this.featureToggleUtilProvider = featureToggleUtilProvider;
  }

  @Override
  public FormDetailsViewModel get() {
    return newInstance(contextProvider.get(), formDataSourceProvider.get(), sendDataSourceProvider.get(), starredDataSourceProvider.get(), featureToggleUtilProvider.get());
  }

  // Static entry point for callers that already hold the dependencies, building the view model
  // without going through providers.
  public static FormDetailsViewModel newInstance(Context context, FormDataSource formDataSource,
      SendDataSource sendDataSource, StarredDataSource starredDataSource,
      FeatureToggleUtil featureToggleUtil) {
    return new FormDetailsViewModel(context, formDataSource, sendDataSource, starredDataSource, featureToggleUtil);
  }
}
