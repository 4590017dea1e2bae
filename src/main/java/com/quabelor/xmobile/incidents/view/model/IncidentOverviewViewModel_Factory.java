/*
 * Builds IncidentOverviewViewModel the same way the create-incident factory builds its view model.
 * It keeps providers for the incidents and events data sources, and on each get() it resolves both
 * and constructs a new view model with them in that order.
 */
package com.quabelor.xmobile.incidents.view.model;

import com.quabelor.xmobile.incidents.data.IncidentsDataSource;
import com.quabelor.xmobile.service.EventsDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IncidentOverviewViewModel_Factory implements Factory<IncidentOverviewViewModel> {
  private final Provider<IncidentsDataSource> incidentsDataSourceProvider;

  private final Provider<EventsDataSource> eventsDataSourceProvider;

  public IncidentOverviewViewModel_Factory(
      Provider<IncidentsDataSource> incidentsDataSourceProvider,
      Provider<EventsDataSource> eventsDataSourceProvider) {
    this.incidentsDataSourceProvider = incidentsDataSourceProvider;
    this.eventsDataSourceProvider = eventsDataSourceProvider;
  }

  @Override
  public IncidentOverviewViewModel get() {
    return new IncidentOverviewViewModel(incidentsDataSourceProvider.get(), eventsDataSourceProvider.get());
  }
}
