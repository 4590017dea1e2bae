/*
 * Supplies the greenrobot EventBus default instance. EventBus.getDefault() returns one
 * process-wide bus, so every injection point posts to and listens on the same bus.
 */
package com.quabelor.xmobile.application

import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import dagger.internal.Factory
import org.greenrobot.eventbus.EventBus

class XServicesModule_ProvidesEventBusFactory(
  private val module: XServicesModule) : Factory<EventBus> {
  override fun get(): EventBus = EventBus.getDefault().also { QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method") }
}
