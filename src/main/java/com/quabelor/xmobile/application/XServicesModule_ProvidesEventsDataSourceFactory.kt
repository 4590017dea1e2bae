/*
 * Supplies EventsDataSource, backed by XMAPIEventsDataSource. get() reads a Context, a
 * RetrofitFactory, an AccountsUtil and an XSharedPreferencesManager from their providers, in that
 * order. It hands them to the static provideEventsDataSource, which builds a new instance on each
 * call and runs checkNotNull on it.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.service.EventsDataSource
import com.quabelor.xmobile.service.XMAPIEventsDataSource
import com.quabelor.xmobile.service.retrofit.AccountsUtil
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import dagger.internal.Factory
import javax.inject.Provider

class XServicesModule_ProvidesEventsDataSourceFactory(
  private val module: XServicesModule,
  private val contextProvider: Provider<Context>?,
  private val retrofitFactoryProvider: Provider<RetrofitFactory>?,
  private val accountsUtilProvider: Provider<AccountsUtil>?,
  private val sharedPreferencesManagerProvider: Provider<XSharedPreferencesManager>?
) : Factory<EventsDataSource> {
  override fun get(): EventsDataSource {
    // The arguments are evaluated left to right, so providers are queried in constructor order. A
    // !! on a null provider throws after the earlier providers have already been called.
    return provideEventsDataSource(
        module, contextProvider!!.get(), retrofitFactoryProvider!!.get(), accountsUtilProvider!!.get(), sharedPreferencesManagerProvider!!.get()
    )
  }

  companion object {
    @JvmStatic
    fun provideEventsDataSource(
        module: XServicesModule,
        context: Context,
        retrofitFactory: RetrofitFactory,
        accountsUtil: AccountsUtil,
        sharedPreferencesManager: XSharedPreferencesManager
    ): EventsDataSource =
        XMAPIEventsDataSource(context, retrofitFactory, accountsUtil, sharedPreferencesManager).also { QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method") }
  }
}
