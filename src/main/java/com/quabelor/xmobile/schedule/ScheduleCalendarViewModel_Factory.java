/*
 * Supplies ScheduleCalendarViewModel instances to the dependency graph. The provider is kept for
 * the factory's whole life, and get() reads it again on every call before building a new view
 * model through the static newInstance.
 */
package com.quabelor.xmobile.schedule;

import com.quabelor.xmobile.QuabeLorApplication;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScheduleCalendarViewModel_Factory implements Factory<ScheduleCalendarViewModel>
{
  private final Provider<QuabeLorApplication> appProvider;

  public ScheduleCalendarViewModel_Factory(Provider<QuabeLorApplication> appProvider)
  {
    this.appProvider = appProvider;
  }

  @Override
  public ScheduleCalendarViewModel get()
  {
    // A new calendar view model each time; no instance is held or reused by this factory.
    return newInstance(appProvider.get());
  }

  public static ScheduleCalendarViewModel_Factory create(Provider<QuabeLorApplication> appProvider)
  {
    return new ScheduleCalendarViewModel_Factory(appProvider);
  }

  public static ScheduleCalendarViewModel newInstance(QuabeLorApplication app)
  {
    return new ScheduleCalendarViewModel(app);
  }
}
