/*
 * Builds WorkflowsListViewModel for Dagger from a context provider and a send data source
 * provider; get resolves both on each call and passes them, context first, to newInstance.
 */
package com.quabelor.xmobile.feature.send.view.model;

import android.content.Context;

import com.quabelor.xmobile.feature.send.view.data.SendDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkflowsListViewModel_Factory implements Factory<WorkflowsListViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SendDataSource> sendDataSourceProvider;

  // Only stores the providers; resolution waits until get, so each view model receives whatever
  // the providers return at that moment.
  public WorkflowsListViewModel_Factory(Provider<Context> contextProvider,
      Provider<SendDataSource> sendDataSourceProvider) {
    this.contextProvider = contextProvider;
    this.sendDataSourceProvider = sendDataSourceProvider;
  }

  @Override
  public WorkflowsListViewModel get() {
    return newInstance(contextProvider.get(), sendDataSourceProvider.get());
  }

  public static WorkflowsListViewModel newInstance(Context context,
      SendDataSource sendDataSource) {
    return new WorkflowsListViewModel(context, sendDataSource);
  }
}
