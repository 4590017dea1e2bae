/*
 * Supplies a Context as a Factory. provideContext takes applicationContext from the
 * QuabeLorApplication singleton, not the application object itself, so holders get the
 * process-wide context and never an activity.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import dagger.internal.Factory

class ProductionAndroidApplicationModule_ProvideContextFactory(
  private val module: ProductionAndroidApplicationModule) : Factory<Context> {
  override fun get(): Context = provideContext(module)

  companion object {
    // @JvmStatic lets Java code call provideContext directly, without building a factory.
    @JvmStatic
    fun provideContext(module: ProductionAndroidApplicationModule): Context =
        QuabeLorApplication.getInstance().applicationContext.also { QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method") }
  }
}
