/*
 * Opens a private SharedPreferences store for injection, with the file name derived from the
 * context's package name. All the work is in get(), which has no static companion method.
 */
package com.quabelor.xmobile.application

import android.content.Context
import android.content.SharedPreferences
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import dagger.internal.Factory
import javax.inject.Provider

class ProductionAndroidPlatformModule_ProvidesDefaultSharedPreferencesFactory(
  private val module: ProductionAndroidPlatformModule, private val contextProvider: Provider<Context>?)
    : Factory<SharedPreferences> {
  override fun get(): SharedPreferences {
    val context = contextProvider!!.get()
    // The name is packageName plus "_preferences": a package named a.b opens the store
    // a.b_preferences. That is the name Android's PreferenceManager uses for default preferences,
    // so both read the same data.
    return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).also { QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method") }
  }
}
