/*
 * Shows the root settings screen from preference_settings_root; a non-null rootKey limits the
 * screen to that key's subtree.
 */
package com.quabelor.xmobile.settings.view

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.quabelor.xmobile.R

class SettingsRootFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_settings_root, rootKey)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
