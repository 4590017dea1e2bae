/*
 * Supplies the starred data source to Dagger, splitting the work between an instance get() and a
 * static builder in the companion object. get() resolves the Context, RetrofitFactory and
 * XSharedPreferencesManager providers and hands them, with the module, to
 * provideStarredDataSource. That builder checks the module and returns a new
 * XMAPICachedStarredDataSource typed as StarredDataSource.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.feature.send.view.data.StarredDataSource
import com.quabelor.xmobile.feature.send.view.data.XMAPICachedStarredDataSource
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import dagger.internal.Factory
import javax.inject.Provider

class XServicesModule_ProvidesStarredDataSourceFactory(private val module: XServicesModule?,
                                                       private val contextProvider: Provider<Context>?,
                                                       private val retrofitFactoryProvider: Provider<RetrofitFactory>?,
                                                       private val sharedPreferencesManagerProvider: Provider<XSharedPreferencesManager>?) : Factory<StarredDataSource> {
    override fun get() : StarredDataSource {
        // Kotlin evaluates the provider values as call arguments from left to right, so all three
        // are fetched before the module is checked.
        return provideStarredDataSource(module, contextProvider!!.get(), retrofitFactoryProvider!!.get(), sharedPreferencesManagerProvider!!.get())
    }

    companion object {

        @JvmStatic
        fun provideStarredDataSource(module: XServicesModule?, context: Context, factory: RetrofitFactory,
                                     sharedPreferencesManager: XSharedPreferencesManager) : StarredDataSource {
            if (module == null)
                throw NullPointerException()

            val source = XMAPICachedStarredDataSource(context, factory, sharedPreferencesManager)
            QuabeLorApplication_MembersInjector.checkProvidedNotNull(source, "Cannot return null from a non-@Nullable @Provides method")
            return source as StarredDataSource
        }
    }
}
