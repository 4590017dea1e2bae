/*
 * Shows a non-cancelable alert saying that an account was logged out, with its title and message
 * chosen by the account's logged-out reason. The one button clears that reason and starts the
 * login screen, prefilled with the account's host, username and id. The instance keeps the shown
 * dialog so that dismissDialog can close it and forget it.
 */
package com.quabelor.xmobile.login

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quabelor.xmobile.R
import com.quabelor.xmobile.login.mvvm.LoginActivityMvvm
import com.quabelor.xmobile.sharedpreferences.model.Account

class LoggedOutDialog {

    /**
     * Holds the dialog from the latest show call; show overwrites it and dismissDialog resets it
     * to null.
     */
    private var dialog: AlertDialog? = null

    fun dismissDialog() {
        dialog?.let {
            it.dismiss()
            dialog = null
        }
    }

    fun show(account: Account, context: Context) {
        val username = account.username
        val displayCompanyName = account.displayCompanyName
        // Each branch builds a two-element list that is destructured with the message first and
        // the title second.
        val (message, title) =
            when (account.loggedOutReason) {
                Account.LoggedOutReason.PeerUnverified -> listOf(context.getString(R.string.logout_reason_peer_unverified), context.getString(R.string.logout_reason_peer_unverified_title))
                // A null reason is handled like SessionExpired, and the message is formatted with
                // the username and the display company name.
                Account.LoggedOutReason.SessionExpired, null -> listOf(context.getString(R.string.return_to_login_message, username, displayCompanyName), context.getString(R.string.dialog_title_login))
            }

        dialog =  MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.continue_action) { _,_ ->
                val host = account.host

                val intent = LoginActivityMvvm.IntentBuilder(context)
                    .setInvocationReason(LoginActivityMvvm.IntentBuilder.LoginInvocationReason.FromReturnToLoginDialog)
                    .setPreviousHost(host)
                    .setPreviousUsername(username)
                    .setAccountId(account.id)
                    .setAllowAccountSwitching(true)
                    .addNewTaskFlags()
                    .build()

                    // The reason is reset on the account only when the user continues, just before
                    // login starts in a new task.
                    account.loggedOutReason = null
                    context.startActivity(intent)
            }
            .show()
    }
}
