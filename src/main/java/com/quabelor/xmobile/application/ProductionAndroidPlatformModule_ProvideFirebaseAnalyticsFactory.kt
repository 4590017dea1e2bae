/*
 * Supplies FirebaseAnalytics. get() reads a Context from the injected provider and hands it to the
 * static provideFirebaseAnalytics. That method returns FirebaseAnalytics.getInstance(context)
 * after a checkNotNull call.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import dagger.internal.Factory
import javax.inject.Provider

class ProductionAndroidPlatformModule_ProvideFirebaseAnalyticsFactory(
  private val module: ProductionAndroidPlatformModule, private val contextProvider: Provider<Context>?)
    : Factory<FirebaseAnalytics> {
  /**
   * Throws NullPointerException through !! when contextProvider is null; otherwise a Context is
   * fetched on every call.
   */
  override fun get(): FirebaseAnalytics = provideFirebaseAnalytics(module, contextProvider!!.get())

  companion object {
    @JvmStatic
    fun provideFirebaseAnalytics(module: ProductionAndroidPlatformModule, context: Context): FirebaseAnalytics =
        FirebaseAnalytics.getInstance(context).also { QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method") }
  }
}
