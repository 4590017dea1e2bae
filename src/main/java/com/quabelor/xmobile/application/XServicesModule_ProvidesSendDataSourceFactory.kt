/*
 * Supplies the send data source to Dagger from four dependencies. get() reads a Context, a
 * RetrofitFactory, an XSharedPreferencesManager and a FeatureToggleUtil from their providers, in
 * that order, and passes them in the same order to SendDataSourceImpl. The result is returned as a
 * SendDataSource, and a new one is made on each call.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.feature.send.view.data.SendDataSource
import com.quabelor.xmobile.feature.send.view.data.SendDataSourceImpl
import com.quabelor.xmobile.service.retrofit.FeatureToggleUtil
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import dagger.internal.Factory
import javax.inject.Provider

class XServicesModule_ProvidesSendDataSourceFactory(private val module: XServicesModule?,
                                                    private val contextProvider: Provider<Context>?,
                                                    private val retrofitFactoryProvider: Provider<RetrofitFactory>?,
                                                    private val sharedPreferencesManagerProvider: Provider<XSharedPreferencesManager>?,
                                                    private val featureToggleUtilProvider: Provider<FeatureToggleUtil>?) : Factory<SendDataSource> {
    override fun get() : SendDataSource {
        val module = this.module
        val context = contextProvider!!.get()
        val factory = retrofitFactoryProvider!!.get()
        val sharedPreferencesManager = sharedPreferencesManagerProvider!!.get()
        // If any of the four providers is null, it fails at its !! with NullPointerException
        // before the module is looked at.
        val featureToggleUtil = featureToggleUtilProvider!!.get()
        if (module == null)
            throw NullPointerException()

        // The arguments follow SendDataSourceImpl's constructor order, with the context first and
        // the feature toggle last.
        val source = SendDataSourceImpl(context, factory, sharedPreferencesManager, featureToggleUtil)
        QuabeLorApplication_MembersInjector.checkProvidedNotNull(source, "Cannot return null from a non-@Nullable @Provides method")
        return source
    }
}
