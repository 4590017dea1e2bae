/*
 * Builds SendTabLayoutViewModel for Dagger from a single send data source provider, which is
 * resolved again on each get call and passed to newInstance.
 */
package com.quabelor.xmobile.feature.send.view.model;

import com.quabelor.xmobile.feature.send.view.data.SendDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SendTabLayoutViewModel_Factory implements Factory<SendTabLayoutViewModel> {
  private final Provider<SendDataSource> sendDataSourceProvider;

  // Keeps the provider unresolved; the data source is only requested when get runs.
  public SendTabLayoutViewModel_Factory(Provider<SendDataSource> sendDataSourceProvider) {
    this.sendDataSourceProvider = sendDataSourceProvider;
  }

  @Override
  public SendTabLayoutViewModel get() {
    return newInstance(sendDataSourceProvider.get());
  }

  // Static path for callers that already hold a SendDataSource, skipping the provider.
  public static SendTabLayoutViewModel newInstance(SendDataSource sendDataSource) {
    return new SendTabLayoutViewModel(sendDataSource);
  }
}
