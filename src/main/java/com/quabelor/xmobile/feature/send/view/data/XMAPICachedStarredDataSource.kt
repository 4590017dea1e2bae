/*
 * Wraps the network-backed starred data source with a per-account cache. The cache lives on the
 * Account object and is persisted through XSharedPreferencesManager. Reads check the account's
 * starredExpiry first and serve the stored forms and scenarios while it lies in the future;
 * otherwise they fetch through the superclass and store the lists with a new 60-second expiry.
 * Writes go to the server first and only on completion patch the cached lists and save the
 * account, so a failed call leaves the cache unchanged. replaceStarred instead pulls the expiry
 * back to now, forcing the next read to the server.
 */
package com.quabelor.xmobile.feature.send.view.data

import android.content.Context
import com.quabelor.xmobile.model.xm.XMForm
import com.quabelor.xmobile.model.xm.XMScenarioReference
import com.quabelor.xmobile.model.xm.people.XMUserPreferences
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.sharedpreferences.model.Account
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.Calendar
import java.util.Date

class XMAPICachedStarredDataSource(context: Context, retrofitFactory: RetrofitFactory, private val xSharedPreferencesManager: XSharedPreferencesManager) : XMAPIStarredDataSource(context, retrofitFactory, xSharedPreferencesManager) {

    /**
     * Returns null, meaning a fetch is needed, when the account is null, has no expiry, or its
     * expiry is now or past; a hit rebuilds an XMUserPreferences from the stored lists.
     */
    private fun getStarredFromCache(account: Account?) : XMUserPreferences? {

        if (account?.starredExpiry?.after(Date()) == true) {
            return XMUserPreferences(account.starredForms, account.starredScenarios)
        }

        return null
    }

    private fun updateAndCacheStarred(account: Account) : Observable<XMUserPreferences> {

        return super.getAllStarred(account).map {
            // Copied into new ArrayLists so the add and remove methods below can mutate them in
            // place; a null list from the server is stored as empty.
            account.starredForms = ArrayList(it.savedForms ?: emptyList())
            account.starredScenarios = ArrayList(it.savedScenarios ?: emptyList())
            // cached values stay valid for 60 seconds
            account.starredExpiry = Calendar.getInstance().apply { this.add(Calendar.SECOND, 60) }.time
            xSharedPreferencesManager.saveAccount(account.id, account)

            return@map it
        }
    }

    override fun getAllStarred(account: Account?) : Observable<XMUserPreferences> {

        val localAccount = account ?: xSharedPreferencesManager.currentAccount ?: return Observable.empty()

        // A cache hit emits one item and completes without a network call; a miss defers to the
        // fetch-and-store path.
        return getStarredFromCache(localAccount)?.let{ Observable.just(it) } ?: updateAndCacheStarred(localAccount)
    }

    override fun getStarredScenarios() : Observable<List<XMScenarioReference>> {
        val account = xSharedPreferencesManager.currentAccount ?: return Observable.empty()

        // Unlike getAllStarred, only the current account is consulted here and in getStarredForms.
        return getStarredFromCache(account)?.let{ Observable.just(it.savedScenarios ?: emptyList()) } ?: updateAndCacheStarred(account).map { it.savedScenarios ?: emptyList() }
    }

    override fun getStarredForms() : Observable<List<XMForm>> {
        val account = xSharedPreferencesManager.currentAccount ?: return Observable.empty()

        return getStarredFromCache(account)?.let{ Observable.just(it.savedForms ?: emptyList()) } ?: updateAndCacheStarred(account).map { it.savedForms ?: emptyList() }
    }

    override fun addStarredForm(formId : String) : Completable {
        return xSharedPreferencesManager.currentAccount?.let {
            // The local list changes only after the server call completes; the expiry is not
            // touched, so the patched list keeps being served until it runs out.
            return@let super.addStarredForm(formId).doOnComplete {
                it.starredForms.add(XMForm(formId))
                xSharedPreferencesManager.saveAccount(it.id, it)
            }
        } ?: Completable.error(IllegalStateException("No current account set"))
    }

    override fun removeStarredForm(formId : String) : Completable {
        return xSharedPreferencesManager.currentAccount?.let {
            return@let super.removeStarredForm(formId).doOnComplete {
                // Removes every cached entry with that id, so duplicates are dropped too.
                it.starredForms.removeIf { it.id == formId }
                xSharedPreferencesManager.saveAccount(it.id, it)
            }
        } ?: Completable.error(IllegalStateException("No current account set"))
    }

    override fun addStarredScenario(scenarioId : String) : Completable {
        return xSharedPreferencesManager.currentAccount?.let {
            return@let super.addStarredScenario(scenarioId).doOnComplete {
                it.starredScenarios.add(XMScenarioReference(scenarioId, ""))
                xSharedPreferencesManager.saveAccount(it.id, it)
            }
        } ?: Completable.error(IllegalStateException("No current account set"))
    }

    override fun removeStarredScenario(scenarioId : String) : Completable {
        return xSharedPreferencesManager.currentAccount?.let {
            return@let super.removeStarredScenario(scenarioId).doOnComplete {
                it.starredScenarios.removeIf { it.id == scenarioId }
                xSharedPreferencesManager.saveAccount(it.id, it)
            }
        } ?: Completable.error(IllegalStateException("No current account set"))
    }

    override fun replaceStarred(account : Account?, forms : List<String>, scenarios : List<String>) : Completable {
        val localAccount : Account = account ?: xSharedPreferencesManager.currentAccount ?: return Completable.error(IllegalStateException("No current account set"))

        return super.replaceStarred(localAccount, forms, scenarios).doOnComplete {
            // expire the cache so the next read fetches from the server
            localAccount.starredExpiry = Calendar.getInstance().time
        }
    }
}
