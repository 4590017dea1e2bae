/*
 * Dagger factory that builds a new EventCommentsListViewModel on each get call. It asks
 * dataSourceProvider for the EventsDataSource every time, so whether that source is shared depends
 * on the provider.
 */
package com.quabelor.xmobile.events.view.model;

import com.quabelor.xmobile.service.EventsDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventCommentsListViewModel_Factory implements Factory<EventCommentsListViewModel>
{
  private final Provider<EventsDataSource> dataSourceProvider;

  public EventCommentsListViewModel_Factory(Provider<EventsDataSource> dataSourceProvider)
  {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public EventCommentsListViewModel get()
  {
    return new EventCommentsListViewModel(dataSourceProvider.get());
  }
}
