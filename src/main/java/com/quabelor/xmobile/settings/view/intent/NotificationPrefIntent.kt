/*
 * Intents for the notification-preference screen: reload sound state, install sounds, or uninstall
 * them.
 */
package com.quabelor.xmobile.settings.view.intent

import com.quabelor.xmobile.mvi.intent.MviIntent

sealed class NotificationPrefIntent : MviIntent {
    object Load : NotificationPrefIntent()

    object InstallSounds : NotificationPrefIntent()

    object UninstallSounds : NotificationPrefIntent()
}
