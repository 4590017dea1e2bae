/*
 * Turns notification-preference intents into partial states that report whether custom
 * notification sounds are installed. Load only re-reads the installer. Install and uninstall go
 * through toggleSounds, which needs a fragment from setFragment. It either requests permissions,
 * or it changes the sounds, logs an analytics event and reports the new state.
 */
package com.quabelor.xmobile.settings.view.model

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.mvi.intent.MviIntent
import com.quabelor.xmobile.mvi.model.MviState
import com.quabelor.xmobile.mvi.model.MviViewModel
import com.quabelor.xmobile.settings.sound.NotificationSoundInstaller
import com.quabelor.xmobile.settings.view.intent.NotificationPrefIntent
import com.quabelor.xmobile.settings.view.state.NotificationPrefPartialState
import com.quabelor.xmobile.settings.view.state.NotificationPrefState
import com.quabelor.xmobile.sharedpreferences.AnalyticsHelper
import java.io.IOException

class NotificationPrefViewModel(
    private val notificationSoundInstaller: NotificationSoundInstaller,
    private val analyticsHelper: AnalyticsHelper
) : MviViewModel() {

    /**
     * Only used to request permissions.
     */
    private var fragment: Fragment? = null

    /**
     * Queried once at construction, so the first state reflects what is installed when the view
     * model is created.
     */
    override val initialState: MviState = NotificationPrefState(notificationSoundInstaller.areSoundsInstalled())

    /**
     * The cast throws ClassCastException for any intent that is not a NotificationPrefIntent.
     */
    override fun mapIntent(intent: MviIntent): LiveData<NotificationPrefPartialState> =
        when (intent as NotificationPrefIntent) {
            is NotificationPrefIntent.Load -> MutableLiveData(NotificationPrefPartialState.Loaded(notificationSoundInstaller.areSoundsInstalled()))
            is NotificationPrefIntent.InstallSounds -> toggleSounds(enable = true)
            is NotificationPrefIntent.UninstallSounds -> toggleSounds(enable = false)
        }

    fun setFragment(fragment: Fragment?) {
        this.fragment = fragment
    }

    private fun toggleSounds(enable: Boolean): LiveData<NotificationPrefPartialState> {
        // Throws IllegalStateException if setFragment was not given a non-null fragment before an
        // install or uninstall intent.
        val fragment = checkNotNull(fragment)

        return if (!notificationSoundInstaller.isPermissionsAlwaysGranted) {
            notificationSoundInstaller.requestPermissions(fragment)
            // The permission result is not awaited, so the state re-read here is unchanged, and
            // nothing here retries the toggle afterwards.
            MutableLiveData(NotificationPrefPartialState.Loaded(notificationSoundInstaller.areSoundsInstalled()))
        } else {
            try {
                val logEventName = if (enable) {
                    notificationSoundInstaller.installSounds()
                    "XmCustomSoundOn"
                } else {
                    notificationSoundInstaller.uninstallSounds()
                    "XmCustomSoundOff"
                }
                // Reached only when the install or uninstall call returned without an IOException.
                analyticsHelper.logEvent(logEventName)
                MutableLiveData(NotificationPrefPartialState.Loaded(notificationSoundInstaller.areSoundsInstalled()))
            } catch (e: IOException) {
                XLog.logWarningThrowable(
                    NotificationPrefViewModel::class.java.name,
                    "Sound installation failed.",
                    e
                )
                // Other exception types are not caught here and propagate to the caller.
                MutableLiveData(NotificationPrefPartialState.Error(e))
            }
        }
    }
}
