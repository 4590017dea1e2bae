package com.quabelor.xmobile.migration

import com.quabelor.xmobile.feature.send.view.data.StarredDataSource
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account

import io.reactivex.Completable

/**
 * Its class name is the log tag for both the migration failure and completion messages.
 */
class UserPreferenceMigrator {

    companion object {
        /**
         * Moves the account's locally starred forms and scenarios to its user preferences on the
         * server: the preferences are read, merged with the local stars ([StarredMigrationMapper])
         * and written back. Only when that completes are the local stars cleared
         * ([MigrationCompleteAction]); a failure is logged ([MigrationFailureLogger]) and passed on.
         */
        @JvmStatic
        fun migrateStarredFormsScenariosToCloud(
            account: Account,
            dataSource: StarredDataSource,
            sharedPreferencesManager: XSharedPreferencesManager
        ): Completable {
            val starredForms = sharedPreferencesManager.getStarredForms(account)
            val starredScenarios = sharedPreferencesManager.getStarredScenarios(account)
            return dataSource.getAllStarred(account)
                .firstOrError()
                .map(StarredMigrationMapper(starredForms, starredScenarios, dataSource, account))
                .flatMapCompletable { it as Completable }
                .doOnComplete(MigrationCompleteAction(sharedPreferencesManager, account))
                .doOnError(MigrationFailureLogger(account))
        }
    }
}
