package com.quabelor.xmobile.settings.sound

import androidx.fragment.app.Fragment
import java.io.IOException

/**
 * Installs notification sounds in a platform appropriate manner.
 */
interface NotificationSoundInstaller {
    /**
     * Determines if the custom notification sounds are installed.
     */
    fun areSoundsInstalled(): Boolean

    /**
     * Determines if permissions are always granted.
     */
    val isPermissionsAlwaysGranted: Boolean

    /**
     * Uninstalls the custom notification sounds.
     */
    @Throws(IOException::class)
    fun uninstallSounds()

    /**
     * Requests permissions required to install notifications.
     */
    fun requestPermissions(fragment: Fragment)

    /**
     * Installs the custom notification sounds.
     */
    @Throws(IOException::class)
    fun installSounds()
}
