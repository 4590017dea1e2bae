/*
 * Supplies a FlowableProcessor for FeatureToggleChange events, built as an RxJava
 * MulticastProcessor that is ready to receive items as soon as it is returned.
 */
package com.quabelor.xmobile.application

import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import dagger.internal.Factory
import com.quabelor.xmobile.service.retrofit.FeatureToggleChange
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.MulticastProcessor

class XServicesModule_ProvidesFeatureToggleProcessorFactory(
  private val module: XServicesModule
) : Factory<FlowableProcessor<FeatureToggleChange>> {
  /**
   * Each call creates a separate processor and calls start() on it before returning it.
   */
  override fun get(): FlowableProcessor<FeatureToggleChange> {
    // create() with no arguments uses the default buffer size. start() gives the processor an
    // upstream that ignores request amounts, so onNext and offer can be called without subscribing
    // it to a Publisher.
    return MulticastProcessor.create<FeatureToggleChange>()
        .apply { start() }
        .also { QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method") }
  }
}
