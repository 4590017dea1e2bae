/*
 * Supplies the Android AccountManager. On each get(), it reads a Context from the injected
 * provider and passes it to the static provideAccountManager. That method calls
 * AccountManager.get(context) and hands the result to checkNotNull.
 */
package com.quabelor.xmobile.application

import android.accounts.AccountManager
import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import dagger.internal.Factory
import javax.inject.Provider

class ProductionAndroidPlatformModule_ProvideAccountManagerFactory(
  private val module: ProductionAndroidPlatformModule, private val contextProvider: Provider<Context>?) : Factory<AccountManager> {
  /**
   * contextProvider is nullable, so !! makes get() throw NullPointerException if the factory was
   * built with a null provider; the context is fetched fresh on every call.
   */
  override fun get(): AccountManager = provideAccountManager(module, contextProvider!!.get())

  companion object {
    @JvmStatic
    fun provideAccountManager(module: ProductionAndroidPlatformModule, context: Context): AccountManager =
        AccountManager.get(context).also { QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method") }
  }
}
