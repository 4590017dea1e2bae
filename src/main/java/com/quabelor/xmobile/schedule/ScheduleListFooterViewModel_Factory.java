/*
 * Creates ScheduleListFooterViewModel objects from the application. get() resolves the provider on
 * each call and delegates to newInstance, so the static create and newInstance methods can also be
 * used without an existing factory.
 */
package com.quabelor.xmobile.schedule;

import com.quabelor.xmobile.QuabeLorApplication;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScheduleListFooterViewModel_Factory implements Factory<ScheduleListFooterViewModel>
{
  private final Provider<QuabeLorApplication> appProvider;

  public ScheduleListFooterViewModel_Factory(Provider<QuabeLorApplication> appProvider)
  {
    this.appProvider = appProvider;
  }

  @Override
  public ScheduleListFooterViewModel get()
  {
    // The application is fetched again for every view model, and no instance is shared.
    return newInstance(appProvider.get());
  }

  public static ScheduleListFooterViewModel_Factory create(Provider<QuabeLorApplication> appProvider)
  {
    return new ScheduleListFooterViewModel_Factory(appProvider);
  }

  public static ScheduleListFooterViewModel newInstance(QuabeLorApplication app)
  {
    return new ScheduleListFooterViewModel(app);
  }
}
