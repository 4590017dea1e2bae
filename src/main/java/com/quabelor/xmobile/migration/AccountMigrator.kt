/*
 * Runs one-time data migrations for every active account and joins them into a single shared
 * Completable. migrateAllAccounts first runs the preparation steps in order: OAuth token
 * migration, a server-device update whose errors are logged and skipped, starred contact uuid
 * repair, then starred form and scenario refresh. After those it creates notification channels and
 * updates analytics, and last it moves starred items to the cloud. Each data step checks and sets
 * its own app-level flag, so it does its work only until it has once succeeded. runningMigration
 * holds the chain in progress so that overlapping callers share one run.
 */
package com.quabelor.xmobile.migration

import android.content.Context
import android.util.Log
import com.google.common.base.Strings
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.feature.send.view.SortOptions
import com.quabelor.xmobile.feature.send.view.data.StarredDataSource
import com.quabelor.xmobile.feature.send.view.data.TriggerType
import com.quabelor.xmobile.model.StarredContact
import com.quabelor.xmobile.model.form.Form
import com.quabelor.xmobile.model.form.Forms
import com.quabelor.xmobile.model.scenario.Scenario
import com.quabelor.xmobile.model.scenario.Scenarios
import com.quabelor.xmobile.model.xm.XMPerson
import com.quabelor.xmobile.network.gcm.FirebaseTokenManager
import com.quabelor.xmobile.network.gcm.QuabeLorNotificationManager
import com.quabelor.xmobile.sharedpreferences.AnalyticsHelper
import com.quabelor.xmobile.sharedpreferences.AppLevelSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.ui.resource.FormsResource
import com.quabelor.xmobile.ui.resource.PeopleResource
import com.quabelor.xmobile.ui.resource.ResourcePath
import com.quabelor.xmobile.ui.resource.ScenariosResource
import com.quabelor.xmobile.ui.resource.SearchOperand
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import java.util.stream.Collectors

class AccountMigrator(
    private val appLevelSharedPreferencesManager: AppLevelSharedPreferencesManager,
    private val context: Context,
    private val sharedPreferencesManager: XSharedPreferencesManager,
    private val notificationManager: QuabeLorNotificationManager,
    private val retrofitFactory: RetrofitFactory,
    private val firebaseTokenManager: FirebaseTokenManager,
    private val analyticsHelper: AnalyticsHelper,
    private val starredDataSource: StarredDataSource
) {
    /**
     * Work in migrateAllAccounts is subscribed on this scheduler, including the blockingGet
     * network calls. It is internal so code in the same module can replace it.
     */
    internal var scheduler: Scheduler = Schedulers.computation()

    /**
     * Non-null only while a migration built by migrateAllAccounts has not yet completed; it is
     * read and written under this object's lock.
     */
    private var runningMigration: Completable? = null

    /**
     * migrateAllAccounts calls this while it builds its chain, so the flag below is read, and each
     * account's stream is obtained, before any earlier step of that chain has run.
     */
    private fun migrateStarredFormsAndScenarios(): Completable {
        return if (!appLevelSharedPreferencesManager.isStarredFormsScenariosCloudMigrated) {
            Log.i(TAG, "Migrating starred forms and scenarios to the cloud")

            val accounts = sharedPreferencesManager.activeAccounts
            // One cloud migration stream per active account, all merged below so they run at the
            // same time.
            val accountMigrationStreams: MutableList<Completable> = ArrayList(accounts.size)

            for (account in accounts) {
                val migrationStream = UserPreferenceMigrator.migrateStarredFormsScenariosToCloud(
                    account,
                    starredDataSource,
                    sharedPreferencesManager
                )
                accountMigrationStreams.add(migrationStream)
            }

            // If any account's stream fails, the merged Completable fails and doOnComplete is
            // skipped, so the flag stays false and the whole cloud migration runs again on the
            // next call.
            Completable.merge(accountMigrationStreams)
                .doOnError { error: Throwable? ->
                    Log.e(
                        TAG,
                        "1 or more accounts failed to migrate starred forms and scenarios",
                        error
                    )
                }
                .doOnComplete {
                    // Set only after every account's stream has completed.
                    appLevelSharedPreferencesManager.setStarredFormsScenariosCloudMigrationStatus(
                        true
                    )
                    Log.i(
                        TAG,
                        "Starred forms and scenarios successfully migrated to the cloud."
                    )
                }
        } else {
            // Already migrated, so nothing is done and completion is immediate.
            Completable.complete()
        }
    }

    /**
     * Migrates the stored OAuth token of each active account through the application's
     * accountManagerHelper. Completable.fromCallable ignores the returned value; only a thrown
     * exception matters, and it fails the preparation chain.
     */
    @Throws(Exception::class)
    fun migrateOAuthTokens(): Any {
        Log.i(
            TAG,
            "migrateOAuthTokensAllAccounts: Starting to migrate OAuth tokens for all accounts to up to date cipher"
        )

        for (account in sharedPreferencesManager.activeAccounts) {
            (context.applicationContext as QuabeLorApplication).accountManagerHelper.migrateOAuthToken(account)
        }
        return Completable.complete()
    }

    /**
     * Fills in the uuid of starred contacts that were stored without one, looking each contact up
     * on the server by its identifier.
     */
    @Throws(Exception::class)
    fun migrateStarredContactUuids(): Any {
        // The flag is set only after every account has been processed, so a failure leaves it
        // false and every account is scanned again next time.
        if (!appLevelSharedPreferencesManager.isFavoriteContactMigrated) {
            Log.i(TAG, "migrateStarredContact: Update the contact uuid for all the starred contact.")
            for (account in sharedPreferencesManager.activeAccounts) {
                val contacts = sharedPreferencesManager.getStarredContactsFor(account)
                for (contact in contacts) {
                    // Only contacts stored without an id are looked up; contacts that already have
                    // one are left as they are.
                    if (Strings.isNullOrEmpty(contact.id)) {
                        // Blocks the scheduler thread until the lookup returns; a network error is
                        // thrown from here and ends the whole method before the flag is set.
                        val person = fetchPerson(account, contact.identifier).blockingGet()
                        // Rebuilt with a null id so it matches the stored contact being replaced;
                        // the new copy differs only by the id taken from the server.
                        val oldContact =
                            StarredContact(null, contact.firstName, contact.lastName, contact.identifier, contact.siteName)
                        val newContact =
                            StarredContact(person.id, contact.firstName, contact.lastName, contact.identifier, contact.siteName)
                        sharedPreferencesManager.replaceStarredContact(oldContact, newContact)
                    }
                }
            }
            appLevelSharedPreferencesManager.setFavoriteContactMigrationStatus(true)
        }
        return Completable.complete()
    }

    /**
     * Replaces the stored starred forms and scenarios with the matching items fetched from the server.
     */
    @Throws(Exception::class)
    fun migrateStarredItemsFromServer(): Any {
        // Same one-time pattern as the contact migration: run until every account finishes once,
        // then never again.
        if (!appLevelSharedPreferencesManager.isFavoriteFormsAndScenariosMigrated) {
            Log.i(TAG, "migrateStarredContact: Update the contact uuid for all the starred contact.")
            for (account in sharedPreferencesManager.activeAccounts) {
                val contacts = sharedPreferencesManager.getStarredForms(account)

                for (contact in contacts) {
                    // Searches the server by the stored form's name, which can return several
                    // forms; the stored id picks out the right one below.
                    val person = fetchForms(account, contact.name).blockingGet() as Forms
                    val forms = person.forms
                    val filteredForms = forms.stream()
                            .filter { form: Form -> contact.id == form.formId }
                            .collect(Collectors.toList())
                    // With no form whose formId equals the stored id, the stored entry is left
                    // unchanged; with more than one, the first is used.
                    if (filteredForms.size > 0) {
                        sharedPreferencesManager.replaceStarredForm(contact, filteredForms[0])
                    }
                }
                val contacts1 = sharedPreferencesManager.getStarredScenarios(account)

                for (contact1 in contacts1) {
                    // Same name search and id match as for forms, using the scenario list.
                    val person1 = fetchScenarios(account, contact1.name).blockingGet() as Scenarios
                    val scenarios = person1.scenario
                    val filteredScenarios: List<Scenario> = scenarios.stream()
                            .filter { scenario: Scenario -> contact1.id == scenario.id }
                            .collect(Collectors.toList())
                    if (filteredScenarios.size > 0) {
                        sharedPreferencesManager.replaceStarredScenario(contact1, filteredScenarios[0])
                    }
                }
            }
            appLevelSharedPreferencesManager.setFavoriteFormsAndScenariosMigrationStatus(true)
        }
        return Completable.complete()
    }

    /**
     * Synchronized so that two callers cannot both see runningMigration as null and start two
     * migrations.
     */
    @Synchronized
    fun migrateAllAccounts(): Completable {
        // While a migration is still running, every caller gets the same cached Completable back.
        if (runningMigration == null) {
            val preparation =
                Completable.fromCallable(this::migrateOAuthTokens)
                    .andThen(
                        firebaseTokenManager.updateServerDevices().onErrorComplete(
                            Predicate<Throwable> { throwable ->
                                XLog.logWarningThrowable(
                                    TAG,
                                    "Error updating server devices. Continuing with rest of migration.",
                                    throwable
                                )
                                // Returning true turns the device-update error into completion, so
                                // the steps after it still run.
                                true
                            })
                    )
                    .andThen(Completable.fromCallable(this::migrateStarredContactUuids))
                    .andThen(Completable.fromCallable(this::migrateStarredItemsFromServer))

            // Runs inside Single.fromCallable, so it executes on the scheduler only after
            // preparation finishes, as explained below.
            val accountsMigration = Callable {
                val accounts = sharedPreferencesManager.activeAccounts
                XLog.logDebug(
                    TAG, "migrateAllAccounts: count of accounts to be migrated: " +
                            accounts.size
                )

                // Channels are ensured for every active account, not just the current one.
                for (account in accounts) {
                    notificationManager.createAlertChannels(account)
                    notificationManager.ensureOnCallChannel(account)
                }
                // update the analytics user properties of the current account
                sharedPreferencesManager.currentAccount?.let {
                    // Receives the count of active accounts, for example 3 when three accounts are
                    // signed in.
                    analyticsHelper.updateUserProperties(it, accounts.size)
                }

                XLog.logDebug(
                    TAG, "migrateAllAccounts: complete! migrated accounts count: " +
                            accounts.size
                )
                // Returned only to satisfy Single; ignoreElement below drops it.
                accounts
            }

            // delaySubscription subscribes to the account Callable only after preparation
            // completes. Channels and analytics therefore run after the token and starred-item
            // steps. ignoreElement drops the returned account list and keeps only
            // completion or error.
            val migration =
                Single.fromCallable(accountsMigration).delaySubscription(preparation).ignoreElement()
                    .andThen(
                        migrateStarredFormsAndScenarios()
                    )

            // onErrorComplete logs any failure and turns it into completion, so subscribers never
            // see an error. doOnComplete therefore runs after both success and failure, clearing
            // runningMigration so the next call builds a fresh migration. cache() runs the chain
            // once for the first subscriber and replays the result to later ones.
            runningMigration =
                migration.subscribeOn(scheduler).onErrorComplete(
                    Predicate<Throwable> { throwable ->
                        XLog.logWarningThrowable(TAG, "Error performing migration.", throwable)
                        true
                    })
                    .doOnComplete { synchronized(this) { runningMigration = null } }
                    .cache()

        }

        // Nothing runs until the returned Completable is first subscribed.
        return runningMigration!!
    }

    companion object {
        private const val TAG = "AccountMigrator"

        /** Logs a failed server-device update; the migration goes on. */
        @JvmStatic
        fun handleMigrationError(throwable: Throwable) {
            XLog.logWarningThrowable(TAG, "Error updating server devices. Continuing with rest of migration.", throwable)
        }

        /** Logs a failed migration; the failure is not passed on. */
        @JvmStatic
        fun logThrowable(throwable: Throwable) {
            XLog.logWarningThrowable(TAG, "Error performing migration.", throwable)
        }
    }

    /**
     * Requests the list of forms whose name matches scenarioQuery, sorted by name ascending; the
     * AND operand is sent only when a query is given.
     */
    private fun fetchForms(account: Account?, scenarioQuery: String?): Single<Forms> {
        return retrofitFactory.createRetrofit(
            context,
            account,
            ResourcePath.XM_API_VER_01,
            FormsResource::class.java
        )
            .getFormsList(
                "scenarios",
                scenarioQuery,
                true,
                false,
                SortOptions.SortOrder.ASCENDING,
                SortOptions.SortBy.NAME,
                if (scenarioQuery != null) SearchOperand.AND else null,
                null,
                TriggerType.MESSAGING
            )
    }

    /**
     * Looks up one person by the given value; migrateStarredContactUuids passes the contact's
     * identifier.
     */
    private fun fetchPerson(account: Account?, firstNameOperand: String?): Single<XMPerson> {
        return retrofitFactory.createRetrofit(
            context, account, ResourcePath.MOBILE_API_VER_01,
            PeopleResource::class.java
        ).getPerson(firstNameOperand)
    }

    /**
     * Requests the scenario list filtered by scenarioQuery, sorted by name ascending, with AND
     * only when a query is given.
     */
    private fun fetchScenarios(account: Account?, scenarioQuery: String?): Single<Scenarios> {
        return retrofitFactory.createRetrofit(
            context, account, ResourcePath.XM_API_VER_01,
            ScenariosResource::class.java
        )
            .getScenariosList(
                scenarioQuery,
                true,
                SortOptions.SortOrder.ASCENDING,
                SortOptions.SortBy.NAME,
                if (scenarioQuery != null) SearchOperand.AND else null,
                false
            )
    }


}
