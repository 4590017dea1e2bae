/*
 * Dagger factory that builds a new DeviceSecurityAuthenticationViewModel on each get() call,
 * taking a DeviceSecurityProvider and an AppLevelSharedPreferencesManager from the two injected
 * providers at that moment.
 */
package com.quabelor.xmobile.authentication.devicesecurity.view.model;

import com.quabelor.xmobile.authentication.devicesecurity.provider.DeviceSecurityProvider;
import com.quabelor.xmobile.sharedpreferences.AppLevelSharedPreferencesManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceSecurityAuthenticationViewModel_Factory implements Factory<DeviceSecurityAuthenticationViewModel> {
  private final Provider<DeviceSecurityProvider> deviceSecurityProvider;

  private final Provider<AppLevelSharedPreferencesManager> sharedPreferencesManager;

  public DeviceSecurityAuthenticationViewModel_Factory(
      Provider<DeviceSecurityProvider> deviceSecurityProvider,
      Provider<AppLevelSharedPreferencesManager> sharedPreferencesManager) {
    this.deviceSecurityProvider = deviceSecurityProvider;
    this.sharedPreferencesManager = sharedPreferencesManager;
  }

  @Override
  public DeviceSecurityAuthenticationViewModel get() {
    // Both providers are asked on every call, in argument order, so whether instances are shared
    // depends on how they are bound, not on this factory.
    return new DeviceSecurityAuthenticationViewModel(deviceSecurityProvider.get(), sharedPreferencesManager.get());
  }
}
