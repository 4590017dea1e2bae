/*
 * Supplies the DeviceSecurityProvider interface, backed by AndroidDeviceSecurityProvider. Each
 * get() builds a new instance from a Context taken from the injected provider, so state is not
 * shared between calls made through this factory.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.authentication.devicesecurity.provider.AndroidDeviceSecurityProvider
import com.quabelor.xmobile.authentication.devicesecurity.provider.DeviceSecurityProvider
import dagger.internal.Factory
import javax.inject.Provider

class ProductionAndroidPlatformModule_ProvidesDeviceSecurityProviderFactory(
  private val module: ProductionAndroidPlatformModule, private val contextProvider: Provider<Context>?)
    : Factory<DeviceSecurityProvider> {
  /**
   * !! requires a non-null contextProvider; the provider is asked for a Context again on every
   * call.
   */
  override fun get(): DeviceSecurityProvider =
      AndroidDeviceSecurityProvider(contextProvider!!.get()).also { QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method") }
}
