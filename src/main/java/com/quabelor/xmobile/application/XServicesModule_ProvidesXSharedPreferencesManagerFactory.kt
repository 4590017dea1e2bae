/*
 * Supplies the XSharedPreferencesManager to Dagger. get() collects a Context, an AnalyticsHelper
 * and an XmAccountManagerHelper, builds the manager from them and calls reload() on it before
 * returning. The other factories here take a Provider<XSharedPreferencesManager>, which is the
 * type this factory provides.
 */
package com.quabelor.xmobile.application

import android.content.Context
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.authentication.XmAccountManagerHelper
import com.quabelor.xmobile.sharedpreferences.AnalyticsHelper
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import dagger.internal.Factory
import javax.inject.Provider

class XServicesModule_ProvidesXSharedPreferencesManagerFactory(private val module: XServicesModule?, private val contextProvider: Provider<Context>?,
                                                               private val analyticsHelperProvider: Provider<AnalyticsHelper>?,
                                                               private val xmAccountManagerHelperProvider: Provider<XmAccountManagerHelper>?) : Factory<XSharedPreferencesManager> {
    override fun get() : XSharedPreferencesManager {
        val module = this.module
        val context = contextProvider!!.get()
        val analyticsHelper = analyticsHelperProvider!!.get()
        // A null provider fails at its !! and a null module throws NullPointerException; in both
        // cases this happens before any manager exists.
        val xmAccountManagerHelper = xmAccountManagerHelperProvider!!.get()
        if (module == null)
            throw NullPointerException()

        val sharedPreferencesManager = XSharedPreferencesManager(context, analyticsHelper, xmAccountManagerHelper)
        // reload() runs once per get(), before the not-null check, so every caller receives a
        // manager on which it has already run.
        sharedPreferencesManager.reload()
        QuabeLorApplication_MembersInjector.checkProvidedNotNull(sharedPreferencesManager, "Cannot return null from a non-@Nullable @Provides method")
        return sharedPreferencesManager
    }

}
