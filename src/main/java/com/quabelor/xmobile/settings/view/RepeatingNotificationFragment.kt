/*
 * Shows the repeating-notification settings screen. Each change of the enable switch logs an
 * analytics event. The frequency and times-to-repeat list preferences share one summary provider
 * that picks its wording by the preference's key. Keys are resolved through XSharedPreferences
 * entries using a context. Any other key falls back to the list's standard summary.
 */
package com.quabelor.xmobile.settings.view

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.quabelor.xmobile.R
import com.quabelor.xmobile.settings.XPreferenceFragment
import com.quabelor.xmobile.sharedpreferences.XSharedPreferences

class RepeatingNotificationFragment : XPreferenceFragment() {
    override val preferenceXmlResId: Int = R.xml.preference_repeating_notification_settings
    /**
     * One provider instance serves both lists; the key branch decides which phrasing applies.
     */
    private val frequencySummaryProvider = Preference.SummaryProvider<ListPreference> { preference ->
        when (preference.key) {
            XSharedPreferences.PREF_KEY_NOTIFICATION_REPEATING_NOTIFICATIONS_FREQUENCY.getKeyString(
                preference.context
            ) -> {
                // The stored list value is a string parsed as an integer, for example "5" gives
                // repeat_every formatted with 5, while 1 uses its own one-minute string.
                val value = preference.value.toInt()
                if (value == 1) {
                    preference.context.resources.getString(R.string.repeat_every_one_minute)
                } else {
                    preference.context.resources.getString(R.string.repeat_every, value)
                }
            }
            XSharedPreferences.PREF_KEY_NOTIFICATION_REPEATING_NOTIFICATIONS_TIMES_TO_REPEAT.getKeyString(
                preference.context
            ) -> {
                val value = preference.value.toInt()
                // For example 1 gives repeat_once, 2 gives repeat_twice, and 4 gives repeat_max
                // formatted with 4.
                when (value) {
                    1 -> preference.context.resources.getString(R.string.repeat_once)
                    2 -> preference.context.resources.getString(R.string.repeat_twice)
                    else -> preference.context.resources.getString(R.string.repeat_max, value)
                }
            }
            else -> {
                // Falls back to the library summary, which shows the selected entry's text.
                ListPreference.SimpleSummaryProvider.getInstance().provideSummary(preference)
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        findPreference<Preference>(
            XSharedPreferences.PREF_KEY_NOTIFICATION_REPEATING_NOTIFICATIONS_ENABLE.getKeyString(requireContext())
        )?.apply {
            // Any value other than true logs the Off event, and the listener always returns true,
            // so the new value is saved either way.
            setOnPreferenceChangeListener { _, newValue ->
                if (newValue == true) {
                    analyticsHelper.logEvent("XmRepeatingAlertsOn")
                } else {
                    analyticsHelper.logEvent("XmRepeatingAlertsOff")
                }
                true
            }
        }

        findPreference<Preference>(
            XSharedPreferences.PREF_KEY_NOTIFICATION_REPEATING_NOTIFICATIONS_FREQUENCY.getKeyString(requireContext())
        )?.apply {
            // Both preferences use the same provider object, so its key check decides each
            // summary.
            summaryProvider = frequencySummaryProvider
        }
        findPreference<Preference>(
            XSharedPreferences.PREF_KEY_NOTIFICATION_REPEATING_NOTIFICATIONS_TIMES_TO_REPEAT.getKeyString(requireContext())
        )?.apply {
            summaryProvider = frequencySummaryProvider
        }
    }

    override fun clearViews() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
