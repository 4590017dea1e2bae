/*
 * Logs a failed starred forms and scenarios migration as an error naming the account's username
 * and host, with the throwable, under the migrator's class name.
 */
package com.quabelor.xmobile.migration

import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.sharedpreferences.model.Account

import io.reactivex.functions.Consumer

class MigrationFailureLogger(private val account: Account) : Consumer<Throwable>
{
  /**
   * Only logs; the stream still fails.
   */
  override fun accept(throwable: Throwable)
  {
    XLog.logErrorThrowable(
            UserPreferenceMigrator::class.java.name,
            StringBuilder("Starred forms and scenarios migration for account '")
                    .append(account.username)
                    .append("' on '")
                    .append(account.host)
                    .append("' failed.").toString(),
            throwable)
  }
}
