/*
 * Base for preference screens. It injects shared dependencies and points the preference store at
 * the current account. It then applies that account's organization config through the navigation
 * controller and inflates the XML resource a subclass names. Subclasses supply preferenceXmlResId
 * and may override clearViews, which runs after the view is destroyed.
 */
package com.quabelor.xmobile.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.application.DaggerXMApplicationComponent
import com.quabelor.xmobile.application.viewmodel.ViewModelFactory
import com.quabelor.xmobile.applock.PasscodeManager
import com.quabelor.xmobile.sharedpreferences.AnalyticsHelper
import com.quabelor.xmobile.sharedpreferences.AppLevelSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.AccountLogoutUtil
import javax.inject.Inject

abstract class XPreferenceFragment : PreferenceFragmentCompat() {
    @Inject
    protected lateinit var appLevelSharedPreferencesManager: AppLevelSharedPreferencesManager

    @Inject
    protected lateinit var accountLogoutUtil: AccountLogoutUtil

    @Inject
    protected lateinit var analyticsHelper: AnalyticsHelper

    @Inject
    protected lateinit var sharedPreferencesManager: XSharedPreferencesManager

    @Inject
    protected lateinit var viewModelFactory: ViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        ((requireContext().applicationContext as QuabeLorApplication).applicationComponent as DaggerXMApplicationComponent).injectXPreferenceFragment(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // With no current account, the store name and organization config are left untouched and
        // the XML loads against the default store.
        sharedPreferencesManager.getCurrentAccount()?.let { account ->
            // preferences of this screen are stored per account
            preferenceManager.sharedPreferencesName = account.getId()
            PasscodeManager(
                account,
                sharedPreferencesManager,
                appLevelSharedPreferencesManager,
                accountLogoutUtil
            ).let { passcodeManager ->
                (requireContext().applicationContext as QuabeLorApplication).navigationController.handleOrganizationConfig(
                    account.getOrganizationConfig(),
                    account,
                    passcodeManager
                )
            }
        }

        // Runs after the store name is set, so the inflated preferences bind to the account's
        // file.
        setPreferencesFromResource(preferenceXmlResId, rootKey)
    }

    protected abstract val preferenceXmlResId: Int

    open fun clearViews() {}

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
