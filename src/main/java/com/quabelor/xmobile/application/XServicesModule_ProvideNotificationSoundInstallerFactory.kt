/*
 * Chooses a NotificationSoundInstaller by the device's API level. get() reads a Context and calls
 * the static provideNotificationSoundInstaller. On API 29 and above, that method builds
 * NotificationSoundInstaller29 and, before returning it, moves sounds left by the older installer
 * into it. Below 29 it builds NotificationSoundInstaller26 with no migration. Migration failures
 * are logged and do not stop the installer from being returned.
 */
package com.quabelor.xmobile.application

import android.content.Context
import android.os.Build
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication_MembersInjector
import com.quabelor.xmobile.settings.sound.NotificationSoundInstallFactory
import com.quabelor.xmobile.settings.sound.NotificationSoundInstaller
import com.quabelor.xmobile.settings.sound.NotificationSoundInstaller26
import com.quabelor.xmobile.settings.sound.NotificationSoundInstaller29
import dagger.internal.Factory
import javax.inject.Provider

class XServicesModule_ProvideNotificationSoundInstallerFactory(
  private val module: XServicesModule, private val contextProvider: Provider<Context>?) : Factory<NotificationSoundInstaller> {
  override fun get(): NotificationSoundInstaller = provideNotificationSoundInstaller(module, contextProvider!!.get())

  companion object {
    @JvmStatic
    fun provideNotificationSoundInstaller(module: XServicesModule, context: Context): NotificationSoundInstaller {
        // Build.VERSION_CODES.Q is API 29: a device on API 30 takes the first branch, one on API
        // 28 the else branch.
        val installer: NotificationSoundInstaller =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // migrateLegacySounds runs inside apply, so it acts on the new installer and then
                // the installer itself is still the branch value. The migration is attempted on
                // every call of this method, not once per install.
                NotificationSoundInstaller29(context).apply { try {
	                    // Move sounds installed the SDK 26 way over to the SDK 29 installer
	                    migrateLegacySounds()
	                } catch (ex:Exception) {
	                    // Any Exception from the migration is caught here, so injection still gets
	                    // a usable installer. Only the tag from NotificationSoundInstallFactory
	                    // and the throwable reach the log.
	                    XLog.logErrorThrowable(NotificationSoundInstallFactory.tag,"Unable to migrate sounds from SDK 26 to 29. Non-fatal, but notification sound problems may occur.", ex)
	                } }
            } else {
	            // This older-API path builds the installer with no migration step and no
	            // try/catch.
	            NotificationSoundInstaller26(context)
	        }
        // Runs after the if/else, so both branches get the same null check.
        QuabeLorApplication_MembersInjector.checkNotNull(installer, "Cannot return null from a non-@Nullable @Provides method")
        return installer
    }
  }
}
