/*
 * Shows the notification settings screen on an MVI preference base class, with a custom-sound
 * switch that drives a view model through intents. Turning the switch on dispatches InstallSounds
 * and lets the change stand. Turning it off is refused, and a confirmation dialog opens instead.
 * renderState then sets the switch from isSoundInstalled, and onResume dispatches Load so the
 * switch is refreshed each time the screen returns. onCreatePreferences must run before
 * renderState, because renderState uses the lateinit switch field.
 */
package com.quabelor.xmobile.settings.view

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quabelor.xmobile.R
import com.quabelor.xmobile.mvi.view.MviXPreferenceFragment
import com.quabelor.xmobile.settings.view.intent.NotificationPrefIntent
import com.quabelor.xmobile.settings.view.model.NotificationPrefViewModel
import com.quabelor.xmobile.settings.view.state.NotificationPrefPartialState
import com.quabelor.xmobile.settings.view.state.NotificationPrefState

class NotificationPrefFragment :
    MviXPreferenceFragment<NotificationPrefIntent, NotificationPrefState, NotificationPrefPartialState>() {
    /**
     * Created on first access only, and setFragment runs once at that moment, so whichever call
     * touches viewModel first also registers this fragment with it.
     */
    val viewModel: NotificationPrefViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory)[NotificationPrefViewModel::class.java].also { vModel ->
            vModel.setFragment(this)
        }
    }

    override val preferenceXmlResId: Int = R.xml.preference_notification_settings

    private lateinit var customSoundPreference: SwitchPreferenceCompat

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // A SummaryProvider is asked for text whenever the summary is shown, so the device name is
        // read fresh from sharedPreferencesManager each time.
        findPreference<Preference>(getString(R.string.pref_key_xm_device))?.apply {
            summaryProvider = Preference.SummaryProvider<Preference> {
                sharedPreferencesManager.getCurrentDeviceName()
            }
        }

        // Throws if the preference XML has no entry with this key.
        customSoundPreference =
            findPreference(getString(R.string.pref_key_notification_custom_sound_enable))
                ?: throw IllegalStateException("Cannot find custom sound preference")
        customSoundPreference.setOnPreferenceChangeListener { _, newValue ->
            when (newValue) {
                // Returning true keeps the switch on before the install result is known; a later
                // rendered state can still set it back.
                true -> {
                    viewModel.dispatch(NotificationPrefIntent.InstallSounds)
                    true
                }
                else -> {
                    // The switch only changes after confirmation; dismissing the dialog reloads the state.
                    MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.disable_sounds_title)
                        .setMessage(R.string.disable_sounds_warning)
                        .setPositiveButton(R.string.ok) { _, _ -> viewModel.dispatch(NotificationPrefIntent.UninstallSounds) }
                        .setNegativeButton(R.string.cancel, null)
                        .setOnDismissListener { viewModel.dispatch(NotificationPrefIntent.Load) }
                        .show()
                    // Closing the dialog through OK also dismisses it, so Load is dispatched after
                    // UninstallSounds as well as after Cancel.
                    false
                }
            }
        }
    }

    override fun renderState(state: NotificationPrefState) {
        val myState = state as NotificationPrefState
        // Needs onCreatePreferences to have assigned customSoundPreference first, or the lateinit
        // access throws.
        customSoundPreference.isChecked = myState.isSoundInstalled
    }

    override fun onResume() {
        super.onResume()
        viewModel.dispatch(NotificationPrefIntent.Load)
    }

    override fun clearViews() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
