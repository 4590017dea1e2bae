package com.quabelor.xmobile.application

import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import dagger.internal.Factory
import io.reactivex.processors.MulticastProcessor

class XServicesModule_ProvidesFeatureToggleProcessorFactory(
  private val module: XServicesModule
) : Factory<MulticastProcessor<Boolean>> {
  /**
   * Each call creates a separate processor and calls m() on it before returning it.
   */
  override fun get(): MulticastProcessor<Boolean> {
    return MulticastProcessor.create<Boolean>()
        .apply { m() }
        .also { QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method") }
  }
}
