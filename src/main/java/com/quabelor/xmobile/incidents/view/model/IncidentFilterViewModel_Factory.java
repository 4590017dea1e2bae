/*
 * Supplies IncidentFilterViewModel instances through dagger's Factory interface, using one
 * provider for the filter data source. Every get() resolves that provider again and wraps the
 * result in a new view model.
 */
package com.quabelor.xmobile.incidents.view.model;

import com.quabelor.xmobile.incidents.data.IncidentFilterDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IncidentFilterViewModel_Factory implements Factory<IncidentFilterViewModel> {
  private final Provider<IncidentFilterDataSource> incidentFilterDataSourceProvider;

  public IncidentFilterViewModel_Factory(
      Provider<IncidentFilterDataSource> incidentFilterDataSourceProvider) {
    this.incidentFilterDataSourceProvider = incidentFilterDataSourceProvider;
  }

  @Override
  public IncidentFilterViewModel get() {
    return new IncidentFilterViewModel(incidentFilterDataSourceProvider.get());
  }
}
