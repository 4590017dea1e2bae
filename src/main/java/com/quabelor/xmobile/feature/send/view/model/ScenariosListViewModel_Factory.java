/*
 * Builds ScenariosListViewModel for Dagger from providers of the send data source, the starred
 * data source and a context. Get resolves each provider on every call and passes the values to
 * newInstance in constructor order, with the context last.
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
public final class ScenariosListViewModel_Factory implements Factory<ScenariosListViewModel> {
  private final Provider<SendDataSource> sendDataSourceProvider;

  private final Provider<StarredDataSource> starredDataSourceProvider;

  private final Provider<Context> contextProvider;

  // Stores the providers only; no dependency is created until get runs.
  public ScenariosListViewModel_Factory(Provider<SendDataSource> sendDataSourceProvider,
      Provider<StarredDataSource> starredDataSourceProvider, Provider<Context> contextProvider) {
    this.sendDataSourceProvider = sendDataSourceProvider;
    this.starredDataSourceProvider = starredDataSourceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ScenariosListViewModel get() {
    // Provider order here must mirror the constructor: send source, starred source, then context.
    return newInstance(sendDataSourceProvider.get(), starredDataSourceProvider.get(), contextProvider.get());
  }

  public static ScenariosListViewModel newInstance(SendDataSource sendDataSource,
      StarredDataSource starredDataSource, Context context) {
    return new ScenariosListViewModel(sendDataSource, starredDataSource, context);
  }
}
