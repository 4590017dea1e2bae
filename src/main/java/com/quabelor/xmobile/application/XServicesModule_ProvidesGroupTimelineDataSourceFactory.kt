/*
 * Supplies GroupTimelineDataSource, backed by XMAPIGroupTimelineDataSource. Each get() builds a
 * new instance inline from a Context, a RetrofitFactory and an XSharedPreferencesManager, taken
 * from their providers. There is no static companion builder.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.grouptimeline.data.GroupTimelineDataSource
import com.quabelor.xmobile.grouptimeline.data.XMAPIGroupTimelineDataSource
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import dagger.internal.Factory
import javax.inject.Provider

class XServicesModule_ProvidesGroupTimelineDataSourceFactory(
  private val module: XServicesModule,
  private val contextProvider: Provider<Context>?,
  private val retrofitFactoryProvider: Provider<RetrofitFactory>?,
  private val sharedPreferencesManagerProvider: Provider<XSharedPreferencesManager>?
) : Factory<GroupTimelineDataSource> {
  override fun get(): GroupTimelineDataSource {
    // The providers are read in constructor order, context first. A null provider throws
    // NullPointerException through !! before construction.
    return XMAPIGroupTimelineDataSource(
                contextProvider!!.get(), retrofitFactoryProvider!!.get(), sharedPreferencesManagerProvider!!.get()
            ).also {
                QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method")
            }
  }
}
