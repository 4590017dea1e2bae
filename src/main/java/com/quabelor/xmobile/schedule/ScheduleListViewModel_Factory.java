/*
 * Builds ScheduleListViewModel instances for Dagger. get() asks the kept application provider on
 * each call and hands the result to newInstance, which returns a new list view model every time.
 */
package com.quabelor.xmobile.schedule;

import com.quabelor.xmobile.QuabeLorApplication;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScheduleListViewModel_Factory implements Factory<ScheduleListViewModel>
{
  private final Provider<QuabeLorApplication> appProvider;

  public ScheduleListViewModel_Factory(Provider<QuabeLorApplication> appProvider)
  {
    this.appProvider = appProvider;
  }

  @Override
  public ScheduleListViewModel get()
  {
    // The factory holds no state but the provider, so repeated calls never share a view model.
    return newInstance(appProvider.get());
  }

  public static ScheduleListViewModel_Factory create(Provider<QuabeLorApplication> appProvider)
  {
    return new ScheduleListViewModel_Factory(appProvider);
  }

  public static ScheduleListViewModel newInstance(QuabeLorApplication app)
  {
    return new ScheduleListViewModel(app);
  }
}
