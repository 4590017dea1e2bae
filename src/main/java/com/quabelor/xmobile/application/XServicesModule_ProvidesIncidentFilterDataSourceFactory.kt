/*
 * Supplies the incident filter data source to Dagger. get() asks the Context and
 * XSharedPreferencesManager providers for their values and requires a non-null module. It then
 * builds a SharedPreferencesIncidentFilterDataSource from those two values and returns it typed as
 * IncidentFilterDataSource.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.incidents.data.SharedPreferencesIncidentFilterDataSource
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.incidents.data.IncidentFilterDataSource
import dagger.internal.Factory
import javax.inject.Provider

class XServicesModule_ProvidesIncidentFilterDataSourceFactory(private val module: XServicesModule?, private val contextProvider: Provider<Context>?,
                                                              private val sharedPreferencesManagerProvider: Provider<XSharedPreferencesManager>?) : Factory<IncidentFilterDataSource> {
    override fun get() : IncidentFilterDataSource {
        val module = this.module
        // Both providers are read before the module check. A null provider fails at its !! with
        // NullPointerException.
        val context = contextProvider!!.get()
        val xSharedPreferencesManager = sharedPreferencesManagerProvider!!.get()
        if (module == null)
            throw NullPointerException()

        // No instance is kept between calls, so each get() builds a new source.
        val source = SharedPreferencesIncidentFilterDataSource(context, xSharedPreferencesManager)
        QuabeLorApplication_MembersInjector.checkProvidedNotNull(source, "Cannot return null from a non-@Nullable @Provides method")
        return source
    }
}
