/*
 * Dagger factory that builds a new SuppressedEventsListViewModel on each get call. It fetches the
 * EventsDataSource from dataSourceProvider every time, so sharing of that source is decided by the
 * provider.
 */
package com.quabelor.xmobile.events.view.model;

import com.quabelor.xmobile.service.EventsDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SuppressedEventsListViewModel_Factory implements Factory<SuppressedEventsListViewModel>
{
  private final Provider<EventsDataSource> dataSourceProvider;

  public SuppressedEventsListViewModel_Factory(Provider<EventsDataSource> dataSourceProvider)
  {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public SuppressedEventsListViewModel get()
  {
    return new SuppressedEventsListViewModel(dataSourceProvider.get());
  }
}
