/*
 * Supplies BatchDataSource, backed by XMAPIBatchDataSource. get() pulls a Context, a
 * RetrofitFactory and an XSharedPreferencesManager from their providers, in that order. It passes
 * them to the static provideBatchDataSource, which builds the data source and runs checkNotNull on
 * it. Each call makes a new instance.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.events.data.BatchDataSource
import com.quabelor.xmobile.events.data.XMAPIBatchDataSource
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import dagger.internal.Factory
import javax.inject.Provider

class XServicesModule_ProvidesBatchDataSourceFactory(
  private val module: XServicesModule,
  private val contextProvider: Provider<Context>?,
  private val retrofitFactoryProvider: Provider<RetrofitFactory>?,
  private val sharedPreferencesManagerProvider: Provider<XSharedPreferencesManager>?
) : Factory<BatchDataSource> {
  /**
   * Each provider is dereferenced with !!, so a null provider throws NullPointerException. A
   * provider earlier in the list has already been asked for its value when a later one fails.
   */
  override fun get(): BatchDataSource = provideBatchDataSource(module, contextProvider!!.get(), retrofitFactoryProvider!!.get(), sharedPreferencesManagerProvider!!.get())

  companion object {
    // @JvmStatic lets callers build the data source from values they already hold, skipping the
    // providers.
    @JvmStatic
    fun provideBatchDataSource(
        module: XServicesModule,
        context: Context,
        retrofitFactory: RetrofitFactory,
        sharedPreferencesManager: XSharedPreferencesManager
    ): BatchDataSource =
        XMAPIBatchDataSource(context, retrofitFactory, sharedPreferencesManager).also { QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method") }
  }
}
