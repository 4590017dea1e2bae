/*
 * Builds a CreateIncidentViewModel from two providers held since construction. Each get() asks
 * both providers for their current values and passes them to a new view model, incidents source
 * first and events source second, so no view model instance is shared between calls.
 */
package com.quabelor.xmobile.incidents.view.model;

import com.quabelor.xmobile.incidents.data.IncidentsDataSource;
import com.quabelor.xmobile.service.EventsDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateIncidentViewModel_Factory implements Factory<CreateIncidentViewModel> {
  private final Provider<IncidentsDataSource> incidentsDataSourceProvider;

  private final Provider<EventsDataSource> eventsDataSourceProvider;

  public CreateIncidentViewModel_Factory(
      Provider<IncidentsDataSource> incidentsDataSourceProvider,
      Provider<EventsDataSource> eventsDataSourceProvider) {
    this.incidentsDataSourceProvider = incidentsDataSourceProvider;
    this.eventsDataSourceProvider = eventsDataSourceProvider;
  }

  @Override
  public CreateIncidentViewModel get() {
    return new CreateIncidentViewModel(incidentsDataSourceProvider.get(), eventsDataSourceProvider.get());
  }
}
