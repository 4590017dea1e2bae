/*
 * Supplies the temporary absences data source to Dagger. get() takes a Context, a RetrofitFactory
 * and an XSharedPreferencesManager from its providers. It wraps them in a new
 * XMApiTemporaryAbsencesDataSource and returns it as a TemporaryAbsencesDataSource.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.contacts.data.XMApiTemporaryAbsencesDataSource
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import com.quabelor.xmobile.contacts.data.TemporaryAbsencesDataSource
import dagger.internal.Factory
import javax.inject.Provider

class XServicesModule_ProvidesTemporaryAbsencesDataSourceFactory(private val module: XServicesModule?, private val contextProvider: Provider<Context>?, private val retrofitFactoryProvider: Provider<RetrofitFactory>?,
                                                                 private val sharedPreferencesManagerProvider: Provider<XSharedPreferencesManager>?) : Factory<TemporaryAbsencesDataSource> {
    override fun get() : TemporaryAbsencesDataSource {
        val module = this.module
        // The providers are read before the module check, so their get() calls still happen when a
        // null module then throws NullPointerException.
        val context = contextProvider!!.get()
        val retrofitFactory = retrofitFactoryProvider!!.get()
        val xSharedPreferencesManager = sharedPreferencesManagerProvider!!.get()
        if (module == null)
            throw NullPointerException()

        val source = XMApiTemporaryAbsencesDataSource(context, retrofitFactory, xSharedPreferencesManager)
        // The freshly built source passes through
        // QuabeLorApplication_MembersInjector.checkProvidedNotNull before it is returned.
        QuabeLorApplication_MembersInjector.checkProvidedNotNull(source, "Cannot return null from a non-@Nullable @Provides method")
        return source
    }
}
