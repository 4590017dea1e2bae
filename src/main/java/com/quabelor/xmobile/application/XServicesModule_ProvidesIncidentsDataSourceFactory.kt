/*
 * Supplies the incidents data source to Dagger. get() pulls a Context, a RetrofitFactory and an
 * XSharedPreferencesManager from their providers, and throws NullPointerException when no module
 * was given. Otherwise it returns a new XMAPIIncidentsDataSource built from those three values,
 * typed as IncidentsDataSource.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.incidents.data.XMAPIIncidentsDataSource
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import com.quabelor.xmobile.incidents.data.IncidentsDataSource
import dagger.internal.Factory
import javax.inject.Provider

class XServicesModule_ProvidesIncidentsDataSourceFactory(private val module: XServicesModule?, private val contextProvider: Provider<Context>?, private val retrofitFactoryProvider: Provider<RetrofitFactory>?,
                                                         private val sharedPreferencesManagerProvider: Provider<XSharedPreferencesManager>?) : Factory<IncidentsDataSource> {
    override fun get() : IncidentsDataSource {
        val module = this.module
        // The three provider calls run in this order before the module is checked, so a null
        // module fails only after every dependency has been obtained.
        val context = contextProvider!!.get()
        val retrofitFactory = retrofitFactoryProvider!!.get()
        val xSharedPreferencesManager = sharedPreferencesManagerProvider!!.get()
        if (module == null)
            throw NullPointerException()

        val source = XMAPIIncidentsDataSource(context, retrofitFactory, xSharedPreferencesManager)
        QuabeLorApplication_MembersInjector.checkProvidedNotNull(source, "Cannot return null from a non-@Nullable @Provides method")
        return source
    }

}
