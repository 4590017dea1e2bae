/*
 * Supplies the people data source to Dagger. get() obtains a Context, a RetrofitFactory and an
 * XSharedPreferencesManager from the providers passed to the constructor. It then builds an
 * XMApiPeopleDataSource from them and returns it as a PeopleDataSource.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.contacts.data.XMApiPeopleDataSource
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import com.quabelor.xmobile.contacts.data.PeopleDataSource
import dagger.internal.Factory
import javax.inject.Provider

class XServicesModule_ProvidesPeopleDataSourceFactory(private val module: XServicesModule?, private val contextProvider: Provider<Context>?,
                                                       private val retrofitFactoryProvider: Provider<RetrofitFactory>?,
                                                       private val sharedPreferencesManagerProvider: Provider<XSharedPreferencesManager>?) : Factory<PeopleDataSource> {
    override fun get() : PeopleDataSource {
        val module = this.module
        val context = contextProvider!!.get()
        val retrofitFactory = retrofitFactoryProvider!!.get()
        val xSharedPreferencesManager = sharedPreferencesManagerProvider!!.get()
        // The module is only tested for null here. A missing module throws NullPointerException,
        // and no data source is built.
        if (module == null)
            throw NullPointerException()

        // Nothing is kept between calls, so every get() returns a freshly constructed source.
        val source = XMApiPeopleDataSource(context, retrofitFactory, xSharedPreferencesManager)
        QuabeLorApplication_MembersInjector.checkProvidedNotNull(source, "Cannot return null from a non-@Nullable @Provides method")
        return source
    }
}
