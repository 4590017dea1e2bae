package com.quabelor.xmobile.utils

import com.quabelor.xmobile.authentication.XmAccountManagerHelper
import com.quabelor.xmobile.network.gcm.QuabeLorNotificationManager
import com.quabelor.xmobile.service.retrofit.AccountsUtil
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account

/**
 * Utility class for handling account logout and cleanup
 */
class AccountLogoutUtil(
        private val preferencesManager: XSharedPreferencesManager,
        private val accountsUtil: AccountsUtil,
        private val notificationManager: QuabeLorNotificationManager,
        private val accountManagerHelper: XmAccountManagerHelper) {

    /**
     * Does nothing when the account id is unknown, and the callback is then never invoked. Local
     * cleanup waits for checkAndDeactivate and runs whatever status it reports.
     */
    fun logout(accountId: String, function: ((String) -> Unit)?) {
        preferencesManager.getAccount(accountId)?.let { account ->
            account.featureTogglesExpiry = null
            accountsUtil.checkAndDeactivate(account, object : AccountsUtil.CheckAndDeactivateCompleteCallback {
                override fun onComplete(status: Int) {
                    // Cleanup runs before the callback, so the callback sees the account already
                    // removed.
                    cleanUpAccount(account)
                    function?.invoke(accountId)
                }
            })
        }
    }

    /**
     * Cleans up any remaining data for logged out user.
     * CurrentAccount is set to another account if found
     *
     * @param account The account who's data is to be removed
     */
    private fun cleanUpAccount(account: Account) {
        notificationManager.deleteChannels(account)

        // Clear data from SharedPreferences
        preferencesManager.logoutAccount(account.id)
        preferencesManager.clearOAuth2Token(account)

        //Remove account from account manager (If any reference to the account is found it is overwritten.)
        // Done after clearing the token: that saves the account, which writes its entry to the account manager again.
        accountManagerHelper.removeAccount(account)

        // See if we're the current account
        // If we are, set current to another account
        // If we were not current, this isn't necessary
        if (account == preferencesManager.currentAccount) {
            // The first remaining active account becomes current. With none left, the current
            // account is set to null.
            val activeAccounts = preferencesManager.activeAccounts as ArrayList<Account>
            if (activeAccounts.size > 0) {
                preferencesManager.activateAccount(activeAccounts[0])
            } else {
                preferencesManager.setCurrentAccount(null, true)
            }
        }
    }
}
