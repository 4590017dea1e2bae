/*
 * Supplies FormDataSource, backed by FormDataSourceImpl. get() reads a Context, a RetrofitFactory
 * and an XSharedPreferencesManager from their providers and passes them to the static
 * provideFormDataSource. That method builds a new instance on each call and runs checkNotNull on
 * it.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.feature.send.view.data.FormDataSource
import com.quabelor.xmobile.feature.send.view.data.FormDataSourceImpl
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import dagger.internal.Factory
import javax.inject.Provider

class XServicesModule_ProvidesFormDataSourceFactory(
  private val module: XServicesModule,
  private val contextProvider: Provider<Context>?,
  private val retrofitFactoryProvider: Provider<RetrofitFactory>?,
  private val sharedPreferencesManagerProvider: Provider<XSharedPreferencesManager>?
) : Factory<FormDataSource> {
  override fun get(): FormDataSource {
    // Providers are queried in argument order. Each one needs to be non-null, since !! throws
    // NullPointerException.
    return provideFormDataSource(
        module, contextProvider!!.get(), retrofitFactoryProvider!!.get(), sharedPreferencesManagerProvider!!.get()
    )
  }

  companion object {
    @JvmStatic
    fun provideFormDataSource(
        module: XServicesModule,
        context: Context,
        retrofitFactory: RetrofitFactory,
        sharedPreferencesManager: XSharedPreferencesManager
    ): FormDataSource =
        FormDataSourceImpl(context, retrofitFactory, sharedPreferencesManager).also { QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method") }
  }
}
