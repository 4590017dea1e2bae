/*
 * Builds OnCallStatusViewModel objects for Dagger. Each get() asks the stored provider for the
 * application and passes it to newInstance, so every call returns a fresh view model.
 */
package com.quabelor.xmobile.schedule;

import com.quabelor.xmobile.QuabeLorApplication;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnCallStatusViewModel_Factory implements Factory<OnCallStatusViewModel>
{
  private final Provider<QuabeLorApplication> appProvider;

  public OnCallStatusViewModel_Factory(Provider<QuabeLorApplication> appProvider)
  {
    this.appProvider = appProvider;
  }

  @Override
  public OnCallStatusViewModel get()
  {
    // Nothing is cached here: two get() calls give two separate view models.
    return newInstance(appProvider.get());
  }

  public static OnCallStatusViewModel_Factory create(Provider<QuabeLorApplication> appProvider)
  {
    return new OnCallStatusViewModel_Factory(appProvider);
  }

  public static OnCallStatusViewModel newInstance(QuabeLorApplication app)
  {
    return new OnCallStatusViewModel(app);
  }
}
