/*
 * Dagger factory that builds a new NotificationPrefViewModel on every get() call, passing in a
 * sound installer and an analytics helper taken from the two providers it was constructed with.
 */
package com.quabelor.xmobile.settings.view.model;

import com.quabelor.xmobile.settings.sound.NotificationSoundInstaller;
import com.quabelor.xmobile.sharedpreferences.AnalyticsHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationPrefViewModel_Factory implements Factory<NotificationPrefViewModel> {
  private final Provider<NotificationSoundInstaller> soundInstallerProvider;

  private final Provider<AnalyticsHelper> analyticsHelperProvider;

  public NotificationPrefViewModel_Factory(
      Provider<NotificationSoundInstaller> soundInstallerProvider,
      Provider<AnalyticsHelper> analyticsHelperProvider) {
    this.soundInstallerProvider = soundInstallerProvider;
    this.analyticsHelperProvider = analyticsHelperProvider;
  }

  @Override
  public NotificationPrefViewModel get() {
    // Both providers are asked again on each call, so whether the installer and helper are shared
    // between view models depends on how those providers are scoped.
    return new NotificationPrefViewModel(soundInstallerProvider.get(), analyticsHelperProvider.get());
  }
}
