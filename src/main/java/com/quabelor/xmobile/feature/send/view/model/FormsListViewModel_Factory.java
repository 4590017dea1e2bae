/*
 * Builds FormsListViewModel for Dagger from providers of a context and the send and starred data
 * sources. Each get call resolves the three providers afresh and hands the values, in that order,
 * to newInstance, which calls the constructor.
 */
package com.quabelor.xmobile.feature.send.view.model;

import android.content.Context;

import com.quabelor.xmobile.feature.send.view.data.SendDataSource;
import com.quabelor.xmobile.feature.send.view.data.StarredDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FormsListViewModel_Factory implements Factory<FormsListViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SendDataSource> sendDataSourceProvider;

  private final Provider<StarredDataSource> starredDataSourceProvider;

  // Only keeps the providers; nothing is resolved here, so a provider that fails does so when get
  // is called, not when the factory is built.
  public FormsListViewModel_Factory(Provider<Context> contextProvider,
      Provider<SendDataSource> sendDataSourceProvider,
      Provider<StarredDataSource> starredDataSourceProvider) {
    this.contextProvider = contextProvider;
    this.sendDataSourceProvider = sendDataSourceProvider;
    this.starredDataSourceProvider = starredDataSourceProvider;
  }

  @Override
  public FormsListViewModel get() {
    return newInstance(contextProvider.get(), sendDataSourceProvider.get(), starredDataSourceProvider.get());
  }

  public static FormsListViewModel newInstance(Context context, SendDataSource sendDataSource,
      StarredDataSource starredDataSource) {
    return new FormsListViewModel(context, sendDataSource, starredDataSource);
  }
}
