/*
 * Runs when an account's starred forms and scenarios migration completes, clearing that account's
 * local stars and logging success under the migrator's class name.
 */
package com.quabelor.xmobile.migration

import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account

import io.reactivex.functions.Action

class MigrationCompleteAction(
        private val manager: XSharedPreferencesManager,
        private val account: Account) : Action
{
  override fun run()
  {
    // Local stars are dropped only here, after the server write has finished.
    manager.clearStarredItems(account)
    XLog.logInfo(
            UserPreferenceMigrator::class.java.name,
            StringBuilder("Starred forms and scenarios migration for account '")
                    .append(account.username)
                    .append("' on '")
                    .append(account.host)
                    .append("' complete").toString())
  }
}
