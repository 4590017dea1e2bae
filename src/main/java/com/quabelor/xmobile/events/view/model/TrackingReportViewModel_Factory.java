/*
 * Dagger factory that constructs a new TrackingReportViewModel on each get, fetching an
 * EventsDataSource and a BatchDataSource from their providers per call and passing them in that
 * order. Whether those sources are shared across view models is decided by the providers, not by
 * this factory.
 */
package com.quabelor.xmobile.events.view.model;

import com.quabelor.xmobile.events.data.BatchDataSource;
import com.quabelor.xmobile.service.EventsDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrackingReportViewModel_Factory implements Factory<TrackingReportViewModel>
{
  private final Provider<EventsDataSource> dataSourceProvider;

  private final Provider<BatchDataSource> batchDataSourceProvider;

  public TrackingReportViewModel_Factory(
      Provider<EventsDataSource> dataSourceProvider,
      Provider<BatchDataSource> batchDataSourceProvider)
  {
    this.dataSourceProvider = dataSourceProvider;
    this.batchDataSourceProvider = batchDataSourceProvider;
  }

  @Override
  public TrackingReportViewModel get()
  {
    return new TrackingReportViewModel(
        dataSourceProvider.get(),
        batchDataSourceProvider.get());
  }
}
