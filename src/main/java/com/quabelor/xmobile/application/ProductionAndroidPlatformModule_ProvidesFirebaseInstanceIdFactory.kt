/*
 * Supplies FirebaseInstanceId. get() forwards to the static provideFirebaseInstanceId, which
 * returns FirebaseInstanceId.getInstance() after checkNotNull. No Context is needed, so the
 * factory takes only the module.
 */
package com.quabelor.xmobile.application

import com.google.firebase.iid.FirebaseInstanceId
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import dagger.internal.Factory

class ProductionAndroidPlatformModule_ProvidesFirebaseInstanceIdFactory(
  private val module: ProductionAndroidPlatformModule) : Factory<FirebaseInstanceId> {
  override fun get(): FirebaseInstanceId = provideFirebaseInstanceId(module)

  companion object {
    @JvmStatic
    fun provideFirebaseInstanceId(module: ProductionAndroidPlatformModule): FirebaseInstanceId =
        FirebaseInstanceId.getInstance().also { QuabeLorApplication_MembersInjector.checkNotNull(it, "Cannot return null from a non-@Nullable @Provides method") }
  }
}
