/*
 * Supplies the QuabeLorApplication singleton as a Factory. get() delegates to the static
 * provideApplication, which reads QuabeLorApplication.getInstance() and passes the result to
 * checkNotNull with a message before returning it.
 */
package com.quabelor.xmobile.application

import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import dagger.internal.Factory

class ProductionAndroidApplicationModule_ProvideApplicationFactory(
  private val module: ProductionAndroidApplicationModule) : Factory<QuabeLorApplication> {
  override fun get(): QuabeLorApplication = provideApplication(module)

  companion object {
    // @JvmStatic makes provideApplication a static method for Java callers, so it can run without
    // a factory instance.
    @JvmStatic
    fun provideApplication(module: ProductionAndroidApplicationModule): QuabeLorApplication =
        QuabeLorApplication.getInstance().also { QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method") }
  }
}
