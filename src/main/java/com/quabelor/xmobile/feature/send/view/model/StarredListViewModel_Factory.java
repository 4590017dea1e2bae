/*
 * Builds StarredListViewModel for Dagger from providers of a context, the send data source and the
 * feature toggle utility. Each get call resolves all three providers again and passes the values,
 * context first, to newInstance, which calls the constructor directly.
 */
package com.quabelor.xmobile.feature.send.view.model;

import android.content.Context;

import com.quabelor.xmobile.feature.send.view.data.SendDataSource;
import com.quabelor.xmobile.service.retrofit.FeatureToggleUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class StarredListViewModel_Factory implements Factory<StarredListViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SendDataSource> sendDataSourceProvider;

  private final Provider<FeatureToggleUtil> featureToggleUtilProvider;

  // Keeps the providers unresolved, so creating the factory creates none of the dependencies.
  public StarredListViewModel_Factory(Provider<Context> contextProvider,
      Provider<SendDataSource> sendDataSourceProvider,
      Provider<FeatureToggleUtil> featureToggleUtilProvider) {
    this.contextProvider = contextProvider;
    this.sendDataSourceProvider = sendDataSourceProvider;
    this.featureToggleUtilProvider = featureToggleUtilProvider;
  }

  @Override
  public StarredListViewModel get() {
    return newInstance(contextProvider.get(), sendDataSourceProvider.get(), featureToggleUtilProvider.get());
  }

  public static StarredListViewModel newInstance(Context context, SendDataSource sendDataSource,
      FeatureToggleUtil featureToggleUtil) {
    // The argument order here has to stay in line with the view model constructor.
    return new StarredListViewModel(context, sendDataSource, featureToggleUtil);
  }
}
