/*
 * Dagger factory that creates a fresh EventListViewModel on every get, pulling an
 * XSharedPreferencesManager and an EventsDataSource from their providers at that moment. It passes
 * them to the constructor in that order, manager first, and whether either is shared is up to its
 * provider.
 */
package com.quabelor.xmobile.events.view.model;

import com.quabelor.xmobile.service.EventsDataSource;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventListViewModel_Factory implements Factory<EventListViewModel>
{
  private final Provider<XSharedPreferencesManager> managerProvider;

  private final Provider<EventsDataSource> dataSourceProvider;

  public EventListViewModel_Factory(
      Provider<XSharedPreferencesManager> managerProvider,
      Provider<EventsDataSource> dataSourceProvider)
  {
    this.managerProvider = managerProvider;
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public EventListViewModel get()
  {
    return new EventListViewModel(
        managerProvider.get(), dataSourceProvider.get());
  }
}
