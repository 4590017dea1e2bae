/*
 * Supplies ContactPickerDataSource, backed by XMAPIContactPickerDataSource. Each get() builds a
 * new instance inline from a Context, a RetrofitFactory and an XSharedPreferencesManager, read
 * from their providers in that order. There is no static companion method.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.contactpicker.data.ContactPickerDataSource
import com.quabelor.xmobile.contactpicker.data.XMAPIContactPickerDataSource
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import dagger.internal.Factory
import javax.inject.Provider

class XServicesModule_ProvidesContactPickerDataSourceFactory(
  private val module: XServicesModule,
  private val contextProvider: Provider<Context>?,
  private val retrofitFactoryProvider: Provider<RetrofitFactory>?,
  private val sharedPreferencesManagerProvider: Provider<XSharedPreferencesManager>?
) : Factory<ContactPickerDataSource> {
  override fun get(): ContactPickerDataSource {
    // All three providers must be non-null; !! throws NullPointerException on the first one that
    // is null.
    return XMAPIContactPickerDataSource(contextProvider!!.get(), retrofitFactoryProvider!!.get(), sharedPreferencesManagerProvider!!.get())
        .also { QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method") }
  }
}
